/*
 * Holds a tab's label and link target as a mutable pair with plain getters and setters; nothing
 * here renders or checks them.
 */
package com.velrerio.imcms.addon.imsurvey;

public class ImcmsGuiTab {
    
    private String tabText ;
    private String tabHref ;
    
    public ImcmsGuiTab(String tabText, String tabHref) {
        this.tabText = tabText ;
        this.tabHref = tabHref ;
    }
    
    public void setTabText(String tabText) {
        this.tabText = tabText ;
    }
    
    public String getTabText() {
        return tabText ;
    }
    
    public void setTabHref(String tabHref) {
        this.tabHref = tabHref ;
    }

    public String getTabHref() {
        return tabHref ;
    }

}
