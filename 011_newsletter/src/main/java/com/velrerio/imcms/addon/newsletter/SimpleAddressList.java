/*
 * Pairs a list name with its address strings and returns both as given.
 */
package com.velrerio.imcms.addon.newsletter;

import java.util.Collection;

public class SimpleAddressList implements AddressList {

    private final String listName;
    private final Collection<String> addresses;

    public SimpleAddressList( String listName, Collection<String> addresses ) {
        this.listName = listName;
        // Stores the caller's collection itself, so later changes to it show through getAddresses.
        this.addresses = addresses;
    }

    public String getName() {
        return listName;
    }

    public Collection<String> getAddresses() {
        return addresses;
    }
}
