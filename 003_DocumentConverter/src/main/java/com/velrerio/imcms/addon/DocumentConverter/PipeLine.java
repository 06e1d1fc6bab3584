/*
 * Connects one content reader to a collection of writers, and holds the settings both sides read.
 * These are two style-name resolvers, an optional OpenOffice connection, a template and the
 * style-search options. The calls must go in the order init, execute, shutdown. init attaches and
 * initialises the writers, then the reader, and registers the writers as the reader's event
 * listeners. execute connects and starts the reader, which drives the whole conversion. shutdown
 * stops the writers and the reader, then disconnects.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PipeLine {
    private static final Log log = LogFactory.getLog( PipeLine.class );

    private ContentReader reader;
    /**
     * setWriters replaces this list with the caller's own collection object.
     */
    private Collection writers = new ArrayList();
    private StyleNameResolver docTitleNameResolver;
    private StyleNameResolver blockNameResolver;
    private OpenOfficeConnection connection;
    private String template;
    private boolean searchEnabled = false;
    private String searchFormat = "^${style}.*";

    public ContentReader getReader() {
        return reader;
    }

    public void setReader( ContentReader reader ) {
        this.reader = reader;
        this.reader.setPipeLine( this );
    }

    public Collection getWriters() {
        return writers;
    }

    public synchronized void setWriters( Collection writers ) {
        this.writers = writers;
        Iterator it = writers.iterator();
        while ( it.hasNext() ) {
            ContentWriter writer = ( ContentWriter ) it.next();
            writer.setPipeLine( this );
        }
    }

    public synchronized void addWriter( ContentWriter writer ) {
        // Duplicates are detected with contains, so adding the same writer twice has no effect.
        if ( !writers.contains( writer ) ) {
            writers.add( writer );
            writer.setPipeLine( this );
        }
    }

    public synchronized void removeWriter( ContentWriter writer ) {
        if ( writers.contains( writer ) ) {
            // A removed writer keeps its link to this pipeline.
            writers.remove( writer );
        }
    }

    public synchronized void removeAllWriters() {
        writers.clear();
    }

    public StyleNameResolver getDocTitleNameResolver() {
        return docTitleNameResolver;
    }

    public void setDocTitleNameResolver( StyleNameResolver docTitleNameResolver ) {
        this.docTitleNameResolver = docTitleNameResolver;
    }

    public StyleNameResolver getBlockNameResolver() {
        return blockNameResolver;
    }

    public void setBlockNameResolver( StyleNameResolver blockNameResolver ) {
        this.blockNameResolver = blockNameResolver;
    }

    public OpenOfficeConnection getConnection() {
        return connection;
    }

    public void setConnection( OpenOfficeConnection connection ) {
        this.connection = connection;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate( String template ) {
        this.template = template;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public void setSearchEnabled( boolean searchEnabled ) {
        this.searchEnabled = searchEnabled;
    }

    public String getSearchFormat() {
        return searchFormat;
    }

    public void setSearchFormat( String searchFormat ) {
        this.searchFormat = searchFormat;
    }

    public void init() throws Exception {
        Iterator it = writers.iterator();
        while ( it.hasNext() ) {
            ContentWriter writer = ( ContentWriter ) it.next();
            writer.setPipeLine( this );
            writer.init();
        }
        if ( reader != null ) {
            reader.setPipeLine( this );
            reader.init();
            // The listeners are the same writers collection object, so writers added or removed
            // later still affect the reader.
            reader.setEventListeners( writers );
        }
    }

    public void execute() throws Exception {
        // The connection must be up before the reader starts. Readers load files through it, and
        // writers create their documents when startDocument arrives during start.
        if ( connection != null ) {
            connection.connect();
        }
        if ( reader != null ) {
            reader.start();
        }
    }

    public void shutdown() throws Exception {
        Iterator it = writers.iterator();
        while ( it.hasNext() ) {
            ContentWriter writer = ( ContentWriter ) it.next();
            writer.shutdown();
        }
        if ( reader != null ) {
            reader.shutdown();
        }
        // Disconnects only a live connection, so shutdown also works after a failed connect.
        if ( connection != null && connection.isConnected() ) {
            connection.disconnect();
        }
    }

    /**
     * Drops the writers and the reader without calling shutdown on them.
     */
    public void clear() {
        writers.clear();
        reader = null;
    }

    /**
     * Uses the document-title resolver. Returns false when none is set.
     */
    public boolean isKnownStyle( String styleName ) {
        return docTitleNameResolver != null
                && docTitleNameResolver.isKnownStyle( styleName );
    }

    public boolean isKnownBlockStyle( String styleName ) {
        return blockNameResolver != null
                && blockNameResolver.isKnownStyle( styleName );
    }

    public String replaceKnownStyle( String styleName ) {
        return docTitleNameResolver != null ? docTitleNameResolver.replace( styleName ) : styleName;
    }

    /**
     * Returns the name unchanged when no block resolver is set.
     */
    public String replaceKnownBlockStyle( String styleName ) {
        return blockNameResolver != null ? blockNameResolver.replace( styleName ) : styleName;
    }
}
