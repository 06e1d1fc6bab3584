package com.velrerio.imcms.addon.DocumentConverter;

import java.util.Arrays;
import java.util.List;

/**
 * Knows a style when its name is one of the configured names, e.g. "Heading 1,Heading 2".
 */
public class ListStyleNameResolver extends StyleNameResolver {
    private List names;

    protected ListStyleNameResolver() {
    }

    public static StyleNameResolver createInstance( String[] names ) {
        ListStyleNameResolver result = new ListStyleNameResolver();
        if ( names != null ) {
            result.names = Arrays.asList( names );
        }
        return result;
    }

    @Override
    public boolean isKnownStyle( String styleName ) {
        return names != null && names.contains( styleName );
    }
}
