/*
 * Checks how ScreenArgUtils picks a language for the user named by the ec.user system property.
 * The user's own value comes first, then the system value in force, and GB when neither exists. It
 * also checks that texts and code texts are translated into that language. Each test sets ec.user,
 * and restoreUser puts back the value captured in the field, so other test classes keep their
 * user.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.util.sql.TestRows;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenArgUtilsLanguageTest {
    /**
     * Read when JUnit creates the instance for each test, which is before the test body changes
     * the property.
     */
    private final String user = System.getProperty("ec.user");

    @BeforeClass
    public static void rows() throws Exception {
        TestRows.exec("INSERT INTO EC_USER VALUES ('testlang', 'TESTLANG', NULL)",
                "INSERT INTO EC_USER VALUES ('testlang_sys', 'TESTLANG_SYS', NULL)",
                "INSERT INTO EC_CUSTOMISE_USER_VALUE VALUES ('/com/ec/eccore/locale/country', 'TESTLANG', 'NO')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'Test well {0} of {1}', 'Test brønn {0} av {1}')",
                "INSERT INTO EC_TRANSLATION VALUES ('SE', 'Test well {0} of {1}', 'Test brunn {0} av {1}')",
                "INSERT INTO PROSTY_CODES (CODE_TYPE, CODE, CODE_TEXT) VALUES ('TEST_TYPE', 'OP', 'Test shut in')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'Test shut in', 'Test stengt')");
    }

    @After
    public void restoreUser() {
        TestRows.restoreUser(user);
    }

    /** The user's own value over the system value in force (a global row, removed afterwards); GB when neither. */
    @Test
    public void languageIsTheUsersValueElseTheSystemValueElseGb() throws Exception {
        System.setProperty("ec.user", "testlang_sys");
        assertEquals("GB", ScreenArgUtils.getLanguage());
        // Yesterday's SE row is in force and tomorrow's DK row is not yet, so SE is expected.
        TestRows.exec("INSERT INTO EC_CUSTOMISE_VALUE VALUES ('/com/ec/eccore/locale/country', CURRENT_DATE - 1, 'SE')",
                "INSERT INTO EC_CUSTOMISE_VALUE VALUES ('/com/ec/eccore/locale/country', CURRENT_DATE + 1, 'DK')");
        try {
            // testlang_sys has no value of its own, so the system value applies.
            assertEquals("SE", ScreenArgUtils.getLanguage());
            // The translation is looked up first, then {0} and {1} are filled with 3 and 7.
            assertEquals("Test brunn 3 av 7", ScreenArgUtils.getTextObject("Test well {0} of {1}", "3", "7"));
            System.setProperty("ec.user", "testlang");
            // testlang's own NO value wins over the system SE value.
            assertEquals("NO", ScreenArgUtils.getLanguage());
        } finally {
            // Removes both global rows even when an assertion fails, so that later tests see no
            // system language.
            TestRows.exec("DELETE FROM EC_CUSTOMISE_VALUE WHERE PROPERTY_PATH = '/com/ec/eccore/locale/country' AND PROPERTY_VALUE IN ('SE', 'DK')");
        }
    }

    /** Texts in the user's language; empty parameters are dropped, so later ones move forward. */
    @Test
    public void textsAndCodeTextsAreTranslated() {
        System.setProperty("ec.user", "testlang");
        // null and "" are dropped, so "3" fills {0} and "7" fills {1}.
        assertEquals("Test brønn 3 av 7", ScreenArgUtils.getTextObject("Test well {0} of {1}", null, "3", "", "7"));
        // A text with no translation row keeps its source wording, with its parameters still
        // filled.
        assertEquals("Test unknown 3", ScreenArgUtils.getTextObject("Test unknown {0}", "3"));
        assertEquals("Test stengt", ScreenArgUtils.getECCodeText("TEST_TYPE", "OP"));
        assertEquals("Test shut in", ScreenArgUtils.getECCodeText("TEST_TYPE", "OP", false));
    }
}
