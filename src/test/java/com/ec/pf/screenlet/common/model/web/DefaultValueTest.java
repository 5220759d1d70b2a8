/*
 * Tests DefaultValue's lookup order: the session map first, then the customise value in force
 * today, then the fallback argument.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.sql.TestRows;
import java.util.HashMap;
import java.util.Hashtable;
import org.junit.Test;

public class DefaultValueTest {

    /** The session map first, then the customise value in force today, then the fallback. */
    @Test
    public void resolvesSessionThenCustomiseThenFallback() throws Exception {
        String path = "INSERT INTO EC_CUSTOMISE_VALUE VALUES ('/com/ec/pf/screenlet/common/defaultvalue/";
        // Of TESTDV_RATE's three rows, the latest that is not in the future is yesterday's, so 150
        // is expected. TESTDV_LATER has only a future row and falls back.
        TestRows.exec(path + "TESTDV_RATE', DATE '2000-01-01', '100')",
                path + "TESTDV_RATE', CURRENT_DATE - 1, '150')",
                path + "TESTDV_RATE', DATE '2999-01-01', '200')",
                path + "TESTDV_LATER', DATE '2999-01-01', '300')");
        ViewEventImpl event = new ViewEventImpl("v", null, new HashMap<String, String>());
        DefaultValue defaults = new DefaultValue(event);
        assertEquals("150", defaults.getDefaultValue("TESTDV_RATE", "1"));
        assertEquals("1", defaults.getDefaultValue("TESTDV_LATER", "1"));
        assertEquals("1", defaults.getDefaultValue("TESTDV_NONE", "1"));
        Hashtable session = new Hashtable();
        session.put("TESTDV_RATE", "5");
        // The session map is set after DefaultValue was created and still wins, so the session is
        // read on each call.
        event.getSession().setAttribute("SESSION_DEFAULT_VALUES", session);
        assertEquals("5", defaults.getDefaultValue("TESTDV_RATE", "1"));
        // A key missing from the session map still falls through to customise values and then to
        // the fallback.
        assertEquals("1", defaults.getDefaultValue("TESTDV_NONE", "1"));
    }
}
