/*
 * Makes address lists equal, and hash alike, whenever their names match.
 */
package com.velrerio.imcms.addon.newsletter;

public abstract class AbstractAddressList implements AddressList {

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AddressList)) {
            return false;
        }
        // Throws NullPointerException if this list's name is null.
        return getName().equals(((AddressList) obj).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
