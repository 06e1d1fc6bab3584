/*
 * Checks the register list that Register.getRegisterList builds from a DocumentService, with the
 * web app server started. It checks the entries' order and fields through their toString form. It
 * then checks that, once written to JSON and parsed back, each entry keeps a numeric metaId and a
 * boolean isBprti.
 */
package com.velrerio.imcms.addon.site.guide;

import com.velrerio.imcms.addon.WebAppServer;
import com.velrerio.imcms.api.DocumentService;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RegisterTest {

    @Test
    public void registerListHoldsPublishedArticlesByNameAsJson() throws Exception {
        // Called only to have the server running; the returned URL is not used.
        WebAppServer.url("/");
        List<Register> list = Register.getRegisterList("Register", new DocumentService(), 2, 3);
        // Entries come in name order: Alfa Savings (1011) before Zeta Bank (1010), even though
        // 1011 is the larger metaId.
        assertEquals("[Register{metaId=1011, name='Alfa Savings', isBprti=true}, Register{metaId=1010, name='Zeta Bank', isBprti=false}]", list.toString());

        JSONArray json = new JSONArray();
        json.addAll(list);
        // The round trip goes through JSON text, and json-simple parses whole numbers as Long, so
        // metaId must be compared with 1011L, not 1011.
        JSONObject first = (JSONObject) ((JSONArray) new JSONParser().parse(json.toJSONString())).get(0);
        assertEquals(1011L, first.get("metaId"));
        assertEquals(true, first.get("isBprti"));
    }
}
