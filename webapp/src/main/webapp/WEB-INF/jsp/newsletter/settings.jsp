<%@ include file="top.jspf" %><%= gui.getHeading("Settings") %>
<form method="post" action="${nl}/settings">
    <input type="hidden" name="ID" value="${newsLetter.id}">
    <table>
        <tr><td>From</td><td><input name="FROM_ADDRESS" value="${fn:escapeXml(newsLetter.fromAddress)}" size="60"></td></tr>
        <tr><td>Cc</td><td><input name="CC_ADDRESSES" value="<c:forEach var="a" items="${newsLetter.ccAddresses}">${fn:escapeXml(a)} </c:forEach>" size="60"></td></tr>
        <tr><td>Bcc</td><td><input name="BCC_ADDRESSES" value="<c:forEach var="a" items="${newsLetter.bccAddresses}">${fn:escapeXml(a)} </c:forEach>" size="60"></td></tr>
        <tr><td>Header</td><td><textarea name="HEADER" rows="4" cols="60">${fn:escapeXml(newsLetter.header)}</textarea></td></tr>
        <tr><td>Footer</td><td><textarea name="FOOTER" rows="4" cols="60">${fn:escapeXml(newsLetter.footer)}</textarea></td></tr>
    </table>
    <input type="submit" name="OK" value="Save">
</form>
<p><a href="${nl}/issue/list?ID=${newsLetter.id}">Issues</a></p>
<%= gui.getFullBottom() %>
