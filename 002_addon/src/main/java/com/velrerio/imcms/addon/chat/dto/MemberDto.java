package com.velrerio.imcms.addon.chat.dto;

import java.io.Serializable;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * A member of one chat page: a row of chat_members. A guest is the default user under a nickname
 * (user id 0 in the table). The IP address is kept for the log and blocks, not sent as JSON.
 */
public class MemberDto implements JSONAware, Serializable
{
    private static final long serialVersionUID = 2474526329711290374L;

    private int id;
    private String name;
    private int userId;
    private String ipAddress;
    private boolean guest;
    private boolean admin;

    public MemberDto()
    {
    }

    public MemberDto(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public MemberDto(int id, String name, int userId)
    {
        this(id, name);
        this.userId = userId;
    }

    public String toJSONString()
    {
        return toJSON().toJSONString();
    }

    @SuppressWarnings("unchecked")
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        json.put("id", id);
        json.put("name", name);
        json.put("userId", userId);
        json.put("admin", admin);

        return json;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public boolean isGuest()
    {
        return guest;
    }

    public void setGuest(boolean guest)
    {
        this.guest = guest;
    }

    public boolean isAdmin()
    {
        return admin;
    }

    public void setAdmin(boolean admin)
    {
        this.admin = admin;
    }
}
