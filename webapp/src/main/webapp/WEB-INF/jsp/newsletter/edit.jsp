<%@ include file="top.jspf" %><%= gui.getHeading("Issue") %>
<form method="post" action="${nl}/issue/edit" enctype="multipart/form-data">
    <input type="hidden" name="ID" value="${issue.id}">
    <p>Subject <input name="SUBJECT" value="${fn:escapeXml(issue.subject)}" size="60"></p>
    <div>${issue.body}</div>
    <p>Attachments:</p>
    <ul><c:forEach var="attachment" items="${issue.attachments}"><li>${fn:escapeXml(attachment.name)}</li></c:forEach></ul>
    <p><input type="file" name="ATTACHMENT"> <input type="submit" name="ADD_ATTACHMENT" value="Add attachment">
        <input type="submit" name="REMOVE_ATTACHMENTS" value="Remove attachments"></p>
    <p><input type="submit" name="PREVIOUS" value="&lt;&lt; Issues"> <input type="submit" name="SAVE" value="Save">
        <input type="submit" name="DELETE_ISSUE" value="Delete issue"> <input type="submit" name="NEXT" value="Send &gt;&gt;"></p>
</form>
<%= gui.getFullBottom() %>
