/*
 * Checks ScreenDefaultValueHelper against TV_SYSTEM_ATTRIBUTE rows dated by daytime, and against
 * sub-daily frequency codes whose ALT_CODE holds minutes. Each lookup takes the row in force at a
 * daytime written as yyyy-MM-ddTHH:mm:ss. The deferment level target is derived from the text in
 * force.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.util.sql.TestRows;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenDefaultValueHelperTest {

    @BeforeClass
    public static void rows() throws Exception {
        TestRows.exec("INSERT INTO TV_SYSTEM_ATTRIBUTE VALUES ('SDV_RATE', DATE '2020-01-01', 1234.5, NULL)",
                "INSERT INTO TV_SYSTEM_ATTRIBUTE VALUES ('SDV_LEVEL', DATE '2020-01-01', NULL, 'SUB_AREA')",
                "INSERT INTO TV_SYSTEM_ATTRIBUTE VALUES ('SDV_LEVEL', DATE '2022-01-01', NULL, 'FCTY_CLASS_2')",
                "INSERT INTO TV_SYSTEM_ATTRIBUTE VALUES ('SDV_LEVEL', DATE '2024-01-01', NULL, 'AREA')",
                "INSERT INTO TV_SYSTEM_ATTRIBUTE VALUES ('SDV_SELF', DATE '2020-01-01', NULL, 'FCTY_CLASS_1')",
                "INSERT INTO TV_SYSTEM_ATTRIBUTE VALUES ('SDV_OTHER', DATE '2020-01-01', NULL, 'WELL')",
                "INSERT INTO PROSTY_CODES (CODE_TYPE, CODE, CODE_TEXT, ALT_CODE) VALUES ('METER_FREQ', 'SDV_15', '15 min', '15')",
                "INSERT INTO PROSTY_CODES (CODE_TYPE, CODE, CODE_TEXT, ALT_CODE) VALUES ('METER_FREQ', 'SDV_1H', 'Hourly', '60')",
                "INSERT INTO SUB_DAILY_FREQ VALUES ('WELL', 'SDV_W1', DATE '2020-01-01', 'SDV_1H')",
                "INSERT INTO SUB_DAILY_FREQ VALUES ('WELL', 'SDV_W1', DATE '2023-01-01', 'SDV_15')");
    }

    @Test
    public void systemAttributesAndSubDailyFrequency() throws Exception {
        // A numeric value is formatted with grouping and four decimals, so 1234.5 becomes
        // 1,234.5000.
        assertEquals("1,234.5000", ScreenDefaultValueHelper.getSystemAttributeValue("2021-01-01T00:00:00", "SDV_RATE"));
        // One second before the only row starts, the result is "".
        assertEquals("", ScreenDefaultValueHelper.getSystemAttributeValue("2019-12-31T23:59:59", "SDV_RATE"));
        // A date without a time part also gives "", so callers must pass the full daytime form.
        assertEquals("", ScreenDefaultValueHelper.getSystemAttributeValue("2021-01-01", "SDV_RATE"));
        // the text in force at the daytime
        assertEquals("SUB_AREA", ScreenDefaultValueHelper.getSystemAttributeText("2021-12-31T23:59:59", "SDV_LEVEL"));
        // At exactly 2022-01-01 the 2022 row is already in force.
        assertEquals("FCTY_CLASS_2", ScreenDefaultValueHelper.getSystemAttributeText("2022-01-01T00:00:00", "SDV_LEVEL"));
        assertEquals("", ScreenDefaultValueHelper.getSystemAttributeText("2019-01-01T00:00:00", "SDV_LEVEL"));
        // In 2024 the 2023 row, SDV_15, applies, and its ALT_CODE of 15 minutes becomes 15/60 =
        // 0.2500 of an hour.
        assertEquals("0.2500", ScreenDefaultValueHelper.getSubDailyFreq("WELL", "SDV_W1", "2024-01-01T00:00:00"));
        // In 2022 the 2020 row, SDV_1H, applies: 60/60 = 1.0000.
        assertEquals("1.0000", ScreenDefaultValueHelper.getSubDailyFreq("WELL", "SDV_W1", "2022-01-01T00:00:00"));
    }

    @Test
    public void defermentLevelTargetFromTheFirstRow() throws Exception {
        // In 2021 the text in force is SUB_AREA, which maps to "parent".
        assertEquals("parent", ScreenDefaultValueHelper.getDailyDefermentLevelTarget("2021-01-01T00:00:00", "SDV_LEVEL"));
        // FCTY_CLASS_1 maps to "self", while WELL, on the next line, maps to "parent".
        assertEquals("self", ScreenDefaultValueHelper.getDailyDefermentLevelTarget("2021-01-01T00:00:00", "SDV_SELF"));
        assertEquals("parent", ScreenDefaultValueHelper.getDailyDefermentLevelTarget("2021-01-01T00:00:00", "SDV_OTHER"));
        // With no row in force, the result is "".
        assertEquals("", ScreenDefaultValueHelper.getDailyDefermentLevelTarget("2019-01-01T00:00:00", "SDV_LEVEL"));
    }
}
