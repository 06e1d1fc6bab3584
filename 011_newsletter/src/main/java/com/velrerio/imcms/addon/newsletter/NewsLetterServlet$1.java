package com.velrerio.imcms.addon.newsletter;

class NewsLetterServlet$1 {}
