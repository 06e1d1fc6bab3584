/*
 * Builds the HTML of an admin page as strings: a head section with cache-disabling meta tags,
 * stylesheets and scripts, and a framed table layout with a heading bar, optional tabs and an
 * optional drop shadow. It also builds buttons, horizontal rules and a "saved" notice. A page is
 * assembled by concatenating getFullTop (or getTop), header content, getMid, body content and
 * getFullBottom (or getBottom), in that order, because each piece leaves a table cell open for the
 * next one to close. The fields title, heading, width, hideShadow and the event fields are read
 * while these pieces are built, so they must be set before the calls.
 */
package com.velrerio.imcms.addon.imsurvey;

public class ImcmsGui {
    
    
    // the page title
    public String title ;
    
    // heading text
    public String heading ;
    
    // width of page content
    public String width ;
    
    // onload event...
    String onLoadEvent ;
    
    // onresize event...
    String onResizeEvent ;
    
    // onunload event...
    String onUnloadEvent ;
    
    // hide shadows
    public boolean hideShadow ;
    
    /**
     * Prepended unchanged to paths starting with "/imcms", so "/app" gives
     * "/app/imcms/swe/images/admin/1x1.gif".
     */
    String contextPath;
    
    /**
     * Every field is still null here, so each ternary takes its null branch. Title becomes "imCMS
     * Admin", heading becomes "Admin", and width and the event fields become empty strings, which
     * getTop and getFullTop need because they call equals and length() on them.
     */
    public ImcmsGui(String contextPath) {
    	title = title == null ? "imCMS Admin" : title ;
        heading = heading == null ? "Admin" : heading ;
        width = width == null ? "" : width ;
        onLoadEvent = onLoadEvent == null ? "" : (" onLoad=\"" + onLoadEvent +"\"") ;
        onResizeEvent = onResizeEvent == null ? "" : (" onResize=\"" + onResizeEvent +"\"") ;
        onUnloadEvent = onUnloadEvent == null ? "" : (" onUnload=\"" + onUnloadEvent +"\"") ;
        this.contextPath = contextPath;
    }
    
    /**
     * Puts the text, unescaped, in the heading style and underlines it with a 1-pixel-high,
     * full-width image of colour 20568d.
     */
    public String getHeading(String head) {
        return "<span class=\"imcmsAdmHeading\">"+ head +"</span><br>" +
                "<img src=\""+contextPath+"/imcms/swe/images/admin/1x1_20568d.gif\" width=\"100%\" height=\"1\" vspace=\"8\">" ;
    }

    /**
     * The colour picks the image file name: getHr(null, "cc0000") gives a 100%-wide image from
     * 1x1_cc0000.gif. Null or "blue" maps to 20568d, and any other value is used as the file
     * suffix unchanged.
     */
    public String getHr(String sWidth, String sColor) {
        sWidth = sWidth == null ? "100%" : sWidth ;
        sColor = (sColor == null || sColor.equals("blue")) ? "20568d" : sColor ;
        return "<img src=\"" + contextPath + "/imcms/swe/images/admin/1x1_" + sColor + ".gif\" width=\"" + sWidth
                + "\" height=\"1\" vspace=\"8\">" ;
    }
    
    // type, name, value, (inline) style, onclick, small button (style), disabled
    public String getBtn(String type, String name, String value, String style, String onClick, boolean isSmall, boolean isDisabled) {
        name = name == null ? "" : (" name=\"" + name +"\"") ;
        // Double quotes become &quot; so the value cannot end the attribute. Name, style and
        // onClick are inserted unchanged.
        value = value == null ? "" : (" value=\"" + value.replaceAll("\\\"", "&quot;") + "\"") ;
        style = style == null ? "" : (" style=\"" + style +"\"") ;
        onClick = onClick == null ? "" : (" onClick=\"" + onClick +"\"") ;
        // The class is built from suffixes: isSmall and isDisabled both true give
        // "imcmsFormBtnSmallDisabled" plus the disabled attribute. Type is concatenated as is, so
        // a null type renders as type="null".
        return "<input type=\"" + type + "\"" + name + value +" class=\"imcmsFormBtn"+ (isSmall ? "Small" : "") +
                	(isDisabled ? "Disabled" : "") + "\"" + (isDisabled ? " disabled" : "") + "" + style + onClick + ">" ;
    }

    /**
     * Disables caching through meta tags and loads the admin stylesheet and script, jQuery and
     * jQuery UI from ajax.googleapis.com, and the calendar files. It then appends the tab styles
     * from getTabsCss. The boolean overload of getSaveTextForAdminDocument depends on the jQuery
     * include.
     */
    public String getHead() {
    	return "<meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
    		"<meta http-equiv=\"Expires\" content=\"-1\">\n" +
    		"<meta http-equiv=\"Cache-Control\" content=\"must-revalidate\">\n" +
    		"<meta http-equiv=\"Cache-Control\" content=\"no-cache\">\n" +
    		"\n<link rel =\"stylesheet\" type=\"text/css\" href=\"" + contextPath + "/imcms/css/imcms_admin.css.jsp\">\n" +
            "<script type=\"text/javascript\" src=\"" + contextPath + "/imcms/swe/scripts/imcms_admin.js.jsp\"></script>\n" +
            "<script type=\"text/javascript\" src=\"http://ajax.googleapis.com/ajax/libs/jquery/1.4.2/jquery.min.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"http://ajax.googleapis.com/ajax/libs/jqueryui/1.8.3/jquery-ui.min.js\"></script>\n" +
            "<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" " +
            	"href=\"" + contextPath + "/imcms/jscalendar/skins/aqua/theme.css.jsp\" />\n" +
    		"<script type=\"text/javascript\" src=\"" + contextPath + "/imcms/jscalendar/calendar.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"" + contextPath + "/imcms/jscalendar/lang/calendar-swe.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"" + contextPath + "/imcms/jscalendar/calendar-setup.js\"></script>" +
            getTabsCss();
    }
    
    public String getFullTop(boolean fullWidth, boolean compact) {
        // A handler such as "init()" becomes ' onLoad="init()"'. The field itself is overwritten
        // with the wrapped text, so a second call on the same instance wraps it again. Empty
        // fields add nothing to the body tag.
        onLoadEvent = onLoadEvent.length() > 0 ? (" onLoad=\"" + onLoadEvent +"\"") : "" ;
        onResizeEvent = onResizeEvent.length() > 0 ? (" onResize=\"" + onResizeEvent +"\"") : "" ;
        onUnloadEvent = onUnloadEvent.length() > 0 ? (" onUnload=\"" + onUnloadEvent +"\"") : "" ;

        // fullWidth gives the body the content background class with zero margin and border. The
        // returned string ends inside getTop's open cell.
        return "<html>\n" +
            "<head>\n\t<title>" + title + "</title>\n\n" + getHead() + "\n\n" +
            "</head>\n" +
            "<body" + (fullWidth ? " class=\"imcmsAdmBgCont\" style=\"margin:0px; border:0px; overflow:auto;\"" : "") +
            onLoadEvent + onUnloadEvent + onResizeEvent +">\n\n" +
            getTop(compact) ;
    }
    
    public String getTop(boolean compact) {
        // Width is replaced by its attribute form, so "600" becomes ' width="600"' on both the
        // outer and the inner table. An empty width leaves both tables without one.
        width = width.equals("") ? "" : (" width=\"" + width + "\"") ;
        
        // The outer table's single cell holds an inner six-column grid, fixed by the spacer images
        // in its first row: 1-pixel borders, 24-pixel gutters and a two-column 99% middle.
        String ret =
            "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"imcmsAdmTable\" " +
            "align=\"center\"" + width + ">\n" +
            "<tr>\n" +
            "\t\t<td class=\"imcmsAdmTable\">\n" +
            "\t\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"" + width + ">\n" +
            "\t\t<tr class=\"imcmsAdmBgHead\">\n" +
            "\t\t\t<td width=\"1\"><img src=\""+contextPath+"/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td width=\"24\"><img src=\""+contextPath+"/imcms/swe/images/admin/1x1.gif\" width=\"24\" height=\"1\"></td>\n" +
            "\t\t\t<td width=\"99%\" colspan=\"2\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td width=\"24\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"24\" height=\"1\"></td>\n" +
            "\t\t\t<td width=\"1\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t</tr>\n" +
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
            "\t\t</tr>\n" ;

        // compact leaves out the second 20-pixel spacer row, so the heading bar is shorter.
        if (!compact) ret = ret +
            "\t\t<tr>\n" +
            "\t\t\t<td colspan=\"6\" class=\"imcmsAdmBgHead\"><img\n" +
            "\t\t\tsrc=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"20\"></td>\n" +
            "\t\t</tr>\n" ;

        // The middle cell is left open for header content; getMid's leading </td> closes it.
        ret = ret +
            "\t\t<tr class=\"imcmsAdmBgHead\">\n" +
            "\t\t\t<td colspan=\"2\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td colspan=\"2\">\n" ;
        
        return ret ;
    }
    
    /**
     * Closes getTop's header cell and places tabsHtml (null treated as empty) in a full-width head
     * row. It then opens the content area and leaves its middle cell open for the body. Side cells
     * get the border class only while hideShadow is false.
     */
    public String getMid(String tabsHtml) {
        tabsHtml = tabsHtml == null ? "" : tabsHtml ;
        
        return "</td>\n" +
            "\t\t\t<td colspan=\"2\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t</tr>\n" +
            "\t\t<tr>\n" +
            "\t\t\t<td class=\"imcmsAdmBgHead\" colspan=\"6\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"20\">" +
            tabsHtml + "</td>\n" +
            "\t\t</tr>\n" +
            "\t\t<tr>\n" +
            "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"25\"></td>\n" +
            "\t\t\t<td class=\"imcmsAdmBgCont\" colspan=\"4\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t</tr>\n" +
            "\t\t<tr class=\"imcmsAdmBgCont\">\n" +
            "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td colspan=\"2\">\n" ;
    }
    

    public String getFullBottom() {
        return getBottom() + "\n\n</body>\n</html>" ;
    }

    
    /**
     * The leading </td> closes the content cell opened by getMid. With hideShadow set, the last
     * spacer is 20 pixels high instead of 1.
     */
    public String getBottom() {
        String ret =
            "</td>\n" +
            "\t\t\t<td><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t</tr>\n" +
            "\t\t<tr>\n" +
            "\t\t\t<td height=\"10\"" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td colspan=\"4\" class=\"imcmsAdmBgCont\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t\t<td" + (!hideShadow ? " class=\"imcmsAdmBorder\"" : "") + "><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"1\"></td>\n" +
            "\t\t</tr>\n" +
            "\t\t<tr class=\"imcmsAdmBgCont\">\n" +
            "\t\t\t<td colspan=\"6\"><img src=\"" + contextPath + "/imcms/swe/images/admin/1x1.gif\" width=\"1\" height=\"" + (!hideShadow ? "1" : "20") + "\"></td>\n" +
            "\t\t</tr>\n" +
            "\t\t</table></td>\n" ;
            
        // With shadows on, a 12-pixel right-shadow cell completes the outer table's first row. A
        // second row then holds a bottom-shadow strip spanning both columns, which is why the
        // closing </tr></table> comes after this block.
        if (!hideShadow) ret = ret +
            "\t<td width=\"12\" align=\"right\" valign=\"top\" background=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_right.gif\">\n" +
            "\t<img src=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_right_top.gif\" width=\"12\" height=\"12\" alt=\"\" border=\"0\"></td>\n" +
            "</tr>\n" +
            "<tr>\n" +
            "	<td colspan=\"2\">\n" +

            "	<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\n" +
            "	<tr>\n" +
            "		<td background=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_bottom.gif\">\n" +
            "		<img src=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_bottom_left.gif\" width=\"12\" height=\"12\" alt=\"\" border=\"0\"></td>\n" +
            "		<td background=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_bottom.gif\" align=\"right\">\n" +
            "		<img src=\"" + contextPath + "/imcms/swe/images/admin/imcms_admin_shadow_bottom_right.gif\" width=\"12\" height=\"12\" alt=\"\" border=\"0\"></td>\n" +
            "	</tr>\n" +
            "	</table></td>\n" ;

        ret += "</tr>\n</table>\n" ;
            
        return ret ;
    }
    
    // tabs css
    public String getTabsCss() {
        // Active tab text is bold and blue, while inactive text is white. Only inactive tab cells
        // get a pointer cursor.
        return "\n<style type=\"text/css\">\n<!--\n" +
            "SPAN.NavBtnTextAct, SPAN.NavBtnTextAct A:link, SPAN.NavBtnTextAct A:visited, SPAN.NavBtnTextAct A:hover {\n" +
            "	font: bold 10px Verdana, Geneva, Helvetica, sans-serif;\n" +
            "	color:#20568d;\n" +
            "	text-decoration:none;\n" +
            "}\n" +
            "SPAN.NavBtnTextInact, SPAN.NavBtnTextInact A:link, SPAN.NavBtnTextInact A:visited, SPAN.NavBtnTextInact A:hover {\n" +
            "	font: 10px Verdana, Geneva, Helvetica, sans-serif;\n" +
            "	color:#ffffff;\n" +
            "	text-decoration:none;\n" +
            "}\n" +
            "TD.NavBtnTextAct  { cursor: default; }\n" +
            "TD.NavBtnTextInact { cursor: pointer; }\n" +
            "-->\n</style>\n" ;
    }

    
    // shown when action contains "save" or is "update"; uniqueIdIfSeveral is provided if the call is made more than once per page
    public String getSaveTextForAdminDocument(String action, String uniqueIdIfSeveral) {
        uniqueIdIfSeveral = uniqueIdIfSeveral == null ? "" : uniqueIdIfSeveral ;
        
        // indexOf is case sensitive. "saveText" and "autosave" show the notice, and "update"
        // matches exactly. "Save", "updated" and null all return an empty string.
        if (null == action) return "" ; else if (action.indexOf("save") != -1 || action.equals("update")) {
            // The suffix goes into both the span id and the function name, so several notices on
            // one page hide independently. After 4000 ms the span becomes invisible but keeps its
            // layout space.
            return "<span style=\"color:#cc0000\" id=\"savedSpan" + uniqueIdIfSeveral + "\"><b>Sparat!</b></span>\n" +
                "<script language=\"JavaScript\">\n" +
                "<!--\n" +
                "function hideSaved" + uniqueIdIfSeveral + "() {\n" +
                "\tif (document.getElementById) document.getElementById(\"savedSpan" + uniqueIdIfSeveral + "\").style.visibility = \"hidden\" ;\n" +
                "}\n" +
                "if (window.setTimeout && document.getElementById) setTimeout(\"hideSaved" + uniqueIdIfSeveral + "()\", 4000) ;\n" +
                "//-->\n" +
                "</script>\n" ;
        } else {
            return "" ;
        }
    }

    
    // uses jQuery and generates its own unique id for the message element
    
    public String getSaveTextForAdminDocument(boolean doShow, String text) {
        if (doShow) {
            // Concatenation runs left to right, so doShow always renders as "true" and
            // "".hashCode() appends 0, giving ids like "123_true0_456". The text hash may be
            // negative, and a null text throws NullPointerException.
            String uniqueIdIfSeveral = System.currentTimeMillis() + 
            							"_" + doShow + "".hashCode() +
            							"_" + text.hashCode() ;
            // The div starts hidden, slides down when the DOM is ready, stays for 4000 ms and
            // slides up again. The page therefore needs jQuery loaded, as getHead provides. The
            // text is inserted unescaped.
            return "<div style=\"display:none; color:#c00;\" id=\"savedSpan" + uniqueIdIfSeveral + "\"><b>" + text + "</b></div>\n" +
	            "<script type=\"text/javascript\">\n" +
	            "//<![CDATA[\n" +
	            "jQuery(document).ready(function($) {\n" +
	            "\t$('#savedSpan" + uniqueIdIfSeveral + "').slideDown('slow').delay(4000).slideUp('slow') ;\n" +
	            "}) ;\n" +
	            "//]]>\n" +
	            "</script>\n" ;
        } else {
            return "" ;
        }
    }
    
}
