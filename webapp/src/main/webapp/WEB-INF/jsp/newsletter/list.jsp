<%@ include file="top.jspf" %><%@ page import="com.velrerio.imcms.addon.newsletter.*" %><%@
    taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %><fmt:setLocale value="en"/><%
    String id = ((NewsLetter) request.getAttribute("newsLetter")).getId(); %>
<%= gui.getHeading("Issues") %>
<p><a href="<%= NewsLetterServlet.getPathToSettings(request, id) %>">Settings</a>
    | <a href="<%= NewsLetterServlet.getPathToPermissions(request, id) %>">Permissions</a>
    <c:if test="${not empty newsLetter.backUri}">| <a href="${fn:escapeXml(newsLetter.backUri)}">Back</a></c:if></p>
<form method="post" action="${nl}/issue/list">
    <input type="hidden" name="ID" value="${newsLetter.id}">
    <input type="submit" name="NEW_ISSUE" value="New issue">
</form>
<table>
    <tr><th>Date</th><th>Subject</th></tr>
    <c:forEach var="issue" items="${newsLetter.issues}">
    <tr><td><fmt:formatDate value="${issue.dateTime}" pattern="yyyy-MM-dd"/></td>
        <td><a href="${nl}/issue/edit?ID=${issue.id}">${empty issue.subject ? '(no subject)' : fn:escapeXml(issue.subject)}</a></td></tr>
    </c:forEach>
</table>
<%= gui.getFullBottom() %>
