package com.velrerio.imcms.addon.DocumentConverter;

/**
 * The formatting of a block, paragraph or piece of text: style name, list membership and the
 * bold, italic and underline flags.
 */
public class TextMetrics implements Cloneable {
    private String styleName;
    private String listId;
    private boolean numbering;
    private boolean bold;
    private boolean italic;
    private boolean underline;

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName( String styleName ) {
        this.styleName = styleName;
    }

    public String getListId() {
        return listId;
    }

    public void setListId( String listId ) {
        this.listId = listId;
    }

    public boolean isNumbering() {
        return numbering;
    }

    public void setNumbering( boolean numbering ) {
        this.numbering = numbering;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold( boolean bold ) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic( boolean italic ) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline( boolean underline ) {
        this.underline = underline;
    }

    @Override
    public TextMetrics clone() {
        try {
            return ( TextMetrics ) super.clone();
        } catch ( CloneNotSupportedException e ) {
            throw new IllegalStateException( e );
        }
    }
}
