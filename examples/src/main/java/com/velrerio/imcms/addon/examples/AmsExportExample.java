/*
 * Runs the AMS export stylesheet twice and prints each result. The first run goes file to file
 * through XmlTransformer into a temporary file. The second runs AmsXml on a DOM built in memory, a
 * document element with id 1002 holding one headline, and wraps the resulting bytes in a
 * ByteArrayDataSource with a file name and type. All paths are relative, so it must be started
 * from the project root.
 */
package com.velrerio.imcms.addon.examples;

import com.velrerio.imcms.addon.amsexport.AmsXml;
import com.velrerio.imcms.addon.amsexport.ByteArrayDataSource;
import com.velrerio.imcms.addon.amsexport.XmlTransformer;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Transforms 004_amsexport/data/1001.xml with the export stylesheet, as a file and as a DOM. */
public class AmsExportExample {

    public static void main(String[] args) throws Exception {
        File stylesheet = new File("004_amsexport/src/webapp/WEB-INF/amsexport/ams_transform.xsl");
        File result = File.createTempFile("export", ".xml");
        new XmlTransformer().transformFile(new File("004_amsexport/data/1001.xml"), stylesheet, result);
        System.out.println("File transformed:\n" + IOUtils.toString(new FileInputStream(result), "UTF-8"));

        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element document = dom.createElement("document");
        document.setAttribute("id", "1002");
        Element headline = dom.createElement("headline");
        headline.setTextContent("Web designer");
        document.appendChild(headline);
        dom.appendChild(document);
        // transformDomToByteArray takes a stream, so the stylesheet is opened again here and
        // closed after the transform.
        InputStream stylesheetIn = new FileInputStream(stylesheet);
        byte[] bytes = new AmsXml().transformDomToByteArray(stylesheetIn, dom);
        stylesheetIn.close();
        // The name and content type serve here only as labels read back in the printout.
        ByteArrayDataSource dataSource = new ByteArrayDataSource(bytes, "1002.xml", "text/xml");
        System.out.println("DOM transformed into " + dataSource.getName() + " (" + dataSource.getContentType() + "):\n"
                + IOUtils.toString(dataSource.getInputStream(), "UTF-8"));
    }
}
