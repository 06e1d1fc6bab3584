/*
 * Adapts a CMS text document into a newsletter. Numbered text fields hold the from address (2),
 * the space-separated cc (3) and bcc (4) lists, the header (5), the footer (6), the recipient
 * lists (7) and the back URI (8). Issues, edit roles and persistence are delegated to the
 * repository. Recipient lists are stored as text and parsed into a name-sorted map on every read.
 * Adding or removing a list reads the whole field, changes the map and rewrites the field. Changes
 * to the fields are persisted through save().
 */
package com.velrerio.imcms.addon.newsletter.imcms;

import com.velrerio.imcms.addon.newsletter.AddressList;
import com.velrerio.imcms.addon.newsletter.Issue;
import com.velrerio.imcms.addon.newsletter.NewsLetter;
import com.velrerio.imcms.addon.newsletter.SimpleAddressList;
import com.velrerio.imcms.api.DocumentPermissionSet;
import com.velrerio.imcms.api.Role;
import com.velrerio.imcms.api.TextDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class TextDocumentNewsLetter implements NewsLetter {

    private final ImcmsNewsLetterRepository repository;
    private final TextDocument textDocument;

    public TextDocumentNewsLetter(ImcmsNewsLetterRepository repository, TextDocument textDocument) {
        this.repository = repository;
        this.textDocument = textDocument;
    }

    @Override
    public Iterable<? extends Issue> getIssues() {
        return repository.getIssues(getId());
    }

    @Override
    public Issue createIssue() {
        return repository.createIssue(this);
    }

    @Override
    public String getId() {
        return ""+textDocument.getId();
    }

    @Override
    public void addIssue(String issueId) {
        repository.addIssue(getId(), issueId);
    }

    @Override
    public String getFromAddress() {
        return getText(2);
    }

    private String getText(int index) {
        return textDocument.getTextField(index).getText();
    }

    @Override
    public List<String> getCcAddresses() {
        // StringUtils.split without a separator splits on whitespace and drops empty tokens, so
        // "a@x  b@y" gives [a@x, b@y]. Arrays.asList returns a fixed-size list, so callers cannot
        // add to it or remove from it.
        return  Arrays.asList(StringUtils.split(getText(3)));
    }

    @Override
    public List<String> getBccAddresses() {
        return Arrays.asList(StringUtils.split(getText(4)));
    }

    @Override
    public String getHeader() {
        return getText(5);
    }

    @Override
    public String getFooter() {
        return getText(6);
    }

    private void setText(int index, String text) {
        // Stores the field as HTML. The from, cc, bcc, recipient-list and back-URI fields go
        // through here, while the header and footer are written as plain text.
        textDocument.setHtmlTextField(index, text);
    }

    @Override
    public void setFromAddress(String fromAddress) {
        setText(2, fromAddress);
    }

    @Override
    public void setCcAddresses(Iterable<String> ccAddresses) {
        // Joins with single spaces, which the whitespace split in getCcAddresses reverses.
        setText(3, StringUtils.join(ccAddresses.iterator(), " "));
    }

    @Override
    public void setBccAddresses(Iterable<String> bccAddresses) {
        setText(4, StringUtils.join(bccAddresses.iterator(), " "));
    }

    @Override
    public void setHeader(String header) {
        textDocument.setPlainTextField(5, header);
    }

    @Override
    public void setFooter(String footer) {
        textDocument.setPlainTextField(6, footer);
    }

    @Override
    public void save() {
        repository.saveDocument(textDocument);
    }

    @Override
    public Map<String,AddressList> getRecipientLists() {
        return getRecipientLists(getText(7));
    }

    // Blocks separated by blank lines: list name on the first line, space-separated addresses on the second.
    static Map<String,AddressList> getRecipientLists(String text) {
        // A TreeMap keeps the lists ordered by name, so setRecipientLists writes them in that
        // order. If two blocks share a name, the later block replaces the earlier one.
        Map<String,AddressList> recipientLists = new TreeMap<String,AddressList>();
        // For example, "news\na@x b@y\n\nstaff\nc@z\n\n" splits into "news\na@x b@y" and
        // "staff\nc@z", giving two lists. String.split drops trailing empty strings.
        String[] blocks = text.split("\n\n");
        for (String block : blocks) {
            if (StringUtils.isBlank(block)) {
                continue;
            }
            String[] nameAndAddresses = block.split("\n");
            String listName = nameAndAddresses[0];
            // A block is dropped if its name is blank or its address line is missing or blank.
            // Lines after the second are ignored.
            if (StringUtils.isNotBlank(listName) && nameAndAddresses.length >= 2 && StringUtils.isNotBlank(nameAndAddresses[1])) {
                // Splits on single spaces, so consecutive spaces yield empty entries. The
                // addresses are copied into an ArrayList to make the list modifiable.
                List<String> addresses = new ArrayList<String>(Arrays.asList(nameAndAddresses[1].split(" ")));
                recipientLists.put(listName, new SimpleAddressList(listName, addresses));
            }
        }
        return recipientLists;
    }

    @Override
    public void addRecipientList(AddressList addressList) {
        Map<String,AddressList> recipientLists = getRecipientLists();
        // A list with the same name replaces the existing one.
        recipientLists.put(addressList.getName(), addressList);
        setRecipientLists(recipientLists);
    }

    @Override
    public void removeRecipientList(String recipientListName) {
        Map<String,AddressList> recipientLists = getRecipientLists();
        recipientLists.remove(recipientListName);
        setRecipientLists(recipientLists);
    }

    @Override
    public Collection<Role> getEditRoles() {
        List<Role> rolesWithEditPermission = new ArrayList<Role>();
        Map<Role,DocumentPermissionSet> rolesMappedToPermissions = textDocument.getRolesMappedToPermissions();
        for (Role role : rolesMappedToPermissions.keySet()) {
            // Only roles whose permission set is FULL count as edit roles, even though every
            // mapped role is iterated.
            if (textDocument.getPermissionSetIdForRole(role) == DocumentPermissionSet.FULL) {
                rolesWithEditPermission.add(role);
            }
        }
        return rolesWithEditPermission;
    }

    @Override
    public void removeEditRole(String roleId) {
        repository.removeEditRole(textDocument, roleId);
    }

    @Override
    public void addEditRole(String roleId) {
        repository.addEditRole(textDocument, roleId);
    }

    @Override
    public String getBackUri() {
        return getText(8);
    }

    @Override
    public void setBackUri(String backUri) {
        setText(8, backUri);
    }

    private void setRecipientLists(Map<String, AddressList> recipientLists) {
        StringBuilder storage = new StringBuilder();
        for (AddressList rl : recipientLists.values()) {
            // Writes each list as a name line, then an address line, then a blank line, which is
            // the format getRecipientLists parses. A list with no addresses writes a blank address
            // line and is dropped on the next read.
            storage.append(rl.getName()).append("\n").append(StringUtils.join(rl.getAddresses().iterator(), " ")).append("\n\n");
        }
        setText(7, storage.toString());
    }
}
