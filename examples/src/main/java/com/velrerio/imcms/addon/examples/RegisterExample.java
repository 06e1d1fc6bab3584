package com.velrerio.imcms.addon.examples;

import com.velrerio.imcms.addon.site.guide.Register;
import com.velrerio.imcms.api.DocumentService;
import org.json.simple.JSONArray;
import velrerio.server.Imcms;

import java.io.File;

/**
 * Starts the CMS stand-in on the web application's seed data and prints, as JSON, the register of
 * the category type "Register" (names from text field 1, or 2 where set; text field 3 tells bprti).
 */
public class RegisterExample {

    public static void main(String[] args) {
        Imcms.start(new File(args.length > 0 ? args[0] : "webapp/src/main/webapp"));
        JSONArray list = new JSONArray();
        list.addAll(Register.getRegisterList("Register", new DocumentService(), 2, 3));
        System.out.println(list.toJSONString());
    }
}
