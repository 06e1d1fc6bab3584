package com.velrerio.imcms.addon.DocumentConverter.openoffice;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.velrerio.imcms.addon.DocumentConverter.ConverterUtils;
import com.velrerio.imcms.addon.DocumentConverter.DocumentMetadata;
import com.velrerio.imcms.addon.DocumentConverter.TextMetrics;
import com.sun.star.awt.FontSlant;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XIndexReplace;
import com.sun.star.container.XNameAccess;
import com.sun.star.document.XDocumentProperties;
import com.sun.star.document.XDocumentPropertiesSupplier;
import com.sun.star.document.XDocumentInsertable;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lib.uno.adapter.ByteArrayToXInputStreamAdapter;
import com.sun.star.lib.uno.adapter.OutputStreamToXOutputStreamAdapter;
import com.sun.star.style.NumberingType;
import com.sun.star.style.XStyle;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.text.ControlCharacter;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.Any;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.Type;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.uno.XInterface;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.DateTime;
import com.sun.star.util.XCloseable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextDocument {

    private final static Log log = LogFactory.getLog(TextDocument.class);

    public final static String DEFAULT_STYLE = "Standard";
    public final static String URL_CREATE = "private:factory/swriter";
    public final static String URL_STREAM = "private:stream";
    public final static String BLANK_TMPL = "_blank";

    private OpenOfficeConnection conn;
    private XComponentContext context;
    private XComponentLoader loader;
    private XTextDocument document;
    private static XMultiServiceFactory serviceFactory;

    private XText textContent;
    private XText textHeader;
    private XText textFooter;

    private XTextCursor textCursor;
    private XParagraphCursor paragraphCursor;
    private XTextCursor headerCursor;
    private XParagraphCursor headerParagraphCursor;
    private XTextCursor footerCursor;
    private XParagraphCursor footerParagraphCursor;

    private HashMap styles = new HashMap();

    private XEnumeration paragraphEnum = null;
    private XEnumeration portionEnum = null;
    private XInterface currentParagraph = null;
    private XInterface currentPortion = null;

    private boolean isLoaded = false;

    protected TextDocument() {
    }

    public TextDocument(OpenOfficeConnection conn) {
        this.conn = conn;
    }

    public HashMap getStyles() {
        return styles;
    }

    public XText getTextContent() {
        return textContent;
    }

    public XText getTextHeader() {
        return textHeader;
    }

    public XText getTextFooter() {
        return textFooter;
    }

    public XTextCursor getFooterCursor() {
        return footerCursor;
    }

    public XParagraphCursor getHeaderParagraphCursor() {
        return headerParagraphCursor;
    }

    public XTextCursor getHeaderCursor() {
        return headerCursor;
    }

    public XParagraphCursor getParagraphCursor() {
        return paragraphCursor;
    }

    public XTextCursor getTextCursor() {
        return textCursor;
    }

    public XParagraphCursor getFooterParagraphCursor() {
        return footerParagraphCursor;
    }

    public void create() throws Exception {
        create(null);
    }

    public void create(String template) throws Exception {
        context = conn.getComponentContext();
        loader = conn.getDesktop();

        ArrayList loadProps = new ArrayList();
        loadProps.add(createProperty("Hidden", Boolean.TRUE));

        String url;

        if (template != null) {
            File templFile = ConverterUtils.getFile(template, true);
            InputStream is = new FileInputStream(templFile);
            loadProps.add(createProperty("InputStream",
                    new ByteArrayToXInputStreamAdapter(IOUtils.toByteArray(is))));
            is.close();
            url = URL_STREAM;
        } else {
            url = URL_CREATE;
        }

        XComponent cmp = loader.loadComponentFromURL(url, BLANK_TMPL, 0, toPropertyArray(loadProps));
        document = UnoRuntime.queryInterface(XTextDocument.class, cmp);
        serviceFactory = UnoRuntime.queryInterface(XMultiServiceFactory.class, document);
        isLoaded = true;

        collectStyles();

        textContent = document.getText();
        textCursor = textContent.createTextCursor();
        clearContent(textContent);
        paragraphCursor = UnoRuntime.queryInterface(XParagraphCursor.class, textCursor);

        if (textHeader != null) {
            headerCursor = textHeader.createTextCursor();
            clearContent(textHeader);
            headerParagraphCursor = UnoRuntime.queryInterface(XParagraphCursor.class, headerCursor);
        }

        if (textFooter != null) {
            footerCursor = textFooter.createTextCursor();
            clearContent(textFooter);
            footerParagraphCursor = UnoRuntime.queryInterface(XParagraphCursor.class, footerCursor);
        }
    }


    public void load(File file) throws Exception {
        context = conn.getComponentContext();
        loader = conn.getDesktop();

        InputStream is = new FileInputStream(file);
        ArrayList loadProps = new ArrayList();
        loadProps.add(createProperty("Hidden", Boolean.TRUE));
        loadProps.add(createProperty("InputStream",
                new ByteArrayToXInputStreamAdapter(IOUtils.toByteArray(is))));
        is.close();
        XComponent cmp = loader.loadComponentFromURL(URL_STREAM, BLANK_TMPL, 0, toPropertyArray(loadProps));
        document = UnoRuntime.queryInterface(XTextDocument.class, cmp);
        serviceFactory = UnoRuntime.queryInterface(XMultiServiceFactory.class, document);
        isLoaded = true;

        collectStyles();

        textContent = document.getText();
        textCursor = textContent.createTextCursor();
        paragraphCursor = UnoRuntime.queryInterface(XParagraphCursor.class, textCursor);
    }


    protected void clearContent(XText content) {
        XTextRange range = UnoRuntime.queryInterface(XTextRange.class, content);
        range.setString("");
    }


    public void saveAs(File file, String saveFormat) throws Exception {
        if (!isLoaded) return;

        XStorable storable = UnoRuntime.queryInterface(XStorable.class, document);
        OutputStream os = new FileOutputStream(file);
        ArrayList propList = new ArrayList();
        propList.add(createProperty("OutputStream",
                new OutputStreamToXOutputStreamAdapter(os)));

        if (StringUtils.isNotBlank(saveFormat)) {
            propList.add(createProperty("FilterName", saveFormat));
        }

        PropertyValue props[] = toPropertyArray(propList);

        try {
            if ("writer_pdf_Export".equals(saveFormat)) {
                storable.storeToURL(URL_STREAM, props);
            } else {
                // storeAsURL would tie the document to the stream, and LibreOffice aborts when it is closed
                storable.storeToURL(URL_STREAM, props);
            }
        } finally {
            os.close();
        }
    }

    public void setDocumentMetadata(DocumentMetadata props) throws Exception {
        if (!isLoaded) return;

        XDocumentPropertiesSupplier xdps =
                UnoRuntime.queryInterface(XDocumentPropertiesSupplier.class, document);
        XDocumentProperties xdp = xdps.getDocumentProperties();

        xdp.setAuthor(props.getCreationAuthor());
        xdp.setCreationDate(createDateTime(props.getCreationDate()));
        xdp.setModifiedBy(props.getChangedAuthor());
        xdp.setModificationDate(createDateTime(props.getChangedDate()));
        xdp.setKeywords(props.getKeywords() != null ? new String[] {props.getKeywords()} : new String[0]);
        xdp.setSubject(props.getSubject());
        xdp.setTitle(props.getTitle());
        xdp.setDescription(props.getComments());
    }

    public DocumentMetadata getDocumentMetadata() throws Exception {
        DocumentMetadata props = new DocumentMetadata();
        if (!isLoaded) return props;

        XDocumentPropertiesSupplier xdps =
                UnoRuntime.queryInterface(XDocumentPropertiesSupplier.class, document);
        XDocumentProperties xdp = xdps.getDocumentProperties();

        props.setCreationAuthor(xdp.getAuthor());
        props.setCreationDate(createDate(xdp.getCreationDate()));
        props.setChangedAuthor(xdp.getModifiedBy());
        props.setChangedDate(createDate(xdp.getModificationDate()));
        props.setKeywords(StringUtils.join(xdp.getKeywords(), ", "));
        props.setSubject(xdp.getSubject());
        props.setTitle(xdp.getTitle());
        props.setComments(xdp.getDescription());

        return props;
    }


    /**
     * Closes document
     */
    public void close() throws Exception {
        if (!isLoaded) return;

        XCloseable closeable = UnoRuntime.queryInterface(XCloseable.class, document);

        if (closeable != null) {
            try {
                closeable.close(true);
            } catch (CloseVetoException ex) {
            }
        } else {
            document.dispose();
        }

        isLoaded = false;
    }


    /*****************************************************/
    /* WRITE FUNCTIONS                                   */
    /*****************************************************/

    /**
     * Creates new paragraph in document
     */
    public void createParagraph(XTextCursor xTextCursor,
                                XParagraphCursor xParagraphCursor,
                                XText xText) throws Exception {
        if (null == xText || null == xParagraphCursor
                || null == xTextCursor) return;

        xTextCursor.gotoEnd(false);
        xParagraphCursor.gotoEnd(false);
        xText.insertControlCharacter(xParagraphCursor, ControlCharacter.PARAGRAPH_BREAK, false);
    }


    public void insertText(XText xText, XParagraphCursor xParagraphCursor, String text, TextMetrics metrics) throws Exception {
        if (null == xText || null == xParagraphCursor) return;

        String[] parts = StringUtils.splitPreserveAllTokens(text, "\u000B");
        for (int i = 0; i < parts.length; i++) {

            xParagraphCursor.collapseToEnd();

            if (i > 0) xText.insertControlCharacter(xParagraphCursor,
                    ControlCharacter.LINE_BREAK, false);
            xText.insertString(xParagraphCursor, parts[i], true);

            applyTextStyle(xParagraphCursor, metrics);
            xParagraphCursor.collapseToEnd();
        }
    }

    public void insertFile(File file) throws Exception {
        if (null == textCursor) return;

        textCursor.gotoEnd(false);
        XDocumentInsertable xi =
                UnoRuntime.queryInterface(XDocumentInsertable.class, textCursor);
        String fileUrl = file.toPath().toUri().toASCIIString();
        xi.insertDocumentFromURL(fileUrl, null);
    }


    public void applyParagraphStyle(XParagraphCursor xParagraphCursor, TextMetrics metrics) throws Exception {
        if (metrics == null || xParagraphCursor == null) return;

        String styleName = metrics.getStyleName();

        if (StringUtils.isBlank(styleName)
                || styleName.equals("Normal")
                || styleName.equals("Default")) {
            styleName = DEFAULT_STYLE;
        }

        xParagraphCursor.collapseToStart();
        xParagraphCursor.gotoEndOfParagraph(true);
        XPropertySet paragraphPropertySet =
                UnoRuntime.queryInterface(XPropertySet.class, xParagraphCursor);

        try {
            paragraphPropertySet.setPropertyValue("ParaStyleName", styleName);
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("styleName was (" + styleName + ")", ex);
            }
            ex.printStackTrace();

            try {
                paragraphPropertySet.setPropertyValue("ParaStyleName", DEFAULT_STYLE);
            } catch (Exception ex2) {
                if (log.isErrorEnabled()) {
                    log.error("Seccond try DEFAULT_STYLE", ex2);
                }
                ex2.printStackTrace();

                throw (Exception) ex.fillInStackTrace();
            }
        }

        xParagraphCursor.gotoEndOfParagraph(true);
    }


    public void applyTextStyle(XParagraphCursor xParagraphCursor, TextMetrics metrics) throws Exception {
        if (metrics == null) return;

        XPropertySet ps =
                UnoRuntime.queryInterface(XPropertySet.class, xParagraphCursor);
        Float weight = metrics.isBold() ? com.sun.star.awt.FontWeight.BOLD : com.sun.star.awt.FontWeight.NORMAL;
        short underline = metrics.isUnderline() ? com.sun.star.awt.FontUnderline.SINGLE : com.sun.star.awt.FontUnderline.NONE;
        FontSlant posture = metrics.isItalic() ? FontSlant.ITALIC : com.sun.star.awt.FontSlant.NONE;

        ps.setPropertyValue("CharWeight", weight);
        ps.setPropertyValue("CharUnderline", underline);
        ps.setPropertyValue("CharPosture", posture);
    }


    /*****************************************************/
    /* READ FUNCTIONS                                    */
    /*****************************************************/

    public void startParagraphEnumeration(XText text) throws Exception {
        XEnumerationAccess paragraphEnumAcc =
                UnoRuntime.queryInterface(XEnumerationAccess.class, text);
        paragraphEnum = paragraphEnumAcc.createEnumeration();
    }

    public boolean nextParagraph() throws Exception {
        if (paragraphEnum != null && !paragraphEnum.hasMoreElements()) return false;
        currentParagraph = (XInterface) AnyConverter.toObject(new Type(XInterface.class), paragraphEnum.nextElement());
        return true;
    }

    public String getParagraphText() throws Exception {
        if (paragraphEnum == null || currentParagraph == null) return null;

        XTextRange textRange =
                UnoRuntime.queryInterface(XTextRange.class, currentParagraph);
        if (textRange == null) return "";

        return textRange.getString();
    }

    public TextMetrics getParagraphStyle() throws Exception {
        if (paragraphEnum == null || currentParagraph == null) return null;

        XTextRange textRange =
                UnoRuntime.queryInterface(XTextRange.class, currentParagraph);
        XPropertySet propertySet =
                UnoRuntime.queryInterface(XPropertySet.class, textRange);
        return createTextMetrics(propertySet);
    }

    public void startPortionEnumeration() throws Exception {
        XEnumerationAccess portionEnumAcc =
                UnoRuntime.queryInterface(XEnumerationAccess.class, currentParagraph);

        portionEnum = portionEnumAcc.createEnumeration();
    }

    public boolean nextPortion() throws Exception {
        if (portionEnum != null && !portionEnum.hasMoreElements()) return false;
        currentPortion = (XInterface) AnyConverter.toObject(new Type(XInterface.class), portionEnum.nextElement());
        return true;
    }

    public String getPortionText() throws Exception {
        if (portionEnum == null || currentPortion == null) return null;

        XTextRange textRange =
                UnoRuntime.queryInterface(XTextRange.class, currentPortion);

        return textRange.getString();
    }

    public TextMetrics getPortionStyle() throws Exception {
        if (portionEnum == null || currentPortion == null) return null;

        XTextRange textRange =
                UnoRuntime.queryInterface(XTextRange.class, currentPortion);
        XPropertySet propertySet =
                UnoRuntime.queryInterface(XPropertySet.class, textRange);
        return createTextMetrics(propertySet);
    }


    /*****************************************************/
    /* SERVICE FUNCTIONS                                 */
    /*****************************************************/

    /**
     * Collects document styles
     */
    private void collectStyles() throws Exception {
        if (!isLoaded) return;

        styles.clear();

        XStyleFamiliesSupplier styleFamiliesSupplier =
                UnoRuntime.queryInterface(XStyleFamiliesSupplier.class, document);
        XNameAccess families = styleFamiliesSupplier.getStyleFamilies();

        XNameAccess pageStyles =
                UnoRuntime.queryInterface(XNameAccess.class, families.getByName("PageStyles"));

        XStyle xStyle =
                UnoRuntime.queryInterface(XStyle.class, pageStyles.getByName("Standard"));
        XPropertySet xStyleProps =
                UnoRuntime.queryInterface(XPropertySet.class, xStyle);

        Object headerObj = xStyleProps.getPropertyValue("HeaderText");
        Object footerObj = xStyleProps.getPropertyValue("FooterText");

        textHeader = (XText) ((Any) headerObj).getObject();
        textFooter = (XText) ((Any) footerObj).getObject();

        XIndexAccess styleCollection =
                UnoRuntime.queryInterface(XIndexAccess.class, families.getByName("ParagraphStyles"));

        if (styleCollection != null) {
            int count = styleCollection.getCount();
            for (int i = 0; i < count; i++) {
                XStyle style =
                        UnoRuntime.queryInterface(XStyle.class, styleCollection.getByIndex(i));
                String name = style.getName();
                boolean isUsed = style.isInUse();
                boolean userDefined = style.isUserDefined();
                styles.put(name, style);
            }
        }
    }


    /*****************************************************/
    /* HELPFUL FUNCTIONS                                 */
    /*****************************************************/

    private static PropertyValue createProperty(String name, Object value) {
        PropertyValue prop = new PropertyValue();
        prop.Name = name;
        prop.Value = value;
        return prop;
    }


    private static PropertyValue[] toPropertyArray(List propList) {
        PropertyValue[] props = new PropertyValue[propList.size()];
        propList.toArray(props);
        return props;
    }


    private static DateTime createDateTime(Date date) {
        DateTime dt = new DateTime();

        if (date != null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            dt.Year = (short) cal.get(Calendar.YEAR);
            // Calendar months are 0-based, UNO DateTime months are 1-based
            dt.Month = (short) (cal.get(Calendar.MONTH) + 1);
            dt.Day = (short) cal.get(Calendar.DATE);
            dt.Hours = (short) cal.get(Calendar.HOUR_OF_DAY);
            dt.Minutes = (short) cal.get(Calendar.MINUTE);
            dt.Seconds = (short) cal.get(Calendar.SECOND);
        }

        return dt;
    }


    private static Date createDate(DateTime dt) {
        Date date = null;

        if (dt != null) {
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, dt.Year);
            cal.set(Calendar.MONTH, dt.Month - 1);
            cal.set(Calendar.DATE, dt.Day);
            cal.set(Calendar.HOUR_OF_DAY, dt.Hours);
            cal.set(Calendar.MINUTE, dt.Minutes);
            cal.set(Calendar.SECOND, dt.Seconds);
            cal.set(Calendar.MILLISECOND, 0);

            date = cal.getTime();
        }

        return date;
    }


    private static TextMetrics createTextMetrics(XPropertySet propertySet) throws Exception {
        TextMetrics metrics = new TextMetrics();

        if (propertySet != null) {
            Float weight = (Float) propertySet.getPropertyValue("CharWeight");
            Short underline = (Short) propertySet.getPropertyValue("CharUnderline");
            FontSlant posture = (FontSlant) propertySet.getPropertyValue("CharPosture");
            String listId = (String) propertySet.getPropertyValue("ListId");

            metrics.setBold(weight.equals(com.sun.star.awt.FontWeight.BOLD));
            metrics.setUnderline(underline.shortValue() != com.sun.star.awt.FontUnderline.NONE);
            metrics.setItalic(posture.equals(FontSlant.ITALIC));
            metrics.setListId(listId);
            metrics.setNumbering(StringUtils.isNotEmpty(listId));

            XIndexReplace indexReplace =
                    UnoRuntime.queryInterface(XIndexReplace.class,
                            propertySet.getPropertyValue("NumberingRules"));
            if (indexReplace != null) {
                short numberingType = getNumberingType((PropertyValue[]) indexReplace.getByIndex(0));

                String styleName = numberingType == NumberingType.ARABIC ? "OL" :
                        (numberingType == NumberingType.CHAR_SPECIAL ? "UL" : "UNKNOWN");

                metrics.setStyleName(styleName);

            } else {
                metrics.setStyleName((String) propertySet.getPropertyValue("ParaStyleName"));
            }
        }

        return metrics;
    }


    private static short getNumberingType(PropertyValue[] props) {
        for (PropertyValue prop : props) {
            if (prop.Name.equalsIgnoreCase("NumberingType")) return (Short) prop.Value;
        }

        return -1;
    }
}
