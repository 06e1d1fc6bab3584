/*
 * Reads an integer request parameter with a default, and forwards to the root or to GetDoc after
 * recording the active view through PageView.swapView.
 */
package com.velrerio.imcms.addon.system;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class SystemUtils {
	
	public static int getIntRequestParameter(String param, int defaultVal, HttpServletRequest request) {
		// isNumeric rejects signs, so -3 gives the default; digit strings beyond int range such as
		// 3000000000 fail parsing and also give the default.
		if (null != request.getParameter(param) && StringUtils.isNumeric(request.getParameter(param))) {
			try {
				return Integer.parseInt(request.getParameter(param));
			}
			catch (Exception e) {
				return defaultVal;
			}
		}
		else {
			return defaultVal;
		}
	}
	
	public static void forwardToRoot(PageView.View actView, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		PageView.swapView(actView, request);
		request.getRequestDispatcher("/").forward(request, response);
	}
	
	public static void forwardToGetDoc(int metaId, PageView.View actView, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The view is stored before forwarding so the target can read it back with
		// PageView.fromRequest.
		PageView.swapView(actView, request);
		request.getRequestDispatcher("/servlet/GetDoc?meta_id="+metaId).forward(request, response);
	}

}
