/*
 * Wraps a byte array with a name and content type as a JavaBeans Activation DataSource, so bytes
 * held in memory can be given to code that reads from data sources.
 */
package com.velrerio.imcms.addon.amsexport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource
{
    private byte[] resultBytes;
    private String name;
    private String contentType;

    public ByteArrayDataSource(byte[] resultBytes, String name, String contentType)
    {
        this.resultBytes = resultBytes;
        this.name = name;
        this.contentType = contentType;
    }

    /**
     * Each call returns a new stream that starts at the first byte, so the same data can be read
     * more than once.
     */
    public InputStream getInputStream() throws IOException
    {
        return new ByteArrayInputStream(resultBytes);
    }

    public OutputStream getOutputStream() throws IOException
    {
        return null;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getName()
    {
        return name;
    }
}
