<%@ page contentType="text/plain; charset=UTF-8" %><%@ taglib prefix="chat" uri="urn:velrerio:chat" %>canAccessChat: ${chat:canAccessChat(pageContext)}
