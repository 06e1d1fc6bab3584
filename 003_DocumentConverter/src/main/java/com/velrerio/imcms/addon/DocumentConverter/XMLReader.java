package com.velrerio.imcms.addon.DocumentConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Content reader for imCMS XML documents
 * 
 */
public class XMLReader extends ContentReader {
	
	private static final Log log = LogFactory.getLog(XMLReader.class);
	
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
	private final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(DATETIME_FORMAT);
	
	private Document document = null;
	
	private Element rootElement = null;
	private Element meta = null;
	private Element content = null;
	private Element header = null;
	private Element footer = null;
	
	private String currentListId;
	
	protected XMLReader() {
		
	}
	
	public XMLReader(String filename) {
		setFilename(filename);
	}

	/**
	 * Initialize processor
	 */
	public void init() throws Exception {
		super.init();
	}

	/**
	 * Parse the file and emit its documents
	 */
	public void start() throws Exception {
		super.start();
		
		// document factory
		DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		bf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		bf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		bf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = bf.newDocumentBuilder();
		document = db.parse(getFile());
		
		NodeList list = document.getDocumentElement().getElementsByTagName("document");
		for(int i=0; i<list.getLength(); i++) {
			
			rootElement = (Element)list.item(i);
			meta =     getFirstElementByName(rootElement, "metadata");
		    content =  getFirstElementByName(rootElement, "content");
		    header =   getFirstElementByName(rootElement, "header");
		    footer =   getFirstElementByName(rootElement, "footer");
			
		    if (i==0) {
		    	startDocument();
				processMetadata();
				processHeader();
				processFooter();
		    }
			
			processContent();
			
			if (i==list.getLength()-1) {
				
				// to the last
				endDocument();
				
			}
		}
		
	}

	/**
	 * Do any shutdown work here
	 */
	public void shutdown() throws Exception {
		super.shutdown();
	}
	
	private void processMetadata() throws Exception {
		
		DocumentMetadata metadata = new DocumentMetadata();
		if (meta != null) {
			
			Element created = getFirstElementByName(meta, "created");
			if (created != null) {
				Element name =     getFirstElementByName(created, "name");
				Element datetime = getFirstElementByName(created, "datetime");
				metadata.setCreationAuthor(getNodeTextContent(name));
				metadata.setCreationDate(getNodeDatetimeContent(datetime));
			}
			
			Element changed = getFirstElementByName(meta, "changed");
			if (changed != null) {
				Element name =     getFirstElementByName(changed, "name");
				Element datetime = getFirstElementByName(changed, "datetime");
				metadata.setChangedAuthor(getNodeTextContent(name));
				metadata.setChangedDate(getNodeDatetimeContent(datetime));
			}
			
			Element title = getFirstElementByName(meta, "title");
			metadata.setTitle(getNodeTextContent(title));
			
			Element keywords = getFirstElementByName(meta, "keywords");
			metadata.setKeywords(getNodeTextContent(keywords));
			
			Element subject = getFirstElementByName(meta, "subject");
			metadata.setSubject(getNodeTextContent(subject));
			
			Element comments = getFirstElementByName(meta, "comments");
			metadata.setComments(getNodeTextContent(comments));
		}
		
		documentProperties(metadata);
	}
	
	private void processHeader() throws Exception {
		if (header==null)
			return;
		
		startHeader();
		
		// process any text items
		NodeList list = header.getChildNodes();
	    int count = list.getLength();
	    
	    for (int i=0;i<count;i++){
	    	Node node = list.item(i);
	    	if (node instanceof Element) {
	    		String nodeName = node.getNodeName();
	    		if (node.getNodeType()==Node.ELEMENT_NODE) {
	    			Element el = (Element)node;
	    			if ("text".equals(nodeName)) {
	    				processTextTag(el);
	    			}
	    		}
	    		
	    	}
	    }
		
		endHeader();
	}
	
	private void processFooter() throws Exception {
		if (footer==null)
			return;
		
		startFooter();
		
		// process any text items
		NodeList list = footer.getChildNodes();
	    int count = list.getLength();
	    
	    for (int i=0;i<count;i++){
	    	Node node = list.item(i);
	    	if (node instanceof Element) {
	    		String nodeName = node.getNodeName();
	    		if (node.getNodeType()==Node.ELEMENT_NODE) {
	    			Element el = (Element)node;
	    			if ("text".equals(nodeName)) {
	    				processTextTag(el);
	    			}
	    		}
	    		
	    	}
	    }
		
		endFooter();
	}
	
	private void processContent() throws Exception {
		if (content==null)
			return;
			
		// get formatted data for text
		NodeList list = content.getChildNodes();
		int count = list.getLength();
		
		for (int i=0;i<count;i++){
			Node node = list.item(i);
	    	if (node instanceof Element) {
	    		String nodeName = node.getNodeName();
	    		if (node.getNodeType()==Node.ELEMENT_NODE) {
	    			Element el = (Element)node;
	    			if ("text".equals(nodeName)) {
	    				processTextTag(el);
	    			} else if ("block".equals(nodeName)) {
	    				processBlockTag(el);
	    			}
	    		}
	    		
	    	}
	    }

	}
	
	private void processTextTag(Element el) throws Exception {
		String format = el.getAttribute("format");
		TextMetrics metrics = new TextMetrics();
		if (StringUtils.isNotBlank(format))
			metrics.setStyleName(format);
		
		startText(format, metrics);
		
		NodeList pList = el.getChildNodes();
		int pCount = pList.getLength();
		for (int i=0; i<pCount; i++) {
			Node node = pList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				processParagraphTag((Element)node);
			}
		}
		
		endText();
	}
	
	private void processParagraphTag(Element paragraphTag) throws Exception {
        
        if (paragraphTag.getTagName().equals("l")) {
            currentListId = UUID.randomUUID().toString();
            NodeList lItems = paragraphTag.getElementsByTagName("li");
            for (int i = 0; i < lItems.getLength(); i++) {
                processParagraphTag((Element)lItems.item(i));
            }
            currentListId = null;
            return ;
        }
        
        String format = paragraphTag.getAttribute("format");
        TextMetrics metrics = new TextMetrics();
        if (StringUtils.isNotBlank(format))
            metrics.setStyleName(format);

        if (paragraphTag.getTagName().equals("li")) {
            Element listElement = (Element)paragraphTag.getParentNode();
            format = listElement.getAttribute("format");
            metrics.setStyleName(format);
            metrics.setNumbering(true);
            metrics.setListId(currentListId);
        }

		startParagraph(format, metrics);
		
		NodeList list = paragraphTag.getChildNodes();
		int count = list.getLength();
		
		if (count>1 || paragraphTag.getFirstChild() instanceof Element) {
			// process each item for text format
			for (int i=0;i<count;i++){
				Node txtNode = list.item(i);
	    		TextMetrics txtMetrics = new TextMetrics();
	    		StringBuffer text = new StringBuffer();
	    		if ("br".equalsIgnoreCase(txtNode.getNodeName())) {
	    			text(txtMetrics, "\u000B", true);
	    		} else {
					getFormattedText(txtNode, txtMetrics, text);
					text(txtMetrics, text.toString().replace("\n",""), true);
	    		}
			}
		
		} else {
			// single text item
			String text = getNodeTextContent(paragraphTag);
			text(metrics, text, true);
		}
		
		endParagraph();
	}
	
	private void processBlockTag(Element el) throws Exception {
		String format = el.getAttribute("format");
		Element head = getFirstElementByName(el, "headline");
		Element headParagraph = getFirstElementByName(head, "p");
		String headline = getNodeTextContent(headParagraph);
		if (null==headline)
			headline = "";
		
		TextMetrics metrics = null;
		if (StringUtils.isNotBlank(format)) {
			metrics = new TextMetrics();
			metrics.setStyleName(format);
		}
		
		startBlock(format, metrics, headline);
		
		NodeList textNodes = el.getElementsByTagName("text");
		if (textNodes.getLength() > 0)
			processTextTag((Element)textNodes.item(0));
		
		endBlock();
	}
	
	private Element getFirstElementByName(Element node, String name) {
		if (node==null)
			return null;
		
		NodeList list = node.getElementsByTagName(name);
		Element el = null;
		if (list.getLength() != 0) {
			el = (Element)list.item(0);
		}
		
		return el;
	}
	
	private String getNodeTextContent(Element el) {
		return el != null ? el.getTextContent() : null;
	}

	private Date getNodeDatetimeContent(Element el) throws ParseException {
		if (el==null)
			return null;
		return dateTimeFormatter.parse(el.getTextContent());
	}
	
	private boolean getFormattedText(Node node, TextMetrics metrics, StringBuffer buf) {
		if (node==null)
			return false;
		
		short type = node.getNodeType();
		String name = node.getNodeName();
		
		if (type == Node.TEXT_NODE) {
			buf.append(node.getTextContent());
			return true;
		}
		
		if (type == Node.ELEMENT_NODE) {
			if ("strong".equals(name)) {
				// bold
				metrics.setBold(true);
			} else if ("italic".equals(name)) {
				// italic
				metrics.setItalic(true);
			} else if ("underline".equals(name)) {
				// underline
				metrics.setUnderline(true);
			}
		}
		
		NodeList list = node.getChildNodes();
		int cnt = list.getLength();
		boolean found = false;
		for (int i=0; i<cnt; i++) {
			boolean result = getFormattedText(list.item(i), metrics, buf);
			if (result)
				found = true;
		}
		
		return found;
		
	}
}
