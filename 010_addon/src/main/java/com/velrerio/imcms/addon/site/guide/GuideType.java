/*
 * Five kinds of form group; GuideFormGroup stores one in its type field.
 */
package com.velrerio.imcms.addon.site.guide;

public enum GuideType {

    RADIO,
    REGISTER,
    SLIDE_RADIO,
    RESULT,
    INFO
}
