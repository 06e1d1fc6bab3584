/*
 * A newsletter's settings and contents: its issues, sender, copy and blind-copy addresses, header
 * and footer text, named recipient lists and the roles that may edit it.
 */
package com.velrerio.imcms.addon.newsletter;

import com.velrerio.imcms.api.Role;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface NewsLetter {

    Iterable<? extends Issue> getIssues();

    Issue createIssue();

    String getId();

    /**
     * Links an issue by its id, unlike createIssue, which returns an Issue.
     */
    void addIssue(String issueId);

    String getFromAddress();
    
    List<String> getCcAddresses();

    List<String> getBccAddresses();
    
    String getHeader();

    String getFooter();

    void setFromAddress(String fromAddress);
    
    void setCcAddresses(Iterable<String> addresses);
    
    void setBccAddresses(Iterable<String> addresses);

    void setHeader(String header);

    void setFooter(String footer);

    void save();

    /**
     * removeRecipientList takes a list name, while addRecipientList takes the whole list.
     */
    Map<String, AddressList> getRecipientLists();

    void addRecipientList(AddressList list);

    void removeRecipientList(String listName);

    /**
     * Get roles that are allowed for editing the NewsLetter.<br/>
     * Use <code>addEditRole()</code> and <code>removeEditRole()</code> to change.
     */
    Collection<Role> getEditRoles();

    /**
     * Roles are added and removed by id string but read back as Role objects.
     */
    void removeEditRole(String roleId);

    void addEditRole(String roleId);

    String getBackUri();
    
    void setBackUri(String backUri);
}
