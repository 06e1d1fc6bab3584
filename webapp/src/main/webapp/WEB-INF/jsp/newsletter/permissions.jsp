<%@ include file="top.jspf" %><%@ page import="com.velrerio.imcms.api.ContentManagementSystem" %><%= gui.getHeading("Permissions") %>
<c:set var="roles" value="<%= ContentManagementSystem.fromRequest(request).getUserService().getAllRoles() %>"/>
<form method="post" action="${nl}/permissions">
    <input type="hidden" name="ID" value="${newsLetter.id}">
    <p>Back URI <input name="BACK_URI" value="${fn:escapeXml(newsLetter.backUri)}" size="60"> <input type="submit" name="OK" value="Save"></p>
    <table>
        <tr><th>Roles that may edit</th><th></th><th>Other roles</th></tr>
        <tr><td><select name="ROLE_IDS_WITH_PERMISSION" multiple size="6">
                <c:forEach var="role" items="${newsLetter.editRoles}"><option value="${role.id}">${fn:escapeXml(role.name)}</option></c:forEach>
            </select></td>
            <td><input type="submit" name="ADD_EDIT_ROLE" value="&lt;&lt; Add"><br><input type="submit" name="REMOVE_EDIT_ROLE" value="Remove &gt;&gt;"></td>
            <td><select name="ROLE_IDS_WITHOUT_PERMISSION" multiple size="6">
                <c:forEach var="role" items="${roles}"><c:if test="${!newsLetter.editRoles.contains(role)}"><option value="${role.id}">${fn:escapeXml(role.name)}</option></c:if></c:forEach>
            </select></td></tr>
    </table>
</form>
<p><a href="${nl}/issue/list?ID=${newsLetter.id}">Issues</a></p>
<%= gui.getFullBottom() %>
