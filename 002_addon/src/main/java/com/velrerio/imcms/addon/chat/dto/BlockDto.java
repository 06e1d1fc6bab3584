/*
 * Holds a member's block state as a type code and the seconds remaining, and serializes both into
 * a JSON object under the keys blockType and secondsLeft. isExpired reads the same two fields to
 * decide whether the block still restricts the member.
 */
package com.velrerio.imcms.addon.chat.dto;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * Describes member's block or its absence.
 */
public class BlockDto implements JSONAware
{
    public final static short BLOCK_TYPE_ARCHIVED = 0;
    public final static short BLOCK_TYPE_KICK = 1;
    public final static short BLOCK_TYPE_BAN = 2;
    
    
    private short blockType;
    private long secondsLeft;

    public BlockDto()
    {
    }

    public BlockDto(short blockType, long secondsLeft)
    {
        this.blockType = blockType;
        this.secondsLeft = secondsLeft;
    }
    
    public String toJSONString()
    {
        return toJSON().toJSONString();
    }

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        
        json.put("blockType", blockType);
        json.put("secondsLeft", secondsLeft);
        
        return json;
    }
    
    /**
     * && binds tighter than ||, so this is true for an archived block or for a kick with 0 seconds
     * left. A ban is never expired here, and neither is a kick with 5 seconds left.
     */
    public boolean isExpired()
    {
        return blockType == BLOCK_TYPE_ARCHIVED || blockType == BLOCK_TYPE_KICK && secondsLeft == 0;
    }

    public short getBlockType()
    {
        return blockType;
    }

    public void setBlockType(short blockType)
    {
        this.blockType = blockType;
    }

    public long getSecondsLeft()
    {
        return secondsLeft;
    }

    public void setSecondsLeft(long secondsLeft)
    {
        this.secondsLeft = secondsLeft;
    }

    public String toString()
    {
        return String.format("%s[blockType: %d, secondsLeft: %d]",
                BlockDto.class.getName(), blockType, secondsLeft);
    }
    
    
}
