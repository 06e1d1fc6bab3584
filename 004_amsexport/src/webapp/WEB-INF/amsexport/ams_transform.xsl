<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a CMS document into one export entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
    <xsl:template match="/document">
        <export>
            <entry id="{@id}">
                <title><xsl:value-of select="headline"/></title>
                <xsl:for-each select="text">
                    <description><xsl:value-of select="."/></description>
                </xsl:for-each>
            </entry>
        </export>
    </xsl:template>
</xsl:stylesheet>
