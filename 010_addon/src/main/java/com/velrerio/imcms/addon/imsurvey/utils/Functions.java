/*
 * Static helpers for page code: a collection membership test, and a parser that turns a field
 * custom id shaped like user_<digits>_<name> into a user id and an upper-cased field name,
 * published as page-context attributes.
 */
package com.velrerio.imcms.addon.imsurvey.utils;

import com.velrerio.imcms.addon.imsurvey.oneflow.Field;

import java.util.Collection;

import javax.servlet.jsp.PageContext;

import static com.velrerio.imcms.addon.imsurvey.utils.OneflowFields.REGEX_USER_DIVIDER;
import static com.velrerio.imcms.addon.imsurvey.utils.OneflowFields.REGEX_USER_FIELD;

public class Functions {

    public static boolean contains(Collection collection, Object object) {
        return collection.contains(object);
    }

    /**
     * Reads the "assignedField" attribute; for "user_12_email" splitting on "user_" gives ["",
     * "12_email"], so userId becomes "12" and userFieldName "EMAIL". The whole-string match
     * guarantees an underscore after the digits. "userField" is written on every call, while
     * "userId" and "userFieldName" are written only on a match and otherwise keep any earlier
     * value.
     */
    public static void getUserIdAndFields(PageContext context) {
        Field field = (Field) context.getAttribute("assignedField");
        boolean userField = false;
        if (field.getCustomId().matches(REGEX_USER_FIELD)) {
            String[] splittedData = field.getCustomId().split(REGEX_USER_DIVIDER);
            int indexOfUnderscore = splittedData[1].indexOf('_');
            String userId = splittedData[1].substring(0, indexOfUnderscore);
            String fieldName = splittedData[1].substring(indexOfUnderscore + 1);
            userField = true;
            context.setAttribute("userId", userId);
            context.setAttribute("userFieldName", fieldName.toUpperCase());
        }
        context.setAttribute("userField", userField);
    }

}
