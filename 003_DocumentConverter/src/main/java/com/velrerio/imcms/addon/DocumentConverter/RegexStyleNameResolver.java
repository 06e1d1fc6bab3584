/*
 * Resolves style names against a list of regular expressions. An entry written as
 * /pattern/replacement/ also carries a replacement string. createInstance splits such entries into
 * the pattern list and a pattern-to-replacement map. isKnownStyle and replace both test the
 * patterns in order against the whole style name.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexStyleNameResolver extends StyleNameResolver {
    /**
     * The groups are greedy, so "/a/b/c/" gives the pattern "a/b" and the replacement "c".
     */
    private static final Pattern replPattern = Pattern.compile( "^/(.*)/(.*)/$" );

    private String[] names = null;
    private HashMap replacements = new HashMap();

    protected RegexStyleNameResolver() {
    }

    public static StyleNameResolver createInstance( String[] names ) {
        RegexStyleNameResolver result = new RegexStyleNameResolver();

        // For null or empty input, names stays null, so no style is known and replace returns its
        // input.
        if ( names != null && names.length > 0 ) {
            String[] newNames = new String[names.length];

            for ( int i = 0; i < names.length; i++ ) {
                String name = names[i];
                Matcher matcher = replPattern.matcher( name );
                if ( matcher.matches() ) {
                    String sName = matcher.group( 1 );
                    String sRepl = matcher.group( 2 );
                    newNames[i] = sName;
                    // A repeated pattern keeps only the replacement given last.
                    result.replacements.put( sName, sRepl );
                } else {
                    newNames[i] = name;
                }
            }
            result.names = newNames;
        }

        return result;
    }

    @Override
    public boolean isKnownStyle( String styleName ) {
        if ( names != null && names.length > 0 ) {
            for ( int i = 0; i < names.length; i++ ) {
                // Pattern.matches needs the whole name to match, so "Head" does not match "Heading
                // 1".
                if ( Pattern.matches( names[i], styleName ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String replace( String styleName ) {
        if ( names != null && names.length > 0 ) {
            for ( int i = 0; i < names.length; i++ ) {
                String name = names[i];
                if ( Pattern.matches( name, styleName ) ) {
                    // Only the first matching pattern counts. For the entry "/Heading (\d)/H$1/",
                    // replace("Heading 2") gives "H2". A pattern without a replacement returns the
                    // name unchanged.
                    String repl = replacements.containsKey( name ) ? ( String ) replacements.get( name )
                                    : null;
                    return repl != null ? styleName.replaceAll( name, repl ) : styleName;
                }
            }
        }

        return styleName;
    }   
}
