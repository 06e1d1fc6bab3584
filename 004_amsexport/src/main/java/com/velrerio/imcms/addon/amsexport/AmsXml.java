/*
 * Runs an XSLT stylesheet read from a stream over an in-memory DOM and returns the output as
 * bytes, with no file involved.
 */
package com.velrerio.imcms.addon.amsexport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class AmsXml
{
    public byte[] transformDomToByteArray(InputStream stylesheetIn, Document sourceDom)
            throws TransformerException
    {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // The stylesheet is compiled again on every call; nothing is cached between calls.
        Transformer transformer = transformerFactory.newTransformer(new StreamSource(stylesheetIn));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bytes use whatever encoding the stylesheet's output settings select.
        transformer.transform(new DOMSource(sourceDom), new StreamResult(out));
        return out.toByteArray();
    }
}
