<%@ include file="top.jspf" %><%@ page import="com.velrerio.imcms.addon.newsletter.*, com.velrerio.imcms.addon.newsletter.imcms.MailSendingException, java.util.*, org.apache.commons.lang.StringEscapeUtils" %><%= gui.getHeading("Sending") %>
<ul>
<% NewsLetterRepository repository = (NewsLetterRepository) request.getAttribute("repository");
   Issue issue = (Issue) request.getAttribute("issue");
   Map<String, Recipient> recipients = (Map<String, Recipient>) request.getAttribute("recipients");
   for (String address : (List<String>) request.getAttribute("addresses")) {
       String result = "sent";
       try {
           repository.send(issue, recipients.get(address));
       } catch (MailSendingException e) {
           result = "not sent: " + e.getMessage();
       } %>
    <li><%= StringEscapeUtils.escapeHtml(address + ": " + result) %></li>
<% } %>
</ul>
<form method="post" action="${nl}/issue/sendprogress">
    <input type="hidden" name="ID" value="${issue.id}">
    <input type="submit" value="&lt;&lt; Send page">
</form>
<p><a href="${nl}/issue/list?ID=${issue.newsLetter.id}">Issues</a></p>
<%= gui.getFullBottom() %>
