<%@ include file="top.jspf" %><%@ page import="com.velrerio.imcms.api.ContentManagementSystem" %><%= gui.getHeading("Send") %>
<c:set var="roles" value="<%= ContentManagementSystem.fromRequest(request).getUserService().getAllRoles() %>"/>
<c:set var="issue" value="${sendPage.issue}"/>
<c:set var="list" value="${sendPage.currentSendList}"/>
<c:set var="lists" value="${issue.newsLetter.recipientLists}"/>
<p>Issue: ${fn:escapeXml(issue.subject)}</p>
<form method="post" action="${nl}/issue/send">
    <input type="hidden" name="ID" value="${issue.id}">
    <p><label><input type="checkbox" name="INCLUDE_LOGIN_INFO" ${sendPage.includeLoginInfo ? 'checked' : ''}> Include login name and password</label></p>
    <p>Test address <input name="TEST_ADDRESS"> <input type="submit" name="SEND_TEST" value="Send test">
        <c:if test="${sendPage.testMailSent}">Test mail sent.</c:if></p>
    <p><label><input type="radio" name="SEND_TO" value="ROLES" ${sendPage.sendTo == 'ROLES' ? 'checked' : ''}> Roles:</label>
        <c:forEach var="role" items="${roles}"><label><input type="checkbox" name="ROLE_IDS" value="${role.id}"> ${fn:escapeXml(role.name)}</label> </c:forEach>
        <input type="submit" name="USE_ROLES_AS_SEND_LIST" value="Use roles">
        <c:if test="${null != sendPage.countOfRecipientsWithoutAddresses}">${sendPage.countOfRecipientsWithoutAddresses} users without an e-mail address.</c:if></p>
    <p><label><input type="radio" name="SEND_TO" value="CUSTOM" ${sendPage.sendTo == 'CUSTOM' ? 'checked' : ''}> Address list:</label>
        <c:if test="${not empty lists}"><select name="ADDRESS_LIST_NAME"><c:forEach var="entry" items="${lists}">
            <option ${entry.key == list.name ? 'selected' : ''}>${fn:escapeXml(entry.key)}</option></c:forEach></select>
        <input type="submit" name="SHOW_ADDRESS_LIST" value="Show"> <input type="submit" name="DELETE_ADDRESS_LIST" value="Delete"></c:if></p>
    <p><textarea name="ADDRESS_LIST" rows="5" cols="60"><c:forEach var="address" items="${list.addresses}">${fn:escapeXml(address)}
</c:forEach></textarea><br>
        Name <input name="NEW_ADDRESS_LIST_NAME" value="${fn:escapeXml(list.name)}">
        <input type="submit" name="SAVE_ADDRESS_LIST" value="Save list"> <input type="submit" name="USE_ADDRESS_LIST" value="Use list"></p>
    <p>Recipients:<br><c:forEach var="recipient" items="${sendPage.recipients}">
        <label><input type="checkbox" name="RECIPIENT" value="${fn:escapeXml(recipient.emailAddress)}" checked> ${fn:escapeXml(recipient.name)} &lt;${fn:escapeXml(recipient.emailAddress)}&gt;</label><br></c:forEach></p>
    <p><input type="submit" name="PREVIOUS" value="&lt;&lt; Issue"> <input type="submit" name="SEND" value="Send"></p>
</form>
<%= gui.getFullBottom() %>
