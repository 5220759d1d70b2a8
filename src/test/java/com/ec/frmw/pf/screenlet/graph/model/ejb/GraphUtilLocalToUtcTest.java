/*
 * Checks that GraphUtil.convertLocalToUTC turns a local time of the zone named by the ec.timezone
 * system property into UTC, and that it keeps working when called from several threads at once.
 * The first test sets the zone to Europe/Oslo and puts the earlier value back in finally, because
 * the property is process-wide and would otherwise leak into later tests.
 */
package com.ec.frmw.pf.screenlet.graph.model.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ec.eccore.util.date.DateHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;

public class GraphUtilLocalToUtcTest {

    @Test
    public void localTimeOfTheDatabaseZoneToUtc() {
        // Saved so that finally can restore it, or clear it if it was unset.
        String zone = System.getProperty("ec.timezone");
        System.setProperty("ec.timezone", "Europe/Oslo");
        try {
            // July is summer time in Oslo, UTC+2, so 12:00 local is 10:00 UTC; the January case
            // below, at UTC+1, gives 11:00.
            assertEquals("2024-07-01T10:00:00", DateHelper.toIsoDate(GraphUtil.convertLocalToUTC("2024-07-01T12:00:00", false)));
            assertEquals("2024-01-15T11:00:00", DateHelper.toIsoDate(GraphUtil.convertLocalToUTC("2024-01-15T12:00:00", true)));
            // 02:30 comes twice when summer time ends; the flag picks summer (UTC+2) or winter time (UTC+1)
            assertEquals("2024-10-27T00:30:00", DateHelper.toIsoDate(GraphUtil.convertLocalToUTC("2024-10-27T02:30:00", true)));
            assertEquals("2024-10-27T01:30:00", DateHelper.toIsoDate(GraphUtil.convertLocalToUTC("2024-10-27T02:30:00", false)));
            // Text that is not in the ISO form gives null, not an exception.
            assertNull(GraphUtil.convertLocalToUTC("27.10.2024", false));
        } finally {
            if (zone == null) {
                System.clearProperty("ec.timezone");
            } else {
                System.setProperty("ec.timezone", zone);
            }
        }
    }

    @Test
    public void concurrentConversionsEachUseTheirOwnConnection() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Date>> dates = new ArrayList<Future<Date>>();
            // 400 calls on 4 threads make conversions overlap; date.get() rethrows any exception
            // from a call, so a failure fails the test.
            for (int i = 0; i < 400; i++) {
                dates.add(pool.submit(() -> GraphUtil.convertLocalToUTC("2024-07-01T12:00:00", false)));
            }
            for (Future<Date> date : dates) {
                assertNotNull(date.get());
            }
        } finally {
            pool.shutdown();
        }
    }
}
