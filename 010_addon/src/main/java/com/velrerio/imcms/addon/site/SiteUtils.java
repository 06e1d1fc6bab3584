package com.velrerio.imcms.addon.site;

import com.velrerio.imcms.api.Category;
import com.velrerio.imcms.api.CategoryAlreadyExistsException;
import com.velrerio.imcms.api.CategoryType;
import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.LuceneParsedQuery;
import com.velrerio.imcms.api.NoPermissionException;
import com.velrerio.imcms.api.SearchQuery;
import com.velrerio.imcms.api.TextDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

public class SiteUtils {


    private final static Logger log = Logger.getLogger( SiteUtils.class );

    /**
     * Runs a Lucene query and optionally sorts the hits. Any failure is logged and gives an empty
     * array, never null. A null comparator keeps the order the search returned.
     */
    public static Document[] getDocuments( String query, Comparator comp, DocumentService documentService ) {
        Document[] docArr = new Document[]{};
        try {
            SearchQuery sq = new LuceneParsedQuery( query );
            docArr = documentService.search( sq );
            if ( comp != null ) {
                Arrays.sort( docArr, comp );
            }
        } catch ( Exception ex ) {
            log.error( ex.toString(), ex );
        }
        return docArr;
    }

    /**
     * Any failure gives an empty list without logging. Filtering runs before sorting, so only the
     * kept documents are sorted.
     */
    public static List<Document> getDocuments( String query, Comparator comp, Predicate filterPredicate, DocumentService documentService ) {
        try {
            SearchQuery sq = new LuceneParsedQuery( query );
            // The results are copied into an ArrayList because CollectionUtils.filter removes
            // non-matching elements from the list in place.
            List<Document> documents = new ArrayList<Document>( documentService.getDocuments( sq ) );
            if( null != filterPredicate) {
                CollectionUtils.filter( documents, filterPredicate );
            }
            if ( null != comp) {
                Collections.sort( documents, comp );
            }
            return documents;
        } catch ( Exception ex ) {
            return new ArrayList<Document>();
        }
    }



    /**
     * Returns "" instead of null when the parameter is absent.
     */
    public static String getParam( String paramName, HttpServletRequest request ) {
        return StringUtils.defaultString( request.getParameter( paramName ) );
    }

    /**
     * Keeps only published documents. Any element that is not a Document makes the cast throw.
     */
    public static class DocumentPublishedPredicate implements Predicate {
        public boolean evaluate( Object object ) {
            Document doc = (Document) object;
            return doc.isPublished();
        }
    }

    /**
     * Gets HTML-formatted text from text field as string.
     *
     * @param meta         TextDocument ID
     * @param txtNo        Text field number
     * @param documentService Document service to fetch the document from
     * @return HTML-formatted text
     */
    public static String getTextField( int meta, int txtNo, DocumentService documentService ) {
        // Returns "" when the document or text field cannot be read, because every exception is
        // swallowed.
        String retVal = "";
        try {
            TextDocument txtDoc = documentService.getTextDocument( meta );
            TextDocument.TextField txt = txtDoc.getTextField( txtNo );
            retVal = txt.getHtmlFormattedText();
        } catch ( Exception e ) {
        }
        return retVal;
    }


    /**
     * Gets HTML-formatted text from text field as string.
     */
    public static String getTextFieldDoc( Document doc, int txtNo ) {
        try {
            // Documents that are not text documents give "" rather than an error.
            if ( !(doc instanceof TextDocument) ) {
                return "";
            }
            TextDocument txtDoc = (TextDocument) doc;

            // The cast selects the TextDocument overload, so this call does not recurse into
            // itself.
            return getTextFieldDoc( txtDoc, txtNo );
        } catch ( Exception e ) {
            return "";
        }
    }

    /**
     * Gets HTML-formatted text from text field as string.
     *
     * @return HTML-formatted text in the specified text field of the specified
     * text document
     */
    public static String getTextFieldDoc( TextDocument txtDoc, int txtNo ) {
        try {
            TextDocument.TextField txt = txtDoc.getTextField( txtNo );
            return txt.getHtmlFormattedText();
        } catch ( Exception e ) {
            return "";
        }

    }

    /**
     * With a type name, only that type is searched, and a missing category is created and saved.
     * Any save failure, including an existing category or no permission, returns null. Without a
     * type name, every type is searched, the first match wins and nothing is created. Name
     * matching is case-sensitive.
     */
    public static Category getCategoryByName( String catName, String catTypeName, DocumentService documentService ) {
        if ( null != catTypeName && !"".equals( catTypeName ) ) {
            CategoryType catType = documentService.getCategoryType( catTypeName );
            Category[] cats = documentService.getAllCategoriesOfType( catType );
            for ( Category cat : cats ) {
                if ( catName.equals( cat.getName() ) ) {
                    return cat;
                }
            }
            Category catNew = new Category( catName, catType );
            try {
                documentService.saveCategory( catNew );
                return catNew;
            } catch ( CategoryAlreadyExistsException e ) {
                return null;
            } catch ( NoPermissionException e ) {
                return null;
            } catch ( Exception e ) {
                return null;
            }
        } else {
            CategoryType[] types = documentService.getAllCategoryTypes();
            for ( CategoryType catType : types ) {
                Category[] cats = documentService.getAllCategoriesOfType( catType );
                for ( Category cat : cats ) {
                    if ( catName.equals( cat.getName() ) ) {
                        return cat;
                    }
                }
            }
        }
        return null;
    }

    public static int getIntRequestParameter( String param, final int defaultVal, HttpServletRequest request ) {
        // A missing or non-numeric value gives defaultVal. For example, "abc" or null returns
        // defaultVal and "42" returns 42.
        return NumberUtils.toInt(request.getParameter( param ), defaultVal);
    }

    public static boolean getBooleanRequestParameter( String param, HttpServletRequest request ) {
        // Only the exact lowercase "true" counts. "TRUE", "1" or a missing parameter give false.
        return null != request.getParameter( param ) && "true".equals( request.getParameter( param ) );
    }


    /**
     * Takes a text field and returns parses value to a boolean.
     */
    public static boolean getBooleanFromTextField( TextDocument doc, int textFieldNbr, boolean defaultValue ) {
        try {
            // The field text is trimmed and compared ignoring case, so " True " gives true. Any
            // other text, or a field that cannot be read, gives defaultValue.
            String text = doc.getTextField( textFieldNbr ).getHtmlFormattedText().trim();
            if ( "true".equalsIgnoreCase( text ) ) {
                return true;
            } else if ( "false".equalsIgnoreCase( text ) ) {
                return false;
            } else {
                return defaultValue;
            }
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Removes BRs and HTML-tags but keeps the text in the tags.
     *
     * @param str String to remove HTML and BR from.
     * @return String without HTML and BRs.
     */
    public static String removeHTML( String str ) {
        // BR tags and line breaks become spaces before the other tags are stripped, so words on
        // either side of them do not run together. Double quotes come out as &quot;.
        str = str.replaceAll( "(<[Bb][Rr][^>]*?>|\\n|\\r)", " " );
        str = str.replaceAll( "\"", "&quot;" );
        str = str.replaceAll( "<[^>]+?>", "" );

        return str;
    }

    /**
     * Truncate string to certain number of characters and strips out any HTML-
     * tags found in the string.
     *
     * @param str       String to truncate.
     * @param iTruncate The number of characters after which string should be
     *                  truncated. 3 extra characters ends string with three puktes (...)
     * @return Stripped out and truncated string.
     */
    public static String truncateString( String str, int iTruncate ) {
        String ret = str;

        try {
            // Tags are stripped and the text is trimmed before the length check, so only visible
            // text counts. For example, with iTruncate 10 and 15 characters left, the result is 7
            // characters plus "..." for 10 in total. When iTruncate is below 3, substring throws
            // and the stripped, untruncated text is returned. A null str is returned as null.
            ret = ret.replaceAll( "<[\\/]?[^>]+?>", "" );
            ret = ret.trim();
            if ( ret.length() > iTruncate ) {
                ret = ret.substring( 0, iTruncate - 3 ) + "...";
            }
        } catch ( Exception e ) {
        }

        return ret;
    }

    /**
     * Reads a cookie.
     *
     * @param theName     Name of the cookie to read.
     * @return The value of the cookie or empty string if cookie not found.
     */
    public static String getCookie( String theName, HttpServletRequest request ) {
        // The name is matched ignoring case and the first matching cookie wins. The result is ""
        // when there are no cookies or no match.
        Cookie[] cookies = request.getCookies();
        if ( cookies == null ) {
            return "";
        }

        for ( int i = 0; i < cookies.length; i++ ) {
            if ( theName.equalsIgnoreCase( cookies[i].getName() ) ) {
                return cookies[i].getValue();
            }
        }

        return "";
    }

    /**
     * Write a new cookie or updates a cookie.
     *
     * @param theName  Name of cookie.
     * @param theValue Value of cookie.
     */
    public static void setCookie( String theName, String theValue, HttpServletResponse response ) {
        Cookie cookie = new Cookie( theName, theValue );
        // 1 year should be enough...
        cookie.setMaxAge( 60 * 60 * 24 * 365 );
        // The max age above is 60*60*24*365 = 31,536,000 seconds. Path "/" makes the cookie apply
        // to every path on the host.
        cookie.setPath( "/" );
        response.addCookie( cookie );
    }

    /**
     * Save a document with the same modified date as before (not updating the modified date).
     */
    public static void saveDocumentKeepModifiedDate( Document doc, DocumentService ds ) {
        // Every exception is swallowed. If the first save succeeds and the second fails, the
        // document keeps the date moved forward by one minute.
        try {
            // Add 1 minute to modified date and save document.
            Date oldModifiedDate = doc.getModifiedDatetime();
            Date newModifiedDate = new Date( oldModifiedDate.getTime() + 60000 );
            doc.setModifiedDatetime( newModifiedDate );
            ds.saveChanges( doc );

            // Get document again.
            doc = ds.getDocument( doc.getId() );
            // Set date back to original.
            oldModifiedDate = doc.getModifiedDatetime();
            // One minute is subtracted from the date stored after reloading, not from the first
            // oldModifiedDate. The final value is therefore one minute before whatever the first
            // save stored.
            newModifiedDate = new Date( oldModifiedDate.getTime() - 60000 );
            doc.setModifiedDatetime( newModifiedDate );
            ds.saveChanges( doc );
        } catch ( Exception e ) {
        }
    }

}
