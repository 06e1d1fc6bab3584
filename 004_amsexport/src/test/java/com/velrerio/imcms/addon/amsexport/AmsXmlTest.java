package com.velrerio.imcms.addon.amsexport;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.w3c.dom.Document;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AmsXmlTest {

    @Test
    public void transformsDomIntoBytesThatADataSourceServesAgainAndAgain() throws Exception {
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("data/1001.xml"));
        FileInputStream stylesheet = new FileInputStream("src/webapp/WEB-INF/amsexport/ams_transform.xsl");
        byte[] bytes = new AmsXml().transformDomToByteArray(stylesheet, dom);
        stylesheet.close();
        ByteArrayDataSource dataSource = new ByteArrayDataSource(bytes, "1001.xml", "text/xml");
        String export = IOUtils.toString(dataSource.getInputStream(), "UTF-8");
        assertTrue(export, export.contains("<entry id=\"1001\">") && export.contains("<title>Systems developer</title>"));
        assertEquals(export, IOUtils.toString(dataSource.getInputStream(), "UTF-8"));
    }
}
