<%@ page contentType="text/plain; charset=UTF-8" %>handler_ajax
view: ${requestScope.systemPageView}
path: ${sessionScope.pathInfo}
