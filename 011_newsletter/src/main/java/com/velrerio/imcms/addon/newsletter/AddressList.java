/*
 * A named group of address strings, used as a newsletter's recipient lists.
 */
package com.velrerio.imcms.addon.newsletter;

import java.util.Collection;

public interface AddressList {

    public String getName();

    public Collection<String> getAddresses();

}
