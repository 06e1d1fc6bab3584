<%@ page contentType="application/json; charset=UTF-8" %>{"handler": "handler_json", "view": "${requestScope.systemPageView}", "path": "${sessionScope.pathInfo}"}
