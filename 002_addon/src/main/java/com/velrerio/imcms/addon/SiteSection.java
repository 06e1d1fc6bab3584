/*
 * Mutable value holder for a site section: a category id, a meta id, an alias and a name, each
 * with its own getter and setter.
 */
package com.velrerio.imcms.addon;

public class SiteSection
{
    /**
     * The argument order puts alias before name, which differs from the order the fields are
     * declared in.
     */
    public SiteSection(int catId, int metaId, String alias, String name)
    {
        this.catId = catId;
        this.metaId = metaId;
        this.name = name;
        this.alias = alias;
    }
    
    public int getCatId()
    {
        return catId;
    }

    public int getMetaId()
    {
        return metaId;
    }

    public String getName()
    {
        return name;
    }
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setCatId(int catId)
    {
        this.catId = catId;
    }

    public void setMetaId(int metaId)
    {
        this.metaId = metaId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    private int catId;
    private int metaId;
    private String name;
    private String alias;
}
