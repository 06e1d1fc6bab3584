package com.velrerio.imcms.addon.chat.dto;

import java.io.Serializable;
import java.sql.Timestamp;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * A row of chat_messages with its sender. A private message has a recipient, who alone gets it.
 */
public class MessageDto implements JSONAware, Serializable
{
    private static final long serialVersionUID = -6320419786640215783L;

    private int id;
    private String message;
    private Timestamp createdDate;
    private boolean privateMessage;
    private MemberDto member;

    public MessageDto(int id, String message, Timestamp createdDate, boolean privateMessage, MemberDto member)
    {
        this.id = id;
        this.message = message;
        this.createdDate = createdDate;
        this.privateMessage = privateMessage;
        this.member = member;
    }

    public String toJSONString()
    {
        return toJSON().toJSONString();
    }

    /**
     * The date goes out as epoch milliseconds, like RefreshDto's nextBaseDate.
     */
    @SuppressWarnings("unchecked")
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        json.put("id", id);
        json.put("message", message);
        json.put("createdDate", createdDate.getTime());
        json.put("privateMessage", privateMessage);
        json.put("member", member);

        return json;
    }

    public int getId()
    {
        return id;
    }

    public String getMessage()
    {
        return message;
    }

    public Timestamp getCreatedDate()
    {
        return createdDate;
    }

    public MemberDto getMember()
    {
        return member;
    }
}
