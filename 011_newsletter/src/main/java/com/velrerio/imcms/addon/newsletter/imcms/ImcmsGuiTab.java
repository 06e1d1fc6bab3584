package com.velrerio.imcms.addon.newsletter.imcms;

/**
 * A tab with its text and link.
 */

 public class ImcmsGuiTab {

 
    private String tabText;
    private String tabHref;


    /**
     * Constructor ImcmsGuiTab.
     * @param tabText
     * @param tabHref
     */

	 public ImcmsGuiTab(String tabText, String tabHref) {  
	   this.tabText = tabText;
	   this.tabHref = tabHref;
   }



  /**
   * Method getTabText
   * @return the tab text
   */
   public String getTabText() {
   	 return tabText;
   } // end method getTabText



  /**
   * Method getTabHref
   * @return the tab link
   */
  public String getTabHref() {
	 return tabHref;
  } //end method getTabHref
 } //End class ImcmsGuiTab
