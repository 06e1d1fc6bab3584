package com.velrerio.imcms.addon.imcms.gui;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Class for easier creation of a fast HTML UI for imCMS adds on and new built-in admin
 * pages, forms etc
 */
public class ImcmsGui{
	
	/**
	 * Used as title in &lt;title&gt; tag and that shows in browser window
	 */
	public String title;
	
	/**
	 * Used in some of the method calls.
	 * Shown inside &lt;h1&gt; tag in browser window on top of a box
	 */
	public String heading;
	
	/**
	 * Used in some of the method calls.
	 * The width the box should have
	 */
	public String width;
	
	/**
	 * Whether the shadow of the box should be hidden.
	 */
	public boolean hideShadow;
	
	/**
	 * Optional onLoad event added to the body tag
	 */
	String onLoadEvent;
	
	/**
	 * Optional onResize event added to the body tag
	 */
	String onResizeEvent;
	
	/**
	 * Optional onUnload event added to the body tag
	 */
	String onUnloadEvent;
	
	/**
	 * The context path of the application
	 */
	String contextPath;
	
	/**
	 * Constructor
	 */
	public ImcmsGui(String contextPath){
		// The fields have no initializers, so each is still null here and always takes its
		// default; callers change them afterwards by assigning the public fields.
		title = title != null ? title : "imCMS Admin";
		heading = heading != null ? heading : "Admin";
		width = width != null ? width : "";
		
		// These become empty strings rather than staying null, because getFullTop calls length()
		// on them; assigning null to them later makes getFullTop throw.
		onLoadEvent = onLoadEvent != null ? " onload=\"" + onLoadEvent + "\"" : "";
		onResizeEvent = onResizeEvent != null ? " onresize=\"" + onResizeEvent + "\"" : "";
		onUnloadEvent = onUnloadEvent != null ? " onunload=\"" + onUnloadEvent + "\"" : "";
		
		this.contextPath = contextPath;
	}
	

	/**
	 * Parses out a heading inside an &lt;h4&gt; tag
	 * @param head the heading
	 * @return
	 */
	public String getHeading(String head){
		return "<h4>" + head + "</h4>";
	}
	
	/**
	 * Builds table rows holding a heading, optionally preceded by a spacer row
	 * @param head
	 * @param colSpan
	 * @param spaceBefore
	 * @param showHide
	 * @return
	 */
	public String getTableHeading(String head, int colSpan, int spaceBefore, boolean showHide){
		// The spacer row appears only when spaceBefore is at least 1, and its height in pixels is
		// spaceBefore. A colspan attribute is written only when colSpan is above 1.
		String spaceRow = (
			spaceBefore < 1 ? "" : (
				"<tr>\n" +
				"\t<td" + (colSpan > 1 ? " colspan=\"" + colSpan + "\"" : "") + " style=\"padding:0 !important;\">" +
				"<img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"" + spaceBefore + "\" alt=\"\" /></td>\n" +
				"</tr>\n" 
			)
		);
		
		return 
			spaceRow + 				
			"<tr>\n" +
			(
				showHide ? 
				"\t<th" + (colSpan > 1 ? " colspan=\"" + (colSpan-1) + "\"" : "") + ">" +
				"<h4 style=\"margin:0; padding:0 6px;\"><table width=\"100%\"><tr><td>" + 
				head + 
				"</td><td width=\"90px\" align=\"right\" >Visa/d&ouml;lj</td></tr></table></h4>" +
				"</th>\n" :				
				"\t<th" + (colSpan > 1 ? " colspan=\"" + colSpan + "\"" : "") + ">" + getHeading(head) + "</th>\n") +
			"</tr>\n" +
			"<tr>\n" +
			"\t<td" + (colSpan > 1 ? " colspan=\"" + colSpan + "\"" : "") + " style=\"padding:0 !important;\">" +
			"<img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"10\" alt=\"\" /></td>\n" +
			"</tr>";
	}
	
	
	/**
	 * Parses out a heading inside a div
	 * @param head the heading
	 * @param colSpan
	 * @param spaceBefore
	 * @param showHide
	 * @return
	 */
	public String getHeading(String head, int colSpan, int spaceBefore, boolean showHide){
		return 
			"<div style=\"margin-top:" + spaceBefore + 
			"px;\" class=\"divHeading\">" +
			"<span style=\"margin-left:5px;\">" + head + "</span>" +
			(
				showHide ?
				"<div style=\"float:right; margin-right:5px;\">" +
				"Visa/d&ouml;lj" +
				"</div>" :
				""			
			) +
			"</div>";
	}
	
	
	/**
	 * Inserts a colored horisontal line
	 * @param sWidth
	 * @param sColor
	 * @return
	 */
	public String getHr (String sWidth , String sColor){
		// Null width and color fall back to "100%" and "blue", which selects the image
		// 1x1_blue.gif under images_gui.
		sWidth = sWidth != null ? sWidth : "100%";
		sColor = (sColor == null) ? "blue" : sColor;
		return "<img src=\"" + contextPath + "/images_gui/1x1_" + sColor + ".gif\" width=\"" + sWidth + "\" height=\"1\" vspace=\"8\" alt=\"\" />";
	}
	

	/**
	 * Creates a button
	 * @param type
	 * @param name
	 * @param value
	 * @param style
	 * @param onClick
	 * @param isSmall
	 * @param isDisabled
	 * @return
	 */
	public String getBtn(String type, String name, String value, String style, 
			String onClick, boolean isSmall, boolean isDisabled){
		
		// The same name fills both the name and the id attribute.
		name = name != null ? " name=\"" + name + "\" id=\"" + name + "\"" : "" ;
		// Unescaping first keeps existing entities from being escaped twice: "&amp;" stays
		// "&amp;", while "a<b" becomes "a&lt;b".
		value = value != null ? " value=\"" + StringEscapeUtils.escapeHtml(StringEscapeUtils.unescapeHtml(value)) + "\"" : "" ;
		style = style != null ? " style=\"" + style + "\"" : "" ;
		onClick = onClick != null ? " onclick=\"" + onClick + "\"" : "" ;
			
		// The class name combines suffixes, so a small disabled button gets
		// "formBtnSmallDisabled".
		return "<input type=\"" + type + "\"" + name + value + " class=\"formBtn" + (isSmall ? "Small" : "") + (isDisabled ? "Disabled" : "") + "\"" + (isDisabled ? " disabled=\"disabled\"" : "") + "" +
			style + onClick +
			" />";
	}
	
	
	/**
	 * @return the common top part of the page, (head tag), that is the same on all pages
	 */
	public String getHead(){
		
		
		// This holds only the inner lines of the head, with no head tags around them; getFullTop
		// wraps them in head and title.
		return 
 			" <meta http-equiv=\"pragma\" content=\"no-cache\" />\n" +
			" <meta http-equiv=\"Expires\" content=\"-1\" />\n" +
			" <meta http-equiv=\"Cache-Control\" content=\"must-revalidate\" />\n" +
			" <meta http-equiv=\"Cache-Control\" content=\"no-cache\" />\n" +
			"\n" +
			" <link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"" + contextPath + "/css/default.css.jsp\" />\n" +
			"\t<link rel=\"stylesheet\" type=\"text/css\" media=\"print\" href=\"" + contextPath + "/css/default.css.jsp?print=true\" />\n" +
			"\t<script type=\"text/javascript\" src=\"" + contextPath + "/javascript/default.js.jsp\"></script>\t\n" +
    		"\t<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"" + contextPath + "/imcms/jscalendar/skins/aqua/theme.css.jsp\" />\n" +        
		    "\t<script type=\"text/javascript\" src=\"" + contextPath + "/imcms/jscalendar/calendar.js\"></script>\n" +
    		"\t<script type=\"text/javascript\" src=\"" + contextPath + "/imcms/jscalendar/lang/calendar-swe.js\"></script>\n" +
    		"\t<script type=\"text/javascript\" src=\"" + contextPath + "/imcms/jscalendar/calendar-setup.js\"></script>" ; 
	}
	
	
	/**
	 * Builds the page from the doctype through the opening body tag and the top of the box
	 * @param fullWidth
	 * @param compact
	 * @return
	 */
	public String getFullTop(boolean fullWidth, boolean compact){ 
		
		// Each non-empty value gives its full attribute text, e.g. "init()" gives ' onload="init()"';
		// the fields keep the plain value, so a second call gives the same text.
		String onLoadEvent = 	(this.onLoadEvent.length() > 0) ? " onload=\"" + this.onLoadEvent + "\"" : "";
		String onResizeEvent = (this.onResizeEvent.length() > 0) ? " onresize=\"" + this.onResizeEvent + "\"" : "";
		String onUnloadEvent = (this.onUnloadEvent.length() > 0) ? " onunload=\"" + this.onUnloadEvent + "\"" : "";
		
		
		return 
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"\n" +
			"\t\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n\n" +
			"<html>\n" +
			"<head>\n\t\n\t\n" +
			"\t<title>" + title + "</title>\n\n" +
			getHead() + "\n\n" +
			"</head>\n" +
			"<body class=\"popup\"" + onLoadEvent + onUnloadEvent + onResizeEvent + ">\n\n" +
			getTop(compact) ;
	} 
	
	/**
	 * Inserts the top part of a box
	 * @param compact not used
	 * @return
	 */
	public String getTop(boolean compact){	
	
		// This leaves both divs open. getMid closes popup_dochead and opens popup_content, and
		// getBottom closes the two divs still open, so call getTop, getMid, the content and then
		// getBottom, in that order.
		return "" +
		"<div class=\"popup\">\n" +
		"  <div class=\"popup_dochead\">\n" +
		"\t  <h1>" + heading + "</h1>\n";
	}
	
	
	
	/**
	 * Inserts the mid part of a box
	 * @param tabsHtml html for tab boundaries
	 * @return
	 */
	public String getMid(String tabsHtml){
		tabsHtml = null != tabsHtml ? tabsHtml : "";

		return "" +  
			tabsHtml +
            "  </div>\n"	+		
			"\t<div class=\"popup_content\">\n";

	}
	
	
	/**
	 * Inserts the bottom part of the page
	 * @return
	 */
	public String getFullBottom(){
		return 
			getBottom() + "\n" +
			"\n" +
			"</body>\n" +
			"</html>";
	}
	
	
	/**
	 * Inserts the bottom part of the box
	 * @return
	 */
	public String getBottom(){
		return "</div>\n</div>\n";
	}
	
	public String getTabsCss(){
		return "";
	}
	
	/**
	 * Insert a "saved" response message after a post action, such as save, update etc.
	 * The method checks the action param. Pretty ad hoc and bound to the action param structure in 
	 * the Imcms admin system for documents, that is that an update action contains the word 'update',
	 * a save action contains the word 'save' etc
	 * @param action
	 * @return
	 */
	public String getSaveTextForAdminDocument(String action, String uniqueIdIfSeveral){
		uniqueIdIfSeveral = uniqueIdIfSeveral != null ? uniqueIdIfSeveral : "";
		
		String ret = "";
		
		// A null action, or one holding none of the three words, gives an empty string.
		if (action != null && (action.indexOf("save") != -1 || action.indexOf("update") != -1 || action.indexOf("create") != -1)){		
			
			// "update" is checked before "create", and both before "save", so an action containing
			// both "update" and "save" shows "Uppdaterat!".
			String mess = action.indexOf("update") != -1 ? "Uppdaterat!" : (action.indexOf("create") != -1 ? "Skapat!" : "Sparat!") ;
			
			// The suffix on the span id and the function name keeps several messages on one page
			// from colliding. The text is hidden after 4000 ms by visibility, so it keeps its
			// space in the layout.
			ret = 
				"<span class=\"saveMess\" style=\"color:#cc0000\" id=\"savedSpan" + uniqueIdIfSeveral + "\"><b>" + mess + "</b></span>\n" +
				"<script type=\"text/javascript\">\n" +
				"<!--\n" +
				"function hideSaved" + uniqueIdIfSeveral +
				"() {\n" +
				"\tif (document.getElementById) document.getElementById(\"savedSpan" + uniqueIdIfSeveral +
				"\").style.visibility = \"hidden\" ;\n" +
				"}\n" +
				"if (window.setTimeout && document.getElementById) setTimeout(\"hideSaved" + uniqueIdIfSeveral +
				"()\", 4000) ;\n" +
				"//-->\n" +
				"</script>\n";			
		}
		return ret;			
	}
	
	
	/**
	 * Like above, but user defines the message and has to provide a boolean indicating whether 
	 * the post action is some of a save, update command. If no, it should just insert &nbsp;.<br> 
	 * This is a secondary save message. The other method getSaveTextForAdminDocument inserts a 
	 * message in the top box. This method can be useful if you want the message in some other place.<br>
	 * Can perhaps provide an unique id if several messages are needed on the same page.
	 * @param show
	 * @param mess
	 * @param uniqueIdIfSeveral
	 * @return
	 */
	public String getSaveTextForAdminDocument2(boolean show, String mess, String uniqueIdIfSeveral){
		uniqueIdIfSeveral = uniqueIdIfSeveral != null ? uniqueIdIfSeveral : "";
		
		String ret = "";
		
		if (show){		
						
			// The "2" in the id and the function name keeps this message apart from the one made
			// by getSaveTextForAdminDocument on the same page.
			ret = 
				"<span style=\"color:#cc0000\" id=\"savedSpan2" + uniqueIdIfSeveral + "\"><b>" + mess + "</b></span>\n" +
				"<script type=\"text/javascript\">\n" +
				"<!--\n" +
				"function hideSaved2" + uniqueIdIfSeveral +
				"() {\n" +
				"\tif (document.getElementById) document.getElementById(\"savedSpan2" + uniqueIdIfSeveral +
				"\").style.visibility = \"hidden\" ;\n" +
				"}\n" +
				"if (window.setTimeout && document.getElementById) setTimeout(\"hideSaved2" + uniqueIdIfSeveral +
				"()\", 4000) ;\n" +
				"//-->\n" +
				"</script>\n";			
		} else {
			// The non-breaking space keeps the surrounding element from being empty.
			ret = "&nbsp;";
		}
		return ret;			
	}
	

}
