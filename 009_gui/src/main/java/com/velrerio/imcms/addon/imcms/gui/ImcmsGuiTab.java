package com.velrerio.imcms.addon.imcms.gui;

/**
 * Purpose of this is to add tabs to Imcms addons which provides some
 * categorization.<br/>
 * The class handles the structure of a tab.
 */
public class ImcmsGuiTab{
	/**
	 * The tab text, which the user will see.
	 */
	private String tabText;
	
	/**
	 * An href attribute of the tab. Will often have some javascript, like 
	 * <code>javascript:showMenu(opener.jsMyEditFunction, 5, 5, document.getElementById('hello'))</code>.
	 */
	private String tabHref;
	
	/**
	 * The constructor. Sets the attributes of the tab object.
	 * @param tabText The tab text, which the user will see.
	 * @param tabHref An href attribute of the tab.
	 */
	public ImcmsGuiTab(String tabText, String tabHref){
		// Both values are stored as given, with no null check and no escaping, so the caller
		// supplies ready-to-use text and href.
		this.tabText = tabText; 
		this.tabHref = tabHref; 
	}

	/**
	 * Sets the text, that the user will see as the tab text.
	 * @param tabText The tab text.
	 */
	public void setTabText(String tabText){
		this.tabText = tabText;
	}
	
	/**
	 * Gets the text, that the user will see as the tab text.
	 * @return The tab text.
	 */
	public String getTabText(){
		return tabText;
	}

	/**
	 * Sets the javascript to be executed in the tab href.
	 * @param tabHref The tab href javascript.
	 */
	public void setTabHref(String tabHref){
		// The value is stored as given, including any javascript: prefix.
		this.tabHref = tabHref;
	}

	/**
	 * Retrieves the javascript to be executed in the tab href.
	 * @return The tab href javascript.
	 */
	public String getTabHref(){
		return tabHref;
	}
}
