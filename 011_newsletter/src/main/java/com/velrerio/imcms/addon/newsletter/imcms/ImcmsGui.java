package com.velrerio.imcms.addon.newsletter.imcms;

/**
 * Builds the HTML for the imCMS admin look: head, top, middle (tabs) and bottom parts.
 */
public class ImcmsGui {
	public String title;
	public String heading;
	public String width;
	String onLoadEvent ;
	String onResizeEvent ;
	String onUnloadEvent ;

	public boolean hideShadow ;
	String contextPath;

	/**
	 * Constructor ImcmsGui
	 * @param contextPath The context path 
	 */
	public ImcmsGui(String contextPath) {
		this.title = title != null ? title : "imCMS Admin";
		this.heading = heading != null ? heading : "Admin";
		this.width = width != null ? width : "";
		this.onLoadEvent = onLoadEvent != null ? " onLoad=\"" + onLoadEvent + "\"" : "";
		this.onResizeEvent = onResizeEvent != null ? " onResize=\"" + onResizeEvent + "\"" : "";
		this.onUnloadEvent = onUnloadEvent != null ? " onUnload=\"" + onUnloadEvent + "\"" : "";
		this.hideShadow = hideShadow;
		this.contextPath = contextPath;
	} //Constructor

	/** 
	 * Method getHeading - returns heading
	 * @param head The heading text
	 * @return Html for the heading
	 */
	public String getHeading(String head) {
		return "<span class=\"imcmsAdmHeading\">" + head + "</span><br>" + "<img src=\"" + contextPath + "/imcms/swe/images/admin/1x1_20568d.gif\" "
				+ "width=\"100%\" height=\"1\" vspace=\"8\">";
	}
	
	/** 
	 * Method getHr 
	 * @param sWidth The width (in px or percent units)
	 * @param sColor The hex color (without #) or the word blue.
	 * @return Html code for the hr
	 */
	public String getHr(String sWidth, String sColor) {
		sWidth = sWidth != null ? sWidth: "100%";
		sColor = sColor != null && !sColor.equals("blue") ? sColor: "20568d";
		return "<img src=\"" + contextPath + "/imcms/swe/images/admin/1x1_" + sColor + ".gif\" width=\"" + sWidth + "\" height=\"1\" vspace=\"8\">";
	}
	
	/**
	 * Method getBtn
	 * @param type The type
	 * @param name The name attribute (if null there is none)
	 * @param value The value attribute (if null there is none)
	 * @param style The style attribute (if null there is none)
	 * @param onClick The onClick attribute (if null there is none)
	 * @param isSmall If small btn.
	 * @param isDisabled If disabled. 
	 * @return Html for the button.
	 */
	public String getBtn(String type, String name, String value, String style, String onClick, boolean isSmall, boolean isDisabled) {
		name = name != null ? " name=\"" + name + "\"" : "";	
		value = value != null ? " value=\"" + value.replaceAll("\\\"", "&quot;") + "\"" : "";
		style = style != null ? " style=\"" + style + "\"" : "";
		onClick = onClick != null ? " onClick=\"" + onClick + "\"" : "";

	  return "<input type=\"" + type + "\"" + name + value + " class=\"imcmsFormBtn" + (isSmall ? "Small" : "") + (isDisabled ? "Disabled" : "") +"\"" + (isDisabled ? " disabled" : "") + "" + style + onClick + ">"; 
 	  }  //end getBtn

    /**
     * Method getHead - returns html head content: no-cache meta tags, a link to the imcms admin stylesheet,
     * a reference to the imcms admin java script file and the css for the tabs.
     * @return Html for the head
     */
    public String getHead() {
      return "<meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
          "<meta http-equiv=\"Expires\" content=\"-1\">\n" +
          "<meta http-equiv=\"Cache-Control\" content=\"must-revalidate\">\n" +
          "<meta http-equiv=\"Cache-Control\" content=\"no-cache\">\n\n" +

          "<link rel =\"stylesheet\" type=\"text/css\" href=\"" + contextPath + "/imcms/css/imcms_admin.css.jsp\">\n"
          + "<script src=\"" + contextPath + "/imcms/swe/scripts/imcms_admin.js\" type=\"text/javascript\"></script>"
          + getTabsCss();
    } //End Method getHead

	/** 
	 * Method getFullTop
	 * @param fullWidth If the body should fill the whole window
	 * @param compact If compact should be used (hides lower part of the header)
	 * @return Html for the complete top. 
	 */
	public String getFullTop(boolean fullWidth, boolean compact) {
		String onLoadEvent = this.onLoadEvent.length() > 0 ? " onLoad=\"" + this.onLoadEvent + "\"" : "";
		String onResizeEvent = this.onResizeEvent.length() > 0 ? " onResize=\"" + this.onResizeEvent + "\"" : "";
		String onUnloadEvent = this.onUnloadEvent.length() > 0 ? " onUnload=\"" + this.onUnloadEvent + "\"" : "";
    
    return "<html>\n<head>\n\t<title>" + title + "</title>\n\n" + getHead() + "\n\n" + "</head>\n" + "<body" + (fullWidth ? " class=\"imcmsAdmBgCont\" style=\"margin:0px; border:0px; overflow:auto;\"" : "") +
        onLoadEvent + onUnloadEvent + onResizeEvent + ">\n\n" + getTop(compact);
	}
	
	/** 
	 * Method getTop
	 * @param compact Should be a compact top be returned
	 * @return Html for the top (followed by mid or bottom). 
	 */
	public String getTop(boolean compact) {
		String width = !this.width.equals("") ? " width=\"" + this.width +"\"" : "";

		String ret = "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"imcmsAdmTable\" align=\"center\"" +width + ">\n" +
	    "<tr>\n" +
	    "\t\t<td class=\"imcmsAdmTable\">\n" +
	    "\t\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"" + width + ">\n" +
	    "\t\t<tr>\n" +
	    "\t\t\t<td class=\"imcmsAdmBgHead\" colspan=\"6\"><img\n" +
	    "\t\t\tsrc=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"20\"></td>\n" +
	    "\t\t</tr>\n" +
	    "\t\t<tr class=\"imcmsAdmBgHead\">\n" +
	    "\t\t\t<td colspan=\"2\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t\t<td nowrap><span class=\"imcmsAdmHeadingTop\">" + heading + "</span></td>\n" +
	    "\t\t\t<td align=\"right\"><a\n" +
	    "\t\t\thref=\"http://www.imcms.net/\" target=\"_blank\"><img\n" +
	    "\t\t\tsrc=\"" + contextPath + "/imcms/swe/images/admin/logo_imcms_admin.gif\"\n" +
	    "\t\t\twidth=\"100\" height=\"20\" alt=\"www.imcms.net\" border=\"0\"></a></td>\n" +
	    "\t\t\t<td colspan=\"2\"><img\n" +
	    "\t\t\tsrc=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t</tr>\n";
		if (!compact) {
	  ret += "\t\t<tr>\n" +
		    "\t\t\t<td colspan=\"6\" class=\"imcmsAdmBgHead\"><img\n" +
		    "\t\t\tsrc=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"20\"></td>\n" +
	        "\t\t</tr>\n";
		} // end if
	  ret += "\t\t<tr class=\"imcmsAdmBgHead\">\n" +
		    "\t\t\t<td colspan=\"2\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
		    "\t\t\t<td colspan=\"2\">\n";

		return ret;
	} //End method getTop
	
	/** Method getMid
	 * Ends the top part, adds the tabs and starts the content part.
	 * @param tabsHtml Html for the tabs (may be null)
	 * @return Html for the middle part */
	public String getMid(String tabsHtml) {
		tabsHtml = tabsHtml != null ? tabsHtml : "";
		return "</td>\n" +
	    "\t\t\t<td colspan=\"2\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t</tr>\n" +
      "\t\t<tr>\n" +
      "\t\t\t<td class=\"imcmsAdmBgHead\" colspan=\"6\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"20\">" + tabsHtml + "</td>\n" +
      "\t\t</tr>\n" +
      "\t\t<tr>\n" +
      "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"25\"></td>\n" +
      "\t\t\t<td class=\"imcmsAdmBgCont\" colspan=\"4\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
      "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
      "\t\t</tr>\n" +
      "\t\t<tr class=\"imcmsAdmBgCont\">\n" +
      "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
      "\t\t\t<td><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
      "\t\t\t<td colspan=\"2\">\n"; // page content starts here
	} //END Method getMid

	/** Method getFullBottom
	 * Get the bottom including the closing body and html tags
	 * @return Html for the complete bottom */
	public String getFullBottom() {
	   return (getBottom() + "\n\n</body>\n</html>");

	} //getFullBottom

	/* Method getBottom ()
	 * Get bottom */
	public String getBottom() {

		String ret = "</td>\n" +
	    "\t\t\t<td><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t</tr>\n" +
	    "\t\t<tr>\n" +
	    "\t\t\t<td height=\"10\"" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t\t<td colspan=\"4\" class=\"imcmsAdmBgCont\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t</tr>\n" +
	    "\t\t<tr class=\"imcmsAdmBgCont\">\n" +
	    "\t\t\t<td><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"" + (!hideShadow ? "1" : "20") + "\"></td>\n" +
	    "\t\t\t<td><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"24\" height=\"1\"></td>\n" +
	    "\t\t\t<td colspan=\"2\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t\t<td><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"24\" height=\"1\"></td>\n" +
	    "\t\t\t<td><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
	    "\t\t</tr>\n" +
	    "\t\t</table></td>\n";

		if (!hideShadow) {
		  ret += "\t<td width=\"12\" align=\"right\" valign=\"top\" background=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_right.gif\">\n" +
		    "\t<img src=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_right_top.gif\" width=\"12\" height=\"12\" alt=\"\" border=\"0\"></td>\n" +
        "</tr>\n" +
        "<tr>\n" +
        "\t<td colspan=\"2\">\n" +
        "\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\n" +
        "\t<tr>\n" +
        "\t\t<td background=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_bottom.gif\">\n" +
        "\t\t<img src=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_bottom_left.gif\" width=\"12\" height=\"12\" alt=\"\" border=\"0\"></td>\n" +
        "\t\t<td background=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_bottom.gif\" align=\"right\">\n" +
        "\t\t<img src=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_bottom_right.gif\" width=\"12\" height=\"12\" alt=\"\" border=\"0\"></td>\n" +
        "\t</tr>\n" +
        "\t</table></td>\n";
		} // End shadows

	    ret += "</tr>\n" +
	    "</table>\n";

		return ret;
	} //get Bottom

	public String getTabsCss() { // css for the tabs
	  return "\n<style type=\"text/css\">\n<!--\n" +
	            "SPAN.NavBtnTextAct, SPAN.NavBtnTextAct A:link, SPAN.NavBtnTextAct A:visited, SPAN.NavBtnTextAct A:hover {\n" +
	            "\tfont: bold 10px Verdana, Geneva, Helvetica, sans-serif;\n" +
	            "\tcolor:#20568d;\n" +
	            "\ttext-decoration:none;\n" +
	          "}\n" +
	          "SPAN.NavBtnTextInact, SPAN.NavBtnTextInact A:link, SPAN.NavBtnTextInact A:visited, SPAN.NavBtnTextInact A:hover {\n" +
	            "\tfont: 10px Verdana, Geneva, Helvetica, sans-serif;\n" +
	            "\tcolor:#ffffff;\n" +
	            "\ttext-decoration:none;\n" +
	          "}\n" +
	          "TD.NavBtnTextAct  { cursor: default; }\n" +
	          "TD.NavBtnTextInact { cursor: pointer; cursor: hand; }\n" +
	          "-->\n</style>\n";
	}

	/**
	 * Method getSaveTextForAdminDocument For displaying saved text
	 * @param action The action to check; a save is shown if it contains "save" or equals "update"
	 * @param uniqueIdIfSeveral Suffix for the element id and script function, if several are used on one page
	 * @return String with html code for displaying saved text (hidden again after a few seconds), or an empty string if the action is no save
	 */
  public String getSaveTextForAdminDocument(String action, String uniqueIdIfSeveral) {
	uniqueIdIfSeveral  = uniqueIdIfSeveral != null ? uniqueIdIfSeveral : "";
	
	if (action != null && (action.indexOf("save") != -1 || action.equals("update"))) {
		return "<span style=\"color:#cc0000\" id=\"savedSpan"+ uniqueIdIfSeveral + "\"><b>Sparat!</b></span>\n" +
			"<script language=\"JavaScript\">\n"+
			   "<!--\n"+
			   "function hideSaved"+uniqueIdIfSeveral+ "() {\n" +
				  "\tif (document.getElementById) document.getElementById(\"savedSpan" + uniqueIdIfSeveral + "\").style.visibility = \"hidden\" ;\n"+
			   "}\n" +
			   "if (window.setTimeout && document.getElementById) setTimeout(\"hideSaved"+uniqueIdIfSeveral+"()\", 4000) ;\n"+
			   "//-->\n"+
			"</script>\n";
	} else {
		return "";
	}
  }

}  //end class ImcmsGui
