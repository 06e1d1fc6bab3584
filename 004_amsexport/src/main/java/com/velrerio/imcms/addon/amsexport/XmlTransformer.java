/*
 * Applies an XSLT stylesheet file to an XML file and writes the result to a third file; the
 * transformer reads and writes all three files itself.
 */
package com.velrerio.imcms.addon.amsexport;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

public class XmlTransformer
{
    public void transformFile(File xmlFile, File stylesheetFile, File resultFile)
            throws ParserConfigurationException, IOException, SAXException,
            TransformerException
    {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // If the stylesheet cannot be compiled, this throws a TransformerConfigurationException,
        // which is a subclass of TransformerException.
        Transformer transformer = transformerFactory.newTransformer(new StreamSource(stylesheetFile));
        transformer.transform(new StreamSource(xmlFile), new StreamResult(resultFile));
    }
}
