/*
 * Checks the database lookups of ScreenArgUtils against rows that rows() inserts once, before any
 * test in the class runs. The lookups cover well versions, test devices, object names, data
 * classes, units and code texts. Every lookup is a static call that only reads these rows, except
 * getNewSequenceNumber, which advances a counter for each table name. Its results therefore depend
 * on the order of calls inside its test method. Each inserted identifier starts with SAU_.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ec.eccore.util.sql.TestRows;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenArgUtilsDbTest {

    @BeforeClass
    public static void rows() throws Exception {
        // The assertions rely on this data. SAU_W1's fourth WELL_VERSION value changes from IN64
        // to MM in 2005, and it gains device SAU_TD1 then. SAU_W2 ends in 2010 and has a version
        // starting in 2015. SAU_W3 starts in 2999. SAU_TD2 is a default device from 2001 to 2004,
        // followed by a version that is not a default. SAU_TD3 is the default device of collection
        // point SAU_CP1.
        TestRows.exec("INSERT INTO WELL VALUES ('SAU_W1', DATE '2000-01-01', NULL)",
                "INSERT INTO WELL VALUES ('SAU_W2', DATE '2000-01-01', DATE '2010-01-01')",
                "INSERT INTO WELL VALUES ('SAU_W3', DATE '2999-01-01', NULL)",
                "INSERT INTO WELL_VERSION VALUES ('SAU_W1', DATE '2000-01-01', NULL, 'IN64')",
                "INSERT INTO WELL_VERSION VALUES ('SAU_W1', DATE '2005-01-01', 'SAU_TD1', 'MM')",
                "INSERT INTO WELL_VERSION VALUES ('SAU_W2', DATE '2005-01-01', NULL, 'OLD')",
                "INSERT INTO WELL_VERSION VALUES ('SAU_W2', DATE '2015-01-01', NULL, 'LATER')",
                "INSERT INTO WELL_VERSION VALUES ('SAU_W3', DATE '2999-01-01', NULL, 'FUTURE')",
                "INSERT INTO GROUPS VALUES ('SAU_W1', 'Operational', 'SAU_F1', 'FCTY_CLASS_1')",
                "INSERT INTO GROUPS VALUES ('SAU_W2', 'OPERATIONAL', 'SAU_CP1', 'COLLECTION_POINT')",
                "INSERT INTO GROUPS VALUES ('SAU_HU1', 'OPERATIONAL', 'SAU_F1', 'FCTY_CLASS_1')",
                "INSERT INTO TEST_DEVICE VALUES ('SAU_TD2')", "INSERT INTO TEST_DEVICE VALUES ('SAU_TD3')",
                "INSERT INTO TEST_DEVICE_VERSION (OBJECT_ID, DAYTIME, END_DATE, DEFAULT_FCTY_TEST_DEVICE, OP_FCTY_CLASS_1_ID,"
                        + " RESULT_CLASS_NAME, SINGLE_CLASS_NAME, SAMPLE_CLASS_NAME) VALUES ('SAU_TD2', DATE '2001-01-01',"
                        + " DATE '2004-01-01', 'Y', 'SAU_F1', 'RES_A', 'SINGLE_A', 'SAMPLE_A')",
                "INSERT INTO TEST_DEVICE_VERSION (OBJECT_ID, DAYTIME, DEFAULT_FCTY_TEST_DEVICE, OP_FCTY_CLASS_1_ID,"
                        + " RESULT_CLASS_NAME, SINGLE_CLASS_NAME, SAMPLE_CLASS_NAME) VALUES ('SAU_TD2', DATE '2004-01-01',"
                        + " 'N', 'SAU_F1', 'RES_B', 'SINGLE_B', 'SAMPLE_B')",
                "INSERT INTO TEST_DEVICE_VERSION (OBJECT_ID, DAYTIME, DEFAULT_FCTY_TEST_DEVICE, CP_COL_POINT_ID)"
                        + " VALUES ('SAU_TD3', DATE '2001-01-01', 'Y', 'SAU_CP1')",
                "INSERT INTO TEST_RESULT VALUES ('SAU_R1', 'SAU_TD3')",
                "INSERT INTO OBJECTS_VERSION VALUES ('SAU_TD2', DATE '2001-01-01', 'Separator')",
                "INSERT INTO OBJECTS_VERSION VALUES ('SAU_TD2', DATE '2004-01-01', 'Test separator')",
                "INSERT INTO MEASUREMENT_UNIT VALUES ('SAU_VOL', 'SM3', 'SAU_BBL')",
                "INSERT INTO MEASUREMENT_UNIT VALUES ('SAU_MASS', 'KG', 'SAU_T')",
                "INSERT INTO UNIT_LABEL VALUES ('SAU_BBL', 'bbl')",
                "INSERT INTO CLASS_ATTR_PRESENTATION VALUES ('SAU_WELL', 'RATE', 'SM3PERDAY')",
                "INSERT INTO PROSTY_CODES (CODE_TYPE, CODE, CODE_TEXT) VALUES ('SAU_TYPE', 'C1', 'Shut in')",
                "INSERT INTO EC_TRANSLATION VALUES ('GB', 'Shut in', 'Shut-in')");
    }

    @Test
    public void wellAttributeInForceAtDaytimeOrWithinTheWellsDates() throws Exception {
        // One second before the 2005 version starts, the 2000 version is still in force, so IN64
        // is returned. The attribute name matches in either case, as the next line shows with
        // CHOKE_UOM.
        assertEquals("IN64", ScreenArgUtils.getWellAttributeText("SAU_W1", "2004-12-31T23:59:59", "choke_uom"));
        // A version whose daytime equals the given daytime is already in force.
        assertEquals("MM", ScreenArgUtils.getWellAttributeText("SAU_W1", "2005-01-01T00:00:00", "CHOKE_UOM"));
        // no daytime: now, kept between the well's start and end date
        assertEquals("MM", ScreenArgUtils.getWellAttributeText("SAU_W1", "", "choke_uom"));
        // A null daytime acts like an empty one. "Now" is held at W2's end date of 2010-01-01, so
        // the 2005 version OLD applies rather than the 2015 version LATER.
        assertEquals("OLD", ScreenArgUtils.getWellAttributeText("SAU_W2", null, "choke_uom"));
        // W3 starts in 2999, so "now" is raised to that start date and the FUTURE version is
        // found.
        assertEquals("FUTURE", ScreenArgUtils.getWellAttributeText("SAU_W3", "", "choke_uom"));
        // getChokeUom for the class "well" gives the same value as the choke_uom attribute at that
        // daytime.
        assertEquals("MM", ScreenArgUtils.getChokeUom("SAU_W1", "2020-01-01T00:00:00", "well"));
    }

    @Test
    public void testDeviceOfResultWellHookupFacilityAndCollectionPoint() throws Exception {
        // A result id resolves through its TEST_RESULT row to that row's device.
        assertEquals("SAU_TD3", ScreenArgUtils.getTestDeviceId("SAU_R1"));
        // An empty result id gives null rather than an error.
        assertNull(ScreenArgUtils.getTestDeviceId(""));
        // the well's own device, else the default device of its operational parent
        assertEquals("SAU_TD1", ScreenArgUtils.getTestDeviceId("SAU_W1", "WELL", "2006-01-01T00:00:00"));
        // In 2003, W1's version has no device of its own. The lookup falls back to its operational
        // parent SAU_F1, and the GROUPS row spelled 'Operational' still counts. SAU_F1's default
        // device in force is TD2's 2001–2004 version.
        assertEquals("SAU_TD2", ScreenArgUtils.getTestDeviceId("SAU_W1", "WELL", "2003-01-01T00:00:00"));
        // W2's operational parent is collection point SAU_CP1, whose default device is TD3.
        assertEquals("SAU_TD3", ScreenArgUtils.getTestDeviceId("SAU_W2", "WELL", "2003-01-01T00:00:00"));
        // A well hookup resolves through its operational parent in the same way a well does.
        assertEquals("SAU_TD2", ScreenArgUtils.getTestDeviceId("SAU_HU1", "WELL_HOOKUP", "2003-01-01T00:00:00"));
        // A facility or collection point is looked up directly, with no parent step.
        assertEquals("SAU_TD2", ScreenArgUtils.getTestDeviceId("SAU_F1", "FCTY_CLASS_1", "2003-01-01T00:00:00"));
        assertEquals("SAU_TD3", ScreenArgUtils.getTestDeviceId("SAU_CP1", "COLLECTION_POINT", "2003-01-01T00:00:00"));
        // the facility's device version has ended, and the later one is not the default
        assertNull(ScreenArgUtils.getTestDeviceId("SAU_F1", "FCTY_CLASS_1", "2004-01-01T00:00:00"));
        // a well without a device or operational parent
        assertNull(ScreenArgUtils.getTestDeviceId("SAU_W3", "WELL", "2999-06-01T00:00:00"));
        // An empty object id gives null whatever the class.
        assertNull(ScreenArgUtils.getTestDeviceId("", "WELL", "2003-01-01T00:00:00"));
    }

    @Test
    public void objectNameAndDataClassesOfTestDevice() throws Exception {
        // The name in force is taken from OBJECTS_VERSION: in 2003 that is the 2001 row.
        assertEquals("Separator", ScreenArgUtils.getObjectName("SAU_TD2", "2003-01-01T00:00:00"));
        // At exactly 2004-01-01 the newer row already applies.
        assertEquals("Test separator", ScreenArgUtils.getObjectName("SAU_TD2", "2004-01-01T00:00:00"));
        assertNull(ScreenArgUtils.getObjectName("", "2004-01-01T00:00:00"));
        // In 2005, TD2's 2004 version is in force, giving RES_B.
        assertEquals("RES_B", ScreenArgUtils.getDataTestResultClass("SAU_TD2", "2005-01-01T00:00:00"));
        // With no device, getDataTestResultClass falls back to TDEV_RESULT_1 instead of null.
        assertEquals("TDEV_RESULT_1", ScreenArgUtils.getDataTestResultClass("", "2005-01-01T00:00:00"));
        assertEquals("SINGLE_A", ScreenArgUtils.getSingleTestResultClass("SAU_TD2", "2003-01-01T00:00:00"));
        // A null device falls back to TDEV_PT_0013_1.
        assertEquals("TDEV_PT_0013_1", ScreenArgUtils.getSingleTestResultClass(null, "2003-01-01T00:00:00"));
        // the sample class of the device's first version
        assertEquals("SAMPLE_A", ScreenArgUtils.getDataSampleClass("SAU_TD2"));
        // Unlike the two result-class methods above, an empty id gives null here.
        assertNull(ScreenArgUtils.getDataSampleClass(""));
        assertEquals("RES_A", ScreenArgUtils.getDataResultClass("SAU_TD2", "2003-01-01T00:00:00"));
        // getDataResultClass gives null for an empty id, whereas getDataTestResultClass gives a
        // default.
        assertNull(ScreenArgUtils.getDataResultClass("", "2003-01-01T00:00:00"));
    }

    /**
     * Counters are kept per table name. These assertions expect these names to have had no earlier
     * call in the database.
     */
    @Test
    public void sequenceNumbersRisePerTable() throws Exception {
        assertEquals("1", ScreenArgUtils.getNewSequenceNumber("SAU_TABLE_A"));
        assertEquals("2", ScreenArgUtils.getNewSequenceNumber("SAU_TABLE_A"));
        // A first call for a new table gives "1", and SAU_TABLE_A's counter is left unchanged.
        assertEquals("1", ScreenArgUtils.getNewSequenceNumber("SAU_TABLE_B"));
        assertEquals("3", ScreenArgUtils.getNewSequenceNumber("SAU_TABLE_A"));
    }

    @Test
    public void unitsLabelsAndCodeTexts() throws Exception {
        // The second MEASUREMENT_UNIT value is the data unit and the third is the view unit.
        assertEquals("SM3", ScreenArgUtils.getDataUnit("SAU_VOL"));
        assertEquals("SAU_BBL", ScreenArgUtils.getViewUnit("SAU_VOL"));
        // The label is read from UNIT_LABEL for the view unit, SAU_BBL.
        assertEquals("bbl", ScreenArgUtils.getUnitLabel("SAU_VOL"));
        // SAU_MASS's view unit SAU_T has no UNIT_LABEL row, so "none" is returned.
        assertEquals("none", ScreenArgUtils.getUnitLabel("SAU_MASS"));
        assertEquals("SM3PERDAY", ScreenArgUtils.getAttributeUOM("SAU_WELL", "RATE"));
        // An attribute with no presentation row gives "" rather than null.
        assertEquals("", ScreenArgUtils.getAttributeUOM("SAU_WELL", "NO_SUCH"));
        // Passing false returns the stored code text without translating it.
        assertEquals("Shut in", ScreenArgUtils.getECCodeText("SAU_TYPE", "C1", false));
        // The two-argument form translates the text. These assertions expect the language in force
        // to be GB, which maps "Shut in" to "Shut-in".
        assertEquals("Shut-in", ScreenArgUtils.getECCodeText("SAU_TYPE", "C1"));
        // An unknown code gives "".
        assertEquals("", ScreenArgUtils.getECCodeText("SAU_TYPE", "NO_SUCH"));
    }
}
