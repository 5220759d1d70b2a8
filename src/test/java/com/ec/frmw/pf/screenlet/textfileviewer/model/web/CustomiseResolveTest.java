package com.ec.frmw.pf.screenlet.textfileviewer.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ec.eccore.util.sql.TestRows;
import org.junit.Test;

public class CustomiseResolveTest {

    /** The value whose from-date is the latest not after today (today's included); an unknown key gives null. */
    @Test
    public void resolvesTheValueInForceToday() throws Exception {
        TestRows.exec("INSERT INTO EC_CUSTOMISE_VALUE VALUES ('/test/resolve/key', CURRENT_DATE + 1, 'tomorrow')",
                "INSERT INTO EC_CUSTOMISE_VALUE VALUES ('/test/resolve/key', DATE '2000-01-01', 'old')",
                "INSERT INTO EC_CUSTOMISE_VALUE VALUES ('/test/resolve/key', CURRENT_DATE, 'today')");
        assertEquals("today", new CustomiseResolve().getKey("/test/resolve/key"));
        assertNull(new CustomiseResolve().getKey("/test/resolve/none"));
    }
}
