/*
 * Base resolver whose defaults know no style, report nothing replaceable and return names
 * unchanged.
 */
package com.velrerio.imcms.addon.DocumentConverter;

public abstract class StyleNameResolver {

    public boolean isKnownStyle( String styleName ) {
        return false;
    }

    public boolean isReplaceable() {
        return false;
    }

    public String replace( String styleName ) {
        return styleName;
    }
}
