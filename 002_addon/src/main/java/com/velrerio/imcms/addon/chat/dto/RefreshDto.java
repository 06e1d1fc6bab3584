/*
 * Bundles one chat refresh result: new messages, members who joined, members who left, and the
 * date the next refresh should start from. It is Serializable and renders itself as JSON through
 * toJSON, which toJSONString wraps.
 */
package com.velrerio.imcms.addon.chat.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public class RefreshDto implements JSONAware, Serializable
{
    private static final long serialVersionUID = 8903274547594509931L;

    private List<MessageDto> messages;
    
    private List<MemberDto> joinedMembers;

    private List<MemberDto> leftMembers;
    
    private Timestamp nextBaseDate;

    public RefreshDto()
    {
    }
    
    public RefreshDto(List<MessageDto> messages, List<MemberDto> joinedMembers,
            List<MemberDto> leftMembers, Timestamp nextBaseDate)
    {
        this.messages = messages;
        this.joinedMembers = joinedMembers;
        this.leftMembers = leftMembers;
        this.nextBaseDate = nextBaseDate;
    }

    public String toJSONString()
    {
        return toJSON().toJSONString();
    }

    /**
     * The three lists go into the object as they are, and json-simple renders them when the object
     * is written. The unchecked suppression covers puts into JSONObject's raw map.
     */
    @SuppressWarnings("unchecked")
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        
        json.put("messages", messages);
        json.put("joinedMembers", joinedMembers);
        json.put("leftMembers", leftMembers);
        // The date is sent as milliseconds since the epoch. nextBaseDate must be set before this
        // is called, because a null value throws NullPointerException here.
        json.put("nextBaseDate", nextBaseDate.getTime());

        return json;
    }
    
    public List<MessageDto> getMessages()
    {
        return messages;
    }

    public void setMessages(List<MessageDto> messages)
    {
        this.messages = messages;
    }

    public List<MemberDto> getJoinedMembers()
    {
        return joinedMembers;
    }

    public void setJoinedMembers(List<MemberDto> joinedMembers)
    {
        this.joinedMembers = joinedMembers;
    }

    public List<MemberDto> getLeftMembers()
    {
        return leftMembers;
    }

    public void setLeftMembers(List<MemberDto> leftMembers)
    {
        this.leftMembers = leftMembers;
    }

    public Timestamp getNextBaseDate()
    {
        return nextBaseDate;
    }

    public void setNextBaseDate(Timestamp nextBaseDate)
    {
        this.nextBaseDate = nextBaseDate;
    }
}
