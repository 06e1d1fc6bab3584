/*
 * Redirects HTTP requests whose URI does not map to an existing file under the web application's
 * real path. When no file exists, it removes "/imcms" from the URI, reduces leading slashes to a
 * single slash and redirects there, keeping any query string. Requests for existing files, and
 * requests that are not HTTP, continue down the chain. The configuration saved in init gives
 * doFilter its servlet context, so init must run first.
 */
package com.velrerio.imcms.addon.imCMSFolderRewrite;

import java.io.File;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class imCMSFolderRewriteFilter implements Filter {
    private FilterConfig fConfig = null;
    
    public void init(FilterConfig filterConfig) throws ServletException {
        // Kept because doFilter reaches the servlet context through this object.
        this.fConfig = filterConfig;
    }
    
    /**
     * Return the filter configuration object for this filter.
     */
    public FilterConfig getFilterConfig() {
        return (this.fConfig);
    }
    
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, ServletException {
        if(request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            HttpServletResponse httpResponse = (HttpServletResponse)response;
        
            String realPath = getFilterConfig().getServletContext().getRealPath(httpRequest.getRequestURI());
            File f=new File(realPath);
            if(!f.exists()) {
               System.out.println("imCMSFolderRewriteFilter HTTP getQueryString: "+httpRequest.getQueryString());
               // replace removes every "/imcms" in the URI, not only a leading one, so
               // "/imcms/a/imcms/b" becomes "/a/b" before the leading slashes are normalized.
               String target = localPath(httpRequest.getRequestURI().replace("/imcms",""));
               if(httpRequest.getQueryString()==null) {
                 System.out.println("imCMSFolderRewriteFilter HTTP redirect nonexistent ("+realPath+") redirect to ("+target+")");
                 httpResponse.sendRedirect(target);
               } else {
                 System.out.println("imCMSFolderRewriteFilter HTTP redirect nonexistent ("+realPath+") redirect to ("+target+"?"+httpRequest.getQueryString()+")");
                 httpResponse.sendRedirect(target+"?"+httpRequest.getQueryString());
               }
               // Returning skips the chain, so nothing else writes to the response after the
               // redirect.
               return;    
            }
        }
        chain.doFilter(request, response);
    }
    public void destroy() { }

    /**
     * Collapses any run of leading '/' or '\\' into one '/', so "//\\docs" becomes "/docs". A path
     * with no leading separator, including an empty one, is returned unchanged.
     */
    private static String localPath(String path) {
        int i = 0;
        while (i < path.length() && (path.charAt(i) == '/' || path.charAt(i) == '\\')) {
            i++;
        }
        return i > 0 ? "/" + path.substring(i) : path;
    }
}
