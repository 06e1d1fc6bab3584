/*
 * Per-session state for one site user: the user id and at most one chat member per chat, keyed by
 * meta id. Both constructors create the HashMap, so the map is never null.
 */
package com.velrerio.imcms.addon.chat.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SessionDto implements Serializable
{
    private static final long serialVersionUID = -4045901988651418706L;

    private int userId;
    
    private Map<Integer, MemberDto> chatMembers;
    
    public SessionDto()
    {
        chatMembers = new HashMap<Integer, MemberDto>();
    }
 
    public SessionDto(int userId)
    {
        this();
        
        this.userId = userId;
    }    

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    /**
     * Returns null when no member was stored for this meta id. setMember replaces any member
     * stored earlier for the same id.
     */
    public MemberDto getMember(int metaId)
    {
        return chatMembers.get(metaId);
    }

    public void setMember(int metaId, MemberDto member)
    {
        chatMembers.put(metaId, member);
    }
}
