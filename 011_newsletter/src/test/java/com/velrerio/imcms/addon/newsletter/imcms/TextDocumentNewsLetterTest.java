/*
 * Expects getRecipientLists to read text as blocks split by runs of blank lines. The first line of
 * a block names a list, and the rest holds addresses separated by spaces. A block without
 * addresses, such as "empty", is dropped. Names come out in sorted order even though b precedes a,
 * and empty text gives no lists.
 */
package com.velrerio.imcms.addon.newsletter.imcms;

import com.velrerio.imcms.addon.newsletter.AddressList;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class TextDocumentNewsLetterTest {

    @Test
    public void recipientListsAreNamedBlocksOfAddressesAndListsWithoutAddressesAreLeftOut() {
        Map<String, AddressList> lists = TextDocumentNewsLetter.getRecipientLists("b\nx@example.org y@example.org\n\nempty\n\n\n\na\nz@example.org\n\n");
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(lists.keySet().toArray()));
        assertEquals(Arrays.asList("x@example.org", "y@example.org"), lists.get("b").getAddresses());
        assertEquals("a", lists.get("a").getName());
        assertEquals(0, TextDocumentNewsLetter.getRecipientLists("").size());
    }
}
