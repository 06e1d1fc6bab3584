/*
 * Expects UserFields.valueOf(int) to map positions to constants, SELF at 0 and PHONE_NUMBER at 5,
 * and to give null at 6.
 */
package com.velrerio.imcms.addon.imsurvey.oneflow;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UserFieldsTest {

    @Test
    public void intLookupGivesTheFieldAtThatPosition() {
        assertEquals(UserFields.SELF, UserFields.valueOf(0));
        assertEquals(UserFields.PHONE_NUMBER, UserFields.valueOf(5));
        assertNull(UserFields.valueOf(6));
    }
}
