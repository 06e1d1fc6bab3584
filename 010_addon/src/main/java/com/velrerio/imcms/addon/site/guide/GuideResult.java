package com.velrerio.imcms.addon.site.guide;

/**
 * This class is used by a guide object to build a form group of GuideType RESULT
 */
public class GuideResult {

    /**
     * These fields have no constructor or accessors, so only code in this package can set or read
     * them.
     */
    int metaId;
    String text; // text to show

}
