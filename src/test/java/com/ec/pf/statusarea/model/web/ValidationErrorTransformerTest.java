/*
 * Checks that ValidationErrorTransformer replaces the LOG_MESSAGE values of a /data document with
 * their EC_TRANSLATION text for the user's language.
 */
package com.ec.pf.statusarea.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.sql.TestRows;
import java.util.HashMap;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

public class ValidationErrorTransformerTest {

    @BeforeClass
    public static void rows() throws Exception {
        // The same source text has a GB and a NO translation, so the result shows which language
        // was picked.
        TestRows.exec("INSERT INTO EC_TRANSLATION VALUES ('GB', 'Test value {0} too high', 'Test value {0} is too high')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'Test value {0} too high', 'Test verdi {0} for høy')");
    }

    /** Without a signed-in user the language is GB; unknown, empty and other properties stay as they are. */
    @Test
    public void translatesLogMessages() throws Exception {
        // Four properties: a known message, an unknown one, an empty one and a TEXT property
        // holding the known message.
        String xml = "<data><object><property name=\"LOG_MESSAGE\" datavalue=\"Test value {0} too high\"/>"
                + "<property name=\"LOG_MESSAGE\" datavalue=\"Test no such text\"/><property name=\"LOG_MESSAGE\" datavalue=\"\"/>"
                + "<property name=\"TEXT\" datavalue=\"Test value {0} too high\"/></object></data>";
        String user = System.getProperty("ec.user");
        // With ec.user cleared there is no signed-in user, which makes the transformer use GB.
        System.clearProperty("ec.user");
        try {
            // replaceFirst changes only the first LOG_MESSAGE, because it comes first in the
            // string; the TEXT property with the same text must stay as it is.
            assertEquals(xml.replaceFirst("too high", "is too high"), new ValidationErrorTransformer()
                    .transform(DocumentHelper.parseText(xml), new HashMap(), new ViewEventImpl("v", null, new HashMap<String, String>()))
                    .getRootElement().asXML());
        } finally {
            // The saved value goes to TestRows.restoreUser even when the assertion fails, so later
            // tests see the same user.
            TestRows.restoreUser(user);
        }
    }
}
