package com.velrerio.imcms.addon.DocumentConverter;

/**
 * A file to convert from or to, with its type: one of the MODE_* codes of {@link ConverterUtils}.
 */
public class ConvertInfo {
    private String path;
    private String type;

    public ConvertInfo( String path, String type ) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}
