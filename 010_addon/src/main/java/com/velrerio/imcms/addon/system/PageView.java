/*
 * Defines the views AdminServlet can dispatch to and keeps the current view on the request and
 * session. Each View pairs a link template carrying #META_ID#, #ID# or #SID# tags with a
 * Perl-style path pattern whose groups fill those tags, plus a JSP and a ForwardTo mode.
 * fromRequest resolves the current view and swapView stores a new one.
 */
package com.velrerio.imcms.addon.system;

import javax.servlet.http.HttpServletRequest;

public class PageView {
	
	public static final String PARAM_VIEW = "systemPageView";
	public static final String PARAM_SESSION_IS_STRIPPED_IFRAME = "IS_STRIPPED_IFRAME";
	/**
	 * Servlet name that marks a view as handled by AdminServlet, which compares it against its own
	 * class name.
	 */
	public static final String Admin = AdminServlet.class.getName();
	
	public enum ForwardTo { META_ID, ROOT, FILE, OTHER }
	
	// make sure to put most precise definitions at the top of the column
	public enum View {
		/**
		 * Default returned by fromRequest when nothing is stored or the stored view is dropped.
		 */
		EMPTY        ("", "",             "",                        "",                                  "",                                        ForwardTo.ROOT),
		AJAX         (Admin, "",          "/servlet/GuideAjaxHandler", "/^\\/servlet\\/GuideAjaxHandler/",  "/WEB-INF/jsp/guide3/handler_ajax.jsp",    ForwardTo.FILE),
		JSON         (Admin, "",          "/servlet/GuideJsonHandler", "/^\\/servlet\\/GuideJsonHandler/",  "/WEB-INF/jsp/guide3/handler_json.jsp",    ForwardTo.FILE),
		/**
		 * Its empty servlet name keeps AdminServlet from selecting it; group 1 captures three
		 * lowercase letters for the #SID# tag.
		 */
		DUMMY        ("", "",             "/dummy/#SID#",            "/^\\/([a-z]{3})\\b/",               "/WEB-INF/jsp/system/dummy.jsp",           ForwardTo.FILE),
		
		;
		
		private final String servletName;
		private final String label;
		private final String linkHref;
		private final String pathRegExp;
		private final String jspPath;
		private final ForwardTo forwardTo;
		
		View(String servletName, String label, String linkHref, String pathRegExp, String jspPath, ForwardTo forwardTo) {
			this.servletName = servletName;
			this.label = label;
			this.linkHref = linkHref;
			this.pathRegExp = pathRegExp;
			this.jspPath = jspPath;
			this.forwardTo = forwardTo;
		}
		
		public String getServletName() {
			return this.servletName;
		}
		
		public String getLabel() {
			return this.label;
		}
		
		public String getLinkHref(String contextPath) {
			return contextPath + this.linkHref;
		}
		
		public String getPathRegExp() {
			return this.pathRegExp;
		}
		
		public String getJspPath() {
			return this.jspPath;
		}
		
		public ForwardTo getForwardTo() {
			return this.forwardTo;
		}
		
	}
	
	public static View fromRequest(HttpServletRequest request) {
		// Checks the request parameter first, then the request attribute, then the session; the
		// first two are also copied to the session, and an unknown name or wrong attribute type
		// leaves EMPTY.
		View returnView = View.EMPTY;
		try {
			// check parameter
			if (null != request.getParameter(PARAM_VIEW)) {
				returnView = View.valueOf(request.getParameter(PARAM_VIEW));
				request.getSession().setAttribute(PARAM_VIEW, returnView);
			}
			// check request
			else if (null != request.getAttribute(PARAM_VIEW)) {
				returnView = (View) request.getAttribute(PARAM_VIEW);
				request.getSession().setAttribute(PARAM_VIEW, returnView);
			}
			// check session
			else if (null != request.getSession().getAttribute(PARAM_VIEW)) returnView = (View) request.getSession().getAttribute(PARAM_VIEW);
		}
		catch (Exception ex) { }
		String cp = request.getContextPath();
		Object uri = request.getAttribute("javax.servlet.forward.request_uri");
		if (null == uri || uri.toString().equals(cp + "/") 
				|| (uri.toString().contains(cp + "/servlet/") 
						&& !uri.toString().contains("/VerifyUser") 
						&& !uri.toString().contains("/GuideAjaxHandler") 
						&& !uri.toString().contains("/GuideJsonHandler") 
						&& !uri.toString().contains("/ChatAjaxHandler")) 
				|| (!uri.toString().contains(cp + "/support_chat/") 
						&& !uri.toString().contains(cp + "/support_chat/"))
		) {
			// Dropped, with both stored copies, when the request was not forwarded, when the
			// original URI is the context root, when it lies under /servlet/ without VerifyUser or
			// one of the three handlers, or when it lacks /support_chat/.
			returnView = View.EMPTY;
			request.getSession().removeAttribute(PARAM_VIEW);
			request.removeAttribute(PARAM_VIEW);
		}
		return returnView;
	}
	
	public static View swapView(View toView, HttpServletRequest request) {
		// Set on both request and session so fromRequest finds it in this request and later ones.
		request.setAttribute(PARAM_VIEW, toView);
		request.getSession().setAttribute(PARAM_VIEW, toView);
		return toView;
	}

}
