/*
 * Serializable pair of a meta id and a free-form data string, with a toString that prints both.
 */
package com.velrerio.imcms.addon.chat.dto;

import java.io.Serializable;

public class LogDto implements Serializable
{
    private static final long serialVersionUID = -1185148038143652324L;
    
    private int metaId;
    private String data;

    public LogDto()
    {
    }

    public LogDto(int metaId, String data)
    {
        this.metaId = metaId;
        this.data = data;
    }

    public int getMetaId()
    {
        return metaId;
    }

    public void setMetaId(int metaId)
    {
        this.metaId = metaId;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    /**
     * Prints the class name followed by both fields, for example "[metaId: 12, data: text]" after
     * the name.
     */
    public String toString() {
        return String.format("%s[metaId: %d, data: %s]", 
                LogDto.class.getName(), metaId, data);
    }
}
