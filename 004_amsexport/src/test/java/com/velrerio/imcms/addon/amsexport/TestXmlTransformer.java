/*
 * Runs the file transformation on sample paths relative to the working directory and passes if
 * nothing throws; the output is not checked.
 */
package com.velrerio.imcms.addon.amsexport;

import java.io.File;

import junit.framework.TestCase;

public class TestXmlTransformer extends TestCase
{
    public void testTransformFile() throws Exception
    {
        XmlTransformer xmlTransformer = new XmlTransformer();
        xmlTransformer.transformFile(new File("data/1001.xml"), new File("src/webapp/WEB-INF/amsexport/ams_transform.xsl"), new File("data/result.xml"));
    }
}
