package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.util.sql.TestRows;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenArgUtilsLanguageTest {
    private final String user = System.getProperty("ec.user");

    @BeforeClass
    public static void rows() throws Exception {
        TestRows.exec("INSERT INTO EC_USER VALUES ('i4lang', 'I4LANG', NULL)",
                "INSERT INTO EC_USER VALUES ('i4lang_sys', 'I4LANG_SYS', NULL)",
                "INSERT INTO EC_CUSTOMISE_USER_VALUE VALUES ('/com/ec/eccore/locale/country', 'I4LANG', 'NO')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'I4 well {0} of {1}', 'I4 brønn {0} av {1}')",
                "INSERT INTO EC_TRANSLATION VALUES ('SE', 'I4 well {0} of {1}', 'I4 brunn {0} av {1}')",
                "INSERT INTO PROSTY_CODES (CODE_TYPE, CODE, CODE_TEXT) VALUES ('I4_TYPE', 'OP', 'I4 shut in')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'I4 shut in', 'I4 stengt')");
    }

    @After
    public void restoreUser() {
        TestRows.restoreUser(user);
    }

    /** The user's own value over the system value in force (a global row, removed afterwards); GB when neither. */
    @Test
    public void languageIsTheUsersValueElseTheSystemValueElseGb() throws Exception {
        System.setProperty("ec.user", "i4lang_sys");
        assertEquals("GB", ScreenArgUtils.getLanguage());
        TestRows.exec("INSERT INTO EC_CUSTOMISE_VALUE VALUES ('/com/ec/eccore/locale/country', CURRENT_DATE - 1, 'SE')",
                "INSERT INTO EC_CUSTOMISE_VALUE VALUES ('/com/ec/eccore/locale/country', CURRENT_DATE + 1, 'DK')");
        try {
            assertEquals("SE", ScreenArgUtils.getLanguage());
            assertEquals("I4 brunn 3 av 7", ScreenArgUtils.getTextObject("I4 well {0} of {1}", "3", "7"));
            System.setProperty("ec.user", "i4lang");
            assertEquals("NO", ScreenArgUtils.getLanguage());
        } finally {
            TestRows.exec("DELETE FROM EC_CUSTOMISE_VALUE WHERE PROPERTY_PATH = '/com/ec/eccore/locale/country' AND PROPERTY_VALUE IN ('SE', 'DK')");
        }
    }

    /** Texts in the user's language; empty parameters are dropped, so later ones move forward. */
    @Test
    public void textsAndCodeTextsAreTranslated() {
        System.setProperty("ec.user", "i4lang");
        assertEquals("I4 brønn 3 av 7", ScreenArgUtils.getTextObject("I4 well {0} of {1}", null, "3", "", "7"));
        assertEquals("I4 unknown 3", ScreenArgUtils.getTextObject("I4 unknown {0}", "3"));
        assertEquals("I4 stengt", ScreenArgUtils.getECCodeText("I4_TYPE", "OP"));
        assertEquals("I4 shut in", ScreenArgUtils.getECCodeText("I4_TYPE", "OP", false));
    }
}
