package com.velrerio.imcms.addon.DocumentConverter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Content writer producing imCMS XML documents
 * 
 */
public class XMLWriter extends ContentWriter {
	
	private static final Log log = LogFactory.getLog(XMLWriter.class);
	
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
	
	private Element currentBlock = null;
	private Element currentParagraph = null;
	private Element currentText = null;
	
	private boolean blockStarted = false;
	private boolean paragraphStarted = false;
    private String listId = null;
    private Element currentList = null;
	
	protected XMLWriter() {
		
	}
	
	public XMLWriter(String filename) {
		setFilename(filename);
	}

	/**
	 * Initialize processor
	 */
	public void init() throws Exception {
		super.init();
	}

	/**
	 * Do any shutdown work here
	 */
	public void shutdown() throws Exception {
		super.shutdown();
	}
	
	/**
	 * Start internal document and perform any preparing work of base elements
	 */
	public void onStartDocument() throws Exception {
		// document factory
		DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = bf.newDocumentBuilder();
		document = db.newDocument();

		
		Element el = document.createElement("imcms");
		rootElement = document.createElement("document");
		el.appendChild(rootElement);
		document.appendChild(el);
		
		meta = document.createElement("metadata");
		rootElement.appendChild(meta);
		
		header = document.createElement("header");
		rootElement.appendChild(header);
		
		footer = document.createElement("footer");
		rootElement.appendChild(footer);
		
		content = document.createElement("content");
		rootElement.appendChild(content);

	}
	
	/**
	 * Just store all elements in file.
	 */
	public void onEndDocument() throws Exception {
		OutputFormat outputFormat = new OutputFormat(document);
		outputFormat.setIndenting(true);
		outputFormat.setIndent(2);
		outputFormat.setEncoding("UTF-8");
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			XMLSerializer serializer = new XMLSerializer(writer, outputFormat);
			serializer.serialize(document);
		} finally {
			writer.close();
		}
	}
	
	/**
	 * Handle document properties
	 */
	public void onDocumentProperties(DocumentMetadata properties) throws Exception {

		Element created = document.createElement("created");
		Element crName =    document.createElement("name");
		Element crDatetime =   document.createElement("datetime");
		crName.setTextContent(properties.getCreationAuthor());
		String strDate = properties.getCreationDate()!=null ? dateTimeFormatter.format(properties.getCreationDate()) : "";
		crDatetime.setTextContent(strDate);
		created.appendChild(crName);
		created.appendChild(crDatetime);
		
		Element changed = document.createElement("changed");
		Element chName =    document.createElement("name");
		Element chDatetime =   document.createElement("datetime");
		chName.setTextContent(properties.getChangedAuthor());
		strDate = properties.getChangedDate()!=null ? dateTimeFormatter.format(properties.getChangedDate()) : "";
		chDatetime.setTextContent(strDate);
		changed.appendChild(chName);
		changed.appendChild(chDatetime);
		
		Element title =    document.createElement("title");
		title.setTextContent(properties.getTitle());
		
		Element keywords = document.createElement("keywords");
		keywords.setTextContent(properties.getKeywords());

		Element subject =  document.createElement("subject");
		subject.setTextContent(properties.getSubject());
		
		Element comments = document.createElement("comments");
		comments.setTextContent(properties.getComments());
		
		meta.appendChild(created);
		meta.appendChild(changed);
		meta.appendChild(title);
		meta.appendChild(keywords);
		meta.appendChild(subject);
		meta.appendChild(comments);
	}

	/**
	 * Start block with its headline
	 */
	public void onStartBlock(String id, TextMetrics metrics, String headlineText) throws Exception {
		currentBlock = document.createElement("block");
		currentBlock.setAttribute("format", metrics.getStyleName());
		
		// add subelements
		Element headline = document.createElement("headline");
		headlineText = headlineText.replaceAll("\r$", "");
		Element headlineParagraph = document.createElement("p");
		headline.appendChild(headlineParagraph);
		addTextWithBreakLines(headlineParagraph, headlineText, metrics, false);
		
		currentBlock.appendChild(headline);
		
		// turn on processing
		blockStarted = true;
	}
	
	/**
	 * End block
	 */
	public void onEndBlock() throws Exception {
		content.appendChild(currentBlock);
		currentBlock = null;
		blockStarted = false;
	}
	
	/**
	 * Start text
	 */
	public void onStartText(String id, TextMetrics metrics) throws Exception {
		currentText = document.createElement("text");
	}
	
	/**
	 * Finish text element
	 */
	public void onEndText() throws Exception {
        // flush a list still open at the end of the text
        if (currentList != null) {
            currentText.appendChild(currentList);
            currentList = null;
            listId = null;
        }
        if (blockStarted) {
			currentBlock.appendChild(currentText);
		} else {
			Element el = headerProcessing ? header : footerProcessing ? footer : content; 
			el.appendChild(currentText);
		}
		currentText = null;
		paragraphStarted = false;
	}
	
	/**
	 * Start new paragraph
	 */
	public void onStartParagraph(String id, TextMetrics metrics) throws Exception {
        if (metrics.isNumbering()) {
            if (!metrics.getListId().equals(listId)) {
                if (currentList != null) {
                    currentText.appendChild(currentList);
                }

                currentList = document.createElement("l");
                currentList.setAttribute("format", id);
                listId = metrics.getListId();
            }
            currentParagraph = document.createElement("li");
        } else {
            if (currentList != null) {
                currentText.appendChild(currentList);
                currentList = null;
                listId = null;
            }
            currentParagraph = document.createElement("p");
        }

		if (headerProcessing || footerProcessing)
			currentParagraph.setAttribute("format", id);
		
		paragraphStarted = true;
	}
	
	/**
	 * Finish paragraph
	 */
	public void onEndParagraph() throws Exception {
        if (currentList != null) {
            currentList.appendChild(currentParagraph);
        } else {
            currentText.appendChild(currentParagraph);
        }
		currentParagraph = null;
		paragraphStarted = false;
	}
	
	/**
	 * Process text.
	 */
	public void onText(TextMetrics metrics, String text, boolean applyMetrics) throws Exception {
		
        String txt = "" + text;
		txt = txt.replaceAll("[\\u0000-\\u0007]", "");
		txt = txt.replaceAll("\r$", "");
		
		if (paragraphStarted) {
			addTextWithBreakLines(currentParagraph, txt, metrics, applyMetrics);
		}
	}
	
	private void addTextWithBreakLines(Element to, String text, TextMetrics metrics, boolean applyMetrics) throws Exception {
		
		// split on the vertical tab used as line break character
		String[] parts = StringUtils.splitPreserveAllTokens(text, "\u000B");
		for (int i=0; i<parts.length; i++) {
			// add break line if needed
			if (i>0)
				to.appendChild(document.createElement("br"));
			
			Text txtEl = document.createTextNode(parts[i]);
			Node el = applyMetrics ? createMetricWrapper(metrics) : null;
			if (el==null) {
				el = txtEl;
			} else {
				el.appendChild(txtEl);
				// the wrapper is the innermost style element: append its outermost one
				while (el.getParentNode()!=null)
					el = el.getParentNode();
			}
			to.appendChild(el);
		}
		
	}
	
	private Node createMetricWrapper(TextMetrics metrics) throws Exception {
		Node wrapper = null;
		
		if (metrics.isBold()) {
			Element node = document.createElement("strong");
			if (wrapper!=null)
				wrapper.appendChild(node);
			wrapper = node;
		}
		
		if (metrics.isItalic()) {
			Element node = document.createElement("italic");
			if (wrapper!=null)
				wrapper.appendChild(node);
			wrapper = node;
		}
		
		if (metrics.isUnderline()) {
			Element node = document.createElement("underline");
			if (wrapper!=null)
				wrapper.appendChild(node);
			wrapper = node;
		}
		
		return wrapper;
	}
}
