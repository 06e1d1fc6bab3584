package com.velrerio.imcms.addon.imsurvey;

/**
 * Holds a regular expression and the JavaScript alert text paired with it, stored as given.
 */
public class SimpleValidation {
    
    // regular expression to validate against
    String regExp ;

    // alert text shown by javascript
    String jsAlert ;
    
    public SimpleValidation(String regExp, String jsAlert) {
        this.regExp = regExp ;
        this.jsAlert = jsAlert ;
    }

    public String getRegExp() {
        return regExp ;
    }

    public String getJsAlert() {
        return jsAlert ;
    }

}
