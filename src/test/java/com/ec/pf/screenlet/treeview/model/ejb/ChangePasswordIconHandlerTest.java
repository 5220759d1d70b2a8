package com.ec.pf.screenlet.treeview.model.ejb;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.util.sql.TestRows;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

public class ChangePasswordIconHandlerTest {
    static final AttributeHelper HELPER = new AttributeHelper();

    static String icons(String user, String attributes) {
        String saved = System.getProperty("ec.user");
        System.setProperty("ec.user", user);
        try {
            Map map = new ChangePasswordIconHandler().updateAttributeList(HELPER.parseAttributeList(attributes));
            return HELPER.encodeAttributeList(new TreeMap(map));
        } finally {
            TestRows.restoreUser(saved);
        }
    }

    /** Under five days to expiry WEB_ICON takes HANDLER_ICON; five days or an unknown user leave it. */
    @Test
    public void swapsTheIconShortlyBeforeThePasswordExpires() throws Exception {
        TestRows.exec("INSERT INTO EC_USER VALUES ('testpw4', 'TESTPW4', CURRENT_DATE + 4)",
                "INSERT INTO EC_USER VALUES ('testpw5', 'TESTPW5', CURRENT_DATE + 5)");
        String attributes = "WEB_ICON=key.gif;HANDLER_ICON=key_red.gif";
        assertEquals("HANDLER_ICON=key_red.gif;WEB_ICON=key_red.gif", icons("testpw4", attributes));
        assertEquals("HANDLER_ICON=key_red.gif;WEB_ICON=key.gif", icons("testpw5", attributes));
        assertEquals("HANDLER_ICON=key_red.gif;WEB_ICON=key.gif", icons("testpw-none", attributes));
    }

    /** Pairs split at the first '=', trimmed; tokens without a key are skipped, a repeated key keeps its last value. */
    @Test
    public void parsesAndEncodesAttributeLists() {
        assertEquals("a=b=c;d=2", HELPER.encodeAttributeList(new TreeMap(HELPER.parseAttributeList(" a = b=c ;junk;=x;d=1;d=2;"))));
        assertEquals("", HELPER.encodeAttributeList(HELPER.parseAttributeList("")));
    }
}
