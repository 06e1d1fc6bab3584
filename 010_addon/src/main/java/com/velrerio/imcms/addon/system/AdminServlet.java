/*
 * Routes requests under the /admin and /iframe servlet paths. An /iframe request records in the
 * session whether its stripped variant was asked for, then redirects to the rest of the path. An
 * /admin request from the default user goes to login. Otherwise the first PageView.View bound to
 * this servlet whose Perl-style pattern matches the path wins: its captured ids are set as request
 * attributes, and it forwards to a document, a JSP or the site root.
 */
package com.velrerio.imcms.addon.system;

import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.DocumentService;

import velrerio.util.Utility;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.oro.text.perl.Perl5Util;

public class AdminServlet extends HttpServlet {
	
	/**
	 * Request attribute names for a matched view's document, numeric id and string id; all three
	 * are cleared before each view is applied.
	 */
	public static final String PARAM_DOC = "adminServletDoc";
	public static final String PARAM_ID = "adminServletId";
	public static final String PARAM_SID = "adminServletSid";
	public static final boolean DEBUG = false; 
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response, false);
	}


	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response, true);
	}


	private void processRequest(HttpServletRequest request, HttpServletResponse response, boolean isPOST) throws ServletException, IOException {
		String servletPath = StringUtils.defaultString(request.getServletPath());
		
		boolean isAdmin = "/admin".equals(servletPath);
		boolean isIframe = "/iframe".equals(servletPath);
		
		ContentManagementSystem imcmsSystem = ContentManagementSystem.fromRequest(request);
		DocumentService documentService = imcmsSystem.getDocumentService();
		
		String pathInfo = StringUtils.defaultString(request.getPathInfo());
		String servletPathAndInfo = servletPath + pathInfo;
		// Trailing slashes are trimmed so /x/ and /x match alike; servletPathAndInfo is trimmed on
		// its own, e.g. /admin plus /dummy/abc/ gives /admin/dummy/abc and /dummy/abc.
		if (pathInfo.length() > 1 && pathInfo.endsWith("/")) pathInfo = pathInfo.substring(0, pathInfo.length()-1);
		if (servletPathAndInfo.length() > 1 && servletPathAndInfo.endsWith("/")) servletPathAndInfo = servletPathAndInfo.substring(0, servletPathAndInfo.length()-1);
		Perl5Util re = new Perl5Util();
		
		String debug = "";
		request.getSession().removeAttribute("TEMP_debug");
		
		// if iframe - restore path and redirect
		if (isIframe) {
			if (pathInfo.startsWith("/stripped")) request.getSession().setAttribute("IS_STRIPPED_IFRAME", true);
			else request.getSession().removeAttribute("IS_STRIPPED_IFRAME");
			// Drops the leading /stripped or /unstripped segment and collapses leading slashes or
			// backslashes to one, so /stripped/servlet/GetDoc with query meta_id=5 redirects to
			// the context path plus /servlet/GetDoc?meta_id=5.
			String strippedPath = pathInfo.replaceFirst("^\\/(stripped|unstripped)", "").replaceFirst("^[/\\\\]+", "/");
			String strippedQs = StringUtils.defaultString(request.getQueryString());
			if (!"".equals(strippedQs)) strippedPath += "?" + strippedQs;
			response.sendRedirect(request.getContextPath() + strippedPath);
			return;
		}
		
		// if admin path and not logged in - forward to login
		else if (isAdmin && imcmsSystem.getCurrentUser().isDefaultUser()) {
			request.getSession().setAttribute("TEMP_debug", "NO ADMIN: |" + servletPath + "|" + pathInfo + "| isAdmin:" + isAdmin);
			Utility.forwardToLogin(request, response);
		}
		
		// process view
		else {
			request.getSession().setAttribute("pathInfo", servletPathAndInfo);
			VIEW:
			for (PageView.View view : PageView.View.values()) {
				boolean isAjaxView = false;
				// continue if this servlet and pageView enumerator has forwarding
				if (AdminServlet.class.getName().equals(view.getServletName()) && PageView.ForwardTo.OTHER != view.getForwardTo()) {
					// calls with (submit, delete, exec) must be POST
					if ((servletPathAndInfo.matches(".*(submit|delete|exec).*") || pathInfo.matches(".*(submit|delete|exec).*")) && !isPOST) {
						// This runs before any pattern is tried, so such a GET goes to login once
						// any view bound to this servlet is reached, matched or not.
						request.getSession().setAttribute("TEMP_debug", "View has (submit|delete|exec): IS GET, NOT POST!");
						Utility.forwardToLogin(request, response);
						break VIEW;
					}
					// match view.getPathRegExp() and forward
					else if (re.match(view.getPathRegExp(), servletPathAndInfo) || re.match(view.getPathRegExp(), pathInfo)) {
						// The || short-circuits, so the group reads below use whichever match
						// succeeded, the full path first; no other match may run before they are
						// read.
						debug += (isAjaxView ? "" : "re.match(view.getPathRegExp(), \"" + servletPathAndInfo + "\") || re.match(view.getPathRegExp(), \"" + pathInfo + "\")\n");
						int id = 0;
						request.removeAttribute(PARAM_DOC);
						request.removeAttribute(PARAM_ID);
						request.removeAttribute(PARAM_SID);
						String viewHref = view.getLinkHref("");
						boolean hasTag = false;
						// set doc attribute
						if (viewHref.contains("#META_ID#")) {
							Document doc = getDocumentFromPath(re, documentService);
							request.setAttribute(PARAM_DOC, doc);
							debug += (isAjaxView ? "" : "(" + view.toString() + ".getLinkHref(\"\").contains(\"#META_ID# [" + doc.getId() + "]\"))\n");
							hasTag = true;
						}
						// set id attribute
						if (viewHref.contains("#ID#")) {
							id = getIntFromPath(re);
							// When #META_ID# precedes #ID#, group 1 holds the document id, so the
							// id is taken from group 2: against /x/12/34 with groups 12 and 34 it
							// is first 12, then 34.
							if (viewHref.contains("#META_ID#") && (viewHref.indexOf("#META_ID#") < viewHref.indexOf("#ID#"))) id = getIntFromPath2(re);
							request.setAttribute(PARAM_ID, id);
							debug += (isAjaxView ? "" : "(" + view.toString() + ".getLinkHref(\"\").contains(\"#ID# [" + id + "]\"))\n");
							hasTag = true;
						}
						// set sid attribute
						if (viewHref.contains("#SID#")) {
							String sId = getStringFromPath(re);
							request.setAttribute(PARAM_SID, sId);
							debug += (isAjaxView ? "" : "(" + view.toString() + ".getLinkHref(\"\").contains(\"#SID# [" + sId + "]\"))\n");
							hasTag = true;
						}
						// no tag found - write message
						if (!hasTag) {
							debug += (isAjaxView ? "" : "(" + view.toString() + ".getLinkHref(\"\") contains no tags)\n");
						}
						// view page
						if (PageView.ForwardTo.META_ID == view.getForwardTo()) {
							// id stays 0 unless the template has #ID#; the #META_ID# capture only
							// sets the document attribute.
							debug += view + " selected - ForwardTo.META_ID - forwardToGetDoc(" + id + ", " + view + ")\n";
							SystemUtils.forwardToGetDoc(id, view, request, response);
							break VIEW;
						}
						else if (PageView.ForwardTo.FILE == view.getForwardTo()) {
							// Views named with a TEMP_ prefix are forwarded without being stored
							// as the current view.
							if (!view.toString().startsWith("TEMP_")) PageView.swapView(view, request);
							debug += view + " selected - ForwardTo.FILE\n";
							request.getRequestDispatcher(view.getJspPath()).forward(request, response);
							break VIEW;
						}
						else if (PageView.ForwardTo.ROOT == view.getForwardTo()) {
							debug += view + " selected - ForwardTo.ROOT\n";
							SystemUtils.forwardToRoot(view, request, response);
						}
						// end for
						break VIEW;
					}
				}
				else debug += "continue\n";
			}
		}
		
		// write path as plain text
		response.setContentType("text/plain");
		// Reached after every branch except the iframe redirect, which returns early.
		response.getWriter().write("\n" + servletPath + pathInfo);
	}
	
	/**
	 * Any failure in parsing or lookup yields null; a path with no digit capture looks up id 0.
	 */
	private Document getDocumentFromPath(Perl5Util re, DocumentService documentService) {
		try {
			int id = getIntFromPath(re);
			return documentService.getDocument(id);
		}
		catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Group 1 wins when it is all digits, else group 2; a missing group, no digits or a value
	 * beyond int range such as 99999999999 all give 0.
	 */
	private int getIntFromPath(Perl5Util re) {
		try {
			if (NumberUtils.isDigits(re.group(1))) return Integer.parseInt(re.group(1));
			else if (NumberUtils.isDigits(re.group(2))) return Integer.parseInt(re.group(2));
			else return 0;
		}
		catch (Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Reads only group 2, for templates where group 1 already holds the document id; failures give
	 * 0.
	 */
	private int getIntFromPath2(Perl5Util re) {
		try {
			if (NumberUtils.isDigits(re.group(2))) return Integer.parseInt(re.group(2));
			else return 0;
		}
		catch (Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Group 1 as captured, or an empty string if reading it throws.
	 */
	private String getStringFromPath(Perl5Util re) {
		try {
			return re.group(1);
		}
		catch (Exception ex) {
			return "";
		}
	}

}
