/*
 * Tests that NumberFormatEmitter and ECNumberFormat take their decimal and grouping separators
 * from customise rows in force today. The rows are inserted for the test and removed afterwards
 * because they are global.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.util.sql.TestRows;
import org.junit.Test;

public class NumberFormatLocaleTest {

    /** The separators in force today come from the two locale properties (rows removed afterwards: they are global). */
    @Test
    public void formatsWithTheSeparatorsOfTheLocaleProperties() throws Exception {
        String path = "/com/ec/pf/screenlet/common/locale/";
        // The grouping row dated tomorrow is not yet in force, so '.' is expected for grouping.
        // The decimal value is ', ', yet the expected outputs show only the comma.
        TestRows.exec("INSERT INTO EC_CUSTOMISE_VALUE VALUES ('" + path + "decimalseparator', CURRENT_DATE, ', ')",
                "INSERT INTO EC_CUSTOMISE_VALUE VALUES ('" + path + "groupingseparator', CURRENT_DATE, '.')",
                "INSERT INTO EC_CUSTOMISE_VALUE VALUES ('" + path + "groupingseparator', CURRENT_DATE + 1, ' ')");
        try {
            assertEquals("1.234,57", new NumberFormatEmitter().formatFloat("###,##0.00", 1234.567));
            // With a null pattern the number keeps three decimals here: 1234567.891 becomes
            // 1.234.567,891.
            assertEquals("1.234.567,891", new ECNumberFormat(null).format(1234567.891));
            // formatIt takes the number as text.
            assertEquals("-0,5", new ECNumberFormat("#,##0.###").formatIt("-0.5"));
        } finally {
            // Deletes every row under the path dated today or later, including tomorrow's row.
            TestRows.exec("DELETE FROM EC_CUSTOMISE_VALUE WHERE PROPERTY_PATH LIKE '" + path + "%' AND FROM_DATE >= CURRENT_DATE");
        }
    }
}
