/*
 * Checks TrendingDataModel, which turns a settings object into a document of one class's rows for
 * a trend. The settings name the class, the date range, the key columns and values, and the chosen
 * columns. rows creates three test tables with their DAO_CLASS_ATTRIBUTE metadata and one unit
 * conversion. run builds the settings document, initialises the model under a view id and parses
 * its XML, and values joins the texts of the nodes an XPath selects. The tests cover the date
 * window, unit conversion, presentation columns taking a key's place, the graph-window view and
 * the errors for queries that cannot be built or converted.
 */
package com.ec.pf.statusarea.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.sql.TestRows;
import com.ec.eccore.view.web.ViewEventException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrendingDataModelTest {

    @BeforeClass
    public static void rows() throws Exception {
        // Shared INSERT prefix for the column metadata rows.
        String meta = "INSERT INTO DAO_CLASS_ATTRIBUTE (CLASS_NAME, ATTRIBUTE_NAME, DATA_TYPE, IS_KEY, SORT_ORDER, DATA_UNIT, VIEW_UNIT) VALUES ";
        // O1's rows straddle both ends of the range: 23:00 on the day before the from-date,
        // midnight on the from-date, 23:00 on the to-date and midnight on the day after. O2's row
        // has another key.
        TestRows.exec("CREATE TABLE TEST_TREND (OBJ_ID VARCHAR2(8), OBJ_POPUP VARCHAR2(20), DAYTIME DATE, RATE NUMBER, OTHER NUMBER)",
                "INSERT INTO TEST_TREND VALUES ('O1', 'One', TIMESTAMP '2024-02-08 23:00:00', 1, 0),"
                        + " ('O1', 'One', TIMESTAMP '2024-02-09 00:00:00', 10, 0), ('O1', 'One', TIMESTAMP '2024-03-10 23:00:00', 20, 0),"
                        + " ('O1', 'One', TIMESTAMP '2024-03-11 00:00:00', 30, 0), ('O2', 'Two', TIMESTAMP '2024-03-01 00:00:00', 40, 0)",
                "CREATE TABLE TEST_KEYS (A_ID INT, B_ID INT, C_ID INT, D_ID INT, DAYTIME DATE, V NUMBER,"
                        + " A_ID_POPUP INT, B_POPUP INT, C_CODE INT, A_POPUP INT, A_CODE INT, B_CODE INT)",
                "CREATE TABLE TEST_NOCONV (K_ID VARCHAR2(8), DAYTIME DATE, V NUMBER)",
                "INSERT INTO EC_UNIT_CONVERSION VALUES ('TEST_SM3', 'TEST_BBL', 6.2898, 0)",
                meta + "('TEST_TREND', 'OBJ_ID', 'STRING', 'Y', 1, NULL, NULL), ('TEST_TREND', 'DAYTIME', 'DATE', 'Y', 2, NULL, NULL),"
                        + " ('TEST_TREND', 'RATE', 'NUMBER', 'N', 3, 'TEST_SM3', 'TEST_BBL'), ('TEST_TREND', 'OTHER', 'NUMBER', 'N', 4, NULL, NULL),"
                        + " ('TEST_TREND', 'OBJ_POPUP', 'STRING', 'N', 5, NULL, NULL)");
        // Each entry is a column name and its IS_KEY flag. Four id keys plus DAYTIME, then the
        // popup and code columns for the keys.
        String[] keys = {"A_ID:Y", "B_ID:Y", "C_ID:Y", "D_ID:Y", "DAYTIME:Y", "V:N", "A_ID_POPUP:N", "B_POPUP:N", "C_CODE:N", "A_POPUP:N", "A_CODE:N", "B_CODE:N"};
        for (int i = 0; i < keys.length; i++) {
            String[] k = keys[i].split(":");
            // The sort order i + 1 follows the array, DAYTIME is typed DATE and every other column
            // NUMBER.
            TestRows.exec(meta + "('TEST_KEYS', '" + k[0] + "', '" + (k[0].equals("DAYTIME") ? "DATE" : "NUMBER") + "', '" + k[1] + "', " + (i + 1) + ", NULL, NULL)");
        }
        // The view unit TEST_NONE has no conversion row from TEST_SM3.
        TestRows.exec(meta + "('TEST_NOCONV', 'K_ID', 'STRING', 'Y', 1, NULL, NULL), ('TEST_NOCONV', 'DAYTIME', 'DATE', 'Y', 2, NULL, NULL),"
                + " ('TEST_NOCONV', 'V', 'NUMBER', 'N', 3, 'TEST_SM3', 'TEST_NONE')");
    }

    /** The request document as TrendingFormModel makes it; extra holds the chosen columns as name=value. */
    private static Document run(String viewId, String cls, String columns, String values, String... extra) throws Exception {
        // The settings travel as properties of one SETTINGS object.
        StringBuilder xml = new StringBuilder("<data><class name='SETTINGS'/><object name='SETTINGS'>");
        // Defaults for every test. REPORTCOLUMNS and DATERANGECOLUMN are empty unless extra gives
        // them.
        String[] pairs = {"FROMDATE=2024-02-09T00:00:00", "TODATE=2024-03-10T00:00:00", "COMP_CLASS=" + cls,
            "DATE_COLUMN=DAYTIME", "REPORTCOLUMNS=", "DATERANGECOLUMN=", "COLUMNS=" + columns, "VALUES=" + values};
        List<String> all = new ArrayList<String>(List.of(pairs));
        // Extra entries are appended after the defaults, so an extra REPORTCOLUMNS is written as a
        // second property of that name.
        all.addAll(List.of(extra));
        for (String p : all) {
            // A limit of 2 keeps any later '=' in the value, and REPORTCOLUMNS= yields an empty
            // value rather than a missing one.
            String[] nv = p.split("=", 2);
            xml.append("<property name='").append(nv[0]).append("' datavalue='").append(nv[1]).append("'/>");
        }
        TrendingDataModel model = new TrendingDataModel();
        // The settings document is the event's document, with an empty parameter map.
        model.init(new ViewEventImpl(viewId, DocumentHelper.parseText(xml + "</object></data>"), new HashMap<String, String>()));
        return DocumentHelper.parseText(model.toXml());
    }

    private static String values(Document doc, String xpath) {
        List<String> out = new ArrayList<String>();
        for (Object n : doc.selectNodes(xpath)) {
            out.add(((Node) n).getText());
        }
        return String.join(",", out);
    }

    @Test
    public void trendsTheChosenColumnOfTheKeyWithinTheDateRange() throws Exception {
        // RATE is chosen and OTHER is not.
        Document doc = run("trend", "TEST_TREND", "OBJ_ID", "O1", "RATE=Y", "OTHER=N", "REPORTCOLUMNS=RATE");
        // the key's presentation column takes the key's place; the raw key stays in the rows only
        assertEquals("OBJ_POPUP,DAYTIME,RATE", values(doc, "/data/class/property/@name"));
        assertEquals("OBJ_POPUP", values(doc, "/data/class/property[@graphtitle='true']/@name"));
        // Only DAYTIME and RATE are marked visible; OBJ_POPUP is the graph title.
        assertEquals("DAYTIME,RATE", values(doc, "/data/class/property[@viewhidden='false']/@name"));
        // from-date inclusive, to-date's whole day included, the next day not
        assertEquals("2024-02-09T00:00:00,2024-03-10T23:00:00", values(doc, "/data/object/property[@name='DAYTIME']/@datavalue"));
        // The values are converted from TEST_SM3 to TEST_BBL: 10 × 6.2898 = 62.898 and 20 × 6.2898
        // = 125.796.
        assertEquals("62.898,125.796", values(doc, "/data/object/property[@name='RATE']/@datavalue"));

        // a graph window gets the values as stored, no visibility marks
        doc = run("/xhtml/pages/graphWindow/graph1", "TEST_TREND", "OBJ_ID", "O1", "RATE=Y");
        // The values are the stored 10 and 20 for the same two rows.
        assertEquals("10,20", values(doc, "/data/object/property[@name='RATE']/@datavalue"));
        assertEquals("", values(doc, "/data/class/property/@viewhidden"));
    }

    @Test
    public void putsEachKeysPresentationColumnInItsPlace() throws Exception {
        // A_ID: A_ID_POPUP before A_POPUP and A_CODE; B_ID: B_POPUP before B_CODE; C_ID: C_CODE; D_ID: none
        Document doc = run("trend", "TEST_KEYS", "D_ID", "7", "V=true");
        // Each key is replaced by its presentation column in the order shown above, while D_ID has
        // none and stays.
        assertEquals("A_ID_POPUP,B_POPUP,C_CODE,D_ID,DAYTIME,V", values(doc, "/data/class/property/@name"));
        assertEquals("D_ID", values(doc, "/data/class/property[@graphtitle='true']/@name"));
    }

    @Test
    public void refusesWhatItCannotQueryOrConvert() throws Exception {
        // An empty key value.
        expectError("No primary key values", "TEST_TREND", "OBJ_ID", "", "RATE=Y");
        // No column is marked Y.
        expectError("No columns selected", "TEST_TREND", "OBJ_ID", "O1", "RATE=N");
        expectError("Unknown class TEST_MISSING", "TEST_MISSING", "OBJ_ID", "O1", "RATE=Y");
        // The class has no conversion for its view unit.
        expectError("Unit conversion error.", "TEST_NOCONV", "K_ID", "k", "V=Y");
    }

    /**
     * The message need only be contained in the ViewEventException message; any other exception
     * fails the test.
     */
    private static void expectError(String message, String cls, String columns, String values, String chosen) throws Exception {
        try {
            run("trend", cls, columns, values, chosen);
            fail("no error for " + cls + " " + values + " " + chosen);
        } catch (ViewEventException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
