/*
 * Checks the HTML that TableTransformer writes for WELLS. It starts with a script that fills
 * myObject's buffer with each row's status, id and flags and sets the row and column counts. A
 * heading and one row per object of the master class follow. run puts one parameter map into both
 * the view event and the transformer, sets an optional ErrorObject on the event and transforms a
 * freshly parsed document. Further tests cover a missing data root, an unknown master class, an
 * empty class, a non-numeric value and the status comment written for an error.
 */
package com.ec.pf.screenlet.table.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.ErrorObject;
import com.ec.eccore.controller.event.ViewEventImpl;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class TableTransformerTest {

    /**
     * The OTHER object between the two WELL_DAY objects is not counted as a row. The second
     * WELL_DAY has status modify and a required OIL.
     */
    static final String WELLS = "<data><class name=\"WELL_DAY\">"
            + "<property name=\"CODE\" datatype=\"STRING\" viewcol=\"1\" viewlabel=\"Well\" viewlabelhead=\"Identity\" viewtype=\"label\"/>"
            + "<property name=\"DAYTIME\" datatype=\"DATE\" viewcol=\"2\" viewwidth=\"80\" viewlabel=\"Date\" viewlabelhead=\"Identity\" viewformatmask=\"yyyy-MM-dd\"/>"
            + "<property name=\"OIL\" datatype=\"NUMBER\" viewcol=\"3\" viewwidth=\"50\" viewlabel=\"Oil\" viewlabeluom=\"Sm3\" viewformatmask=\"#0.00\" sortheader=\"true\" filterurl=\"/f\"/>"
            + "<property name=\"OBJECT_ID\" datatype=\"ID\" viewcol=\"4\" viewhidden=\"true\"/>"
            + "<property name=\"ON_STREAM\" datatype=\"STRING\" viewcol=\"5\" viewtype=\"checkbox\" viewlabel=\"On\"/></class>"
            + "<object name=\"WELL_DAY\" status=\"unchanged\" key=\"k1\"><id>W1</id><property name=\"CODE\" datavalue=\"A-1\"/>"
            + "<property name=\"DAYTIME\" datavalue=\"2024-03-01T00:00:00\"/><property name=\"OIL\" datavalue=\"12.5\"/>"
            + "<property name=\"OBJECT_ID\" datavalue=\"W1\"/><property name=\"ON_STREAM\" datavalue=\"Y\"/></object>"
            + "<object name=\"OTHER\"/>"
            + "<object name=\"WELL_DAY\" status=\"modify\"><id>W2</id><property name=\"CODE\" datavalue=\"B-2\"/>"
            + "<property name=\"DAYTIME\" datavalue=\"2024-03-02T00:00:00\"/><property name=\"OIL\" datavalue=\"7\" datarequired=\"true\"/>"
            + "<property name=\"OBJECT_ID\" datavalue=\"W2\"/><property name=\"ON_STREAM\" datavalue=\"N\"/></object></data>";

    /**
     * pairs is read two at a time as name then value, so it needs an even length; a name without a
     * value throws ArrayIndexOutOfBoundsException. A repeated name keeps its last value.
     */
    static Map<String, String> args(String... pairs) {
        Map<String, String> args = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            args.put(pairs[i], pairs[i + 1]);
        }
        return args;
    }

    static String run(String xml, ErrorObject error, String... pairs) throws Exception {
        Map<String, String> args = args(pairs);
        ViewEventImpl event = new ViewEventImpl("table", null, args);
        // error may be null, as most callers pass.
        event.setErrorObject(error);
        return new TableTransformer().transformToString(DocumentHelper.parseText(xml), args, event);
    }

    @Test
    public void rendersBufferHeadingAndRowsOfTheMasterClass() throws Exception {
        String html = run(WELLS, null, "masterclass", "WELL_DAY", "RetrieveArgs.SortField", "OIL",
                "RetrieveArgs.SortOrder", "ascending", "RetrieveArgs.OIL.FilterValue", "10");
        assertTrue(html.startsWith("<script language=\"Javascript\">\nvar t=myObject.resetBuffer();\nt[\"class\"]=\"WELL_DAY\";\n"));
        // Row 2 is the modify object, and its shadow status is written empty.
        assertTrue(html.contains("t.obj_2_status=\"modify\";\nt.obj_2_status_shadow=\"\";\nt.obj_2_id=\"W2\";\n"));
        // The required flag is keyed by column 3, which is OIL in viewcol order.
        assertTrue(html.contains("t.obj_2_datarequired_3=\"true\";\n"));
        // The row count of 2 leaves out OTHER, and the column count of 5 includes the hidden
        // OBJECT_ID.
        assertTrue(html.contains("myObject.setRowCount(2);\nmyObject.setColumnCount(5);\n</script>"));
        // CODE and DAYTIME share the head Identity, so one cell spans both columns.
        assertTrue(html.contains("<td valign=\"middle\" nowrap colspan=\"2\"><span class=\"underline\">Identity</span></td>"));
        assertTrue(html.contains("<img class=\"function\" src=\"/skin/images/icons/sort_ascending.gif\" alt=\"Sort descending\""));
        // The onclick passes the field name and its filterurl, and the FilterValue parameter
        // selects the active icon.
        assertTrue(html.contains("src=\"/skin/images/icons/filter_activate.gif\" alt=\"Change filter\" onclick=\"myObject.EcFilter('OIL','/f')\""));
        // CODE has viewtype label, so its value is written as plain cell text after an empty
        // leading cell.
        assertTrue(html.contains("<tr id=\"myObjectForm_row_2\" onclick=\"myObject.ECClickRow(2)\"><td></td><td>B-2</td>"));
        // The date cell's click handler gets row 2 and column 2, the DAYTIME column.
        assertTrue(html.contains("onclick=\"myObject.EcDateClicked(2,2)\""));
        assertTrue(html.contains("name=\"obj_2_datavalue_3\""));
        assertTrue(html.contains("<input type=\"checkbox\" name=\"obj_1_datavalue_5\""));
        // The hidden column 4 gets no input in any row.
        assertFalse(html.contains("datavalue_4\""));
        assertFalse(html.contains("no_records"));
    }

    @Test
    public void answersMissingDataMasterClassAndEmptyTables() throws Exception {
        // A root that is not data gives the No data text.
        assertEquals("No data", run("<rows/>", null));
        // The unknown master class name is escaped in the message.
        assertEquals("Master class: W&lt;X&gt; not found", run(WELLS, null, "masterclass", "W<X>"));
        // Class C has only an object named D, so there is no row to show.
        String empty = run("<data><class name=\"C\"><property name=\"A\" datatype=\"STRING\" viewlabel=\"A\"/></class>"
                + "<object name=\"D\"/></data>", null);
        assertTrue(empty.contains("t[\"class\"]=\"C\";"));
        assertTrue(empty.contains("<a name=\"no_records\"><tr>"));
        assertTrue(empty.contains("<br>no records found...</td></tr></a><script language=\"JavaScript\">myObject.setRowCount(0);</script>"));
        // a value that is no number gives no table instead of one cut short
        assertEquals("no data", run(WELLS.replace("datavalue=\"7\"", "datavalue=\"seven\""), null));
    }

    @Test
    public void writesTheErrorStatusIntoACommentAfterTheBuffer() throws Exception {
        // Double dashes may not appear inside an XML comment, so a space goes between them: --
        // becomes - - and --- becomes - - -.
        String html = run(WELLS, new ErrorObject("Value -- too high --- here", false));
        assertTrue(html.contains("</script><!--\nEC_STATUS_MESSAGE=Value - - too high - - - here\nEC_STATUS_CODE=604\n--><script"));
        // An ErrorObject whose second argument is true gives code 603; false gives 604.
        assertTrue(run(WELLS, new ErrorObject("Check", true)).contains("EC_STATUS_MESSAGE=Check\nEC_STATUS_CODE=603\n"));
    }
}
