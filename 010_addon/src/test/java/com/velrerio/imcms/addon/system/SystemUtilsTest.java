/*
 * Expects getIntRequestParameter to return 42 for "42", and the default 7 for a missing parameter,
 * a negative number, text, or a number too large for an int.
 */
package com.velrerio.imcms.addon.system;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.junit.Assert.assertEquals;

public class SystemUtilsTest {

    @Test
    public void intParameterFallsBackOnMissingSignedOrOverflowingValues() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("n", "42");
        request.setParameter("negative", "-1");
        request.setParameter("text", "abc");
        // 99999999999 is more than Integer.MAX_VALUE, 2147483647.
        request.setParameter("huge", "99999999999");
        assertEquals(42, SystemUtils.getIntRequestParameter("n", 7, request));
        for (String name : new String[] {"missing", "negative", "text", "huge"}) {
            assertEquals(name, 7, SystemUtils.getIntRequestParameter(name, 7, request));
        }
    }
}
