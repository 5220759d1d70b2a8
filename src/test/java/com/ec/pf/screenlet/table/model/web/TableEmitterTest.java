/*
 * Runs TableEmitter's editTree as an extension function inside a small stylesheet through XsltRun
 * and checks the editable HTML table it writes. The template calls editTree on a new emitter with
 * the view event, the data root, the WELL class's properties, the class name and '10'. The
 * name=value strings passed after the data set the sort field, sort order and filter values. The
 * first test covers heading spans, sort and filter icons, cell names and per-object overrides. The
 * second covers an empty table, icon fallbacks and the failure raised for a value that is not a
 * number.
 */
package com.ec.pf.screenlet.table.model.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.pf.screenlet.common.model.web.XsltRun;
import javax.xml.transform.TransformerException;
import org.junit.Test;

public class TableEmitterTest {

    /**
     * The java: namespace URI lets the stylesheet call TableEmitter's methods, with te:new()
     * making the instance passed to editTree.
     */
    private static final String NS = "xmlns:te='java:com.ec.pf.screenlet.table.model.web.TableEmitter'";
    private static final String BODY = "<xsl:template match='/'><xsl:value-of select=\"te:editTree(te:new(), $viewEvent, "
        + "/data, /data/class[@name='WELL']/property, 'WELL', '10')\"/></xsl:template>";
    /**
     * Five properties, one per rendering case: text with a filter url and width, number with a
     * unit, hidden, date with a mask, and checkbox. NAME and RATE share the head Well, which
     * becomes one cell spanning two columns.
     */
    private static final String CLASS = "<class name='WELL'>"
        + "<property name='NAME' datatype='STRING' viewlabel='Name' viewlabelhead='Well' sortheader='true' filterurl='/f.jsp' viewwidth='80px'/>"
        + "<property name='RATE' datatype='NUMBER' viewlabel='Rate' viewlabelhead='Well' viewlabeluom='m3' sortheader='true'/>"
        + "<property name='HID' datatype='STRING' viewhidden='true'/>"
        + "<property name='DAY' datatype='DATE' viewlabel='Day' viewformatmask='dd MMM yyyy'/>"
        + "<property name='OK' datatype='STRING' viewtype='checkbox' viewlabel='OK'/></class>";

    @Test
    public void editTreeFromStylesheet() throws Exception {
        // Two WELL objects with an OTHER object between them. The trailing parameters sort by RATE
        // ascending and set the filter value N% on NAME.
        String out = XsltRun.run(NS, "html", BODY, "<data>" + CLASS
            + "<object name='WELL'><property name='NAME' datavalue='North'/><property name='RATE' datavalue='42'/>"
            + "<property name='DAY' datavalue='2024-03-05T14:30:00'/><property name='OK' datavalue='Y'/></object>"
            + "<object name='OTHER'/><object name='WELL'><property name='NAME' datavalue='' datarequired='true'/>"
            + "<property name='RATE' datavalue='7' vieweditable='false'/><property name='DAY' datavalue='' datarequired='true'/></object></data>",
            "RetrieveArgs.SortField=RATE", "RetrieveArgs.SortOrder=ascending", "RetrieveArgs.NAME.FilterValue=N%");
        // Compare 26px in the second test, whose class differs only by lacking RATE's
        // viewlabeluom.
        assertTrue(out, out.contains("<div class=\"heading\" style=\"height: 37px;\">"));
        assertTrue(out, out.contains("<td valign=\"middle\" nowrap colspan=\"2\"><span class=\"underline\">Well</span></td>"));
        assertTrue(out, out.contains("<span>Name<img class=\"function\" src=\"/skin/images/icons/sort.gif\""));
        // NAME has a FilterValue parameter, so its filter icon is the active one.
        assertTrue(out, out.contains("src=\"/skin/images/icons/filter_activate.gif\""));
        assertTrue(out, out.contains("<span>Rate<img class=\"function\" src=\"/skin/images/icons/sort_ascending.gif\""));
        assertTrue(out, out.contains("<td valign=\"middle\" nowrap><span>m3</span></td>"));
        // Row 1: the hidden third column keeps its number, so DAY is column 4.
        assertTrue(out, out.contains("<input name=\"obj_1_datavalue_1\" id=\"myObject_obj_1_datavalue_1\" value=\"North\""));
        // RATE is of datatype NUMBER, so its input carries the number class.
        assertTrue(out, out.contains("class=\"number\" value=\"42\""));
        // The stored 2024-03-05T14:30:00 under mask dd MMM yyyy gives 05 Mar 2024 with the time
        // dropped, and the date click handler gets row 1 and column 4.
        assertTrue(out, out.contains("<input name=\"obj_1_datavalue_4\" id=\"myObject_obj_1_datavalue_4\"")
            && out.contains("value=\"05 Mar 2024\"") && out.contains("onclick=\"myObject.EcDateClicked(1,4)\""));
        // The value Y leaves the checkbox checked.
        assertTrue(out, out.contains("value=\"Y\" onfocus=\"myObject.ECClickRowField('obj_1_datavalue_5',false)\" checked"));
        // The hidden column has no input of its own in any row.
        assertFalse(out, out.contains("datavalue_3"));
        // Row 2 (the OTHER object takes no row): object values override the class, an absent property gets an empty cell.
        assertTrue(out, out.contains("<tr name=\"obj_2_status_1\" id=\"myObjectForm_row_2\" onclick=\"myObject.ECClickRow(2)\">"));
        // datarequired on the object marks its empty NAME mandatory, and vieweditable false on the
        // object adds disabled to RATE's number class.
        assertTrue(out, out.contains("class=\"mandatory\"") && out.contains("class=\"number disabled\" value=\"7\""));
        // The empty required DAY in row 2 is mandatory as well.
        assertTrue(out, out.contains("('obj_2_datavalue_4',false)\" class=\"mandatory\""));
        // The second WELL has no OK property, there are only two rows, and rows exist, so no
        // no-records anchor appears.
        assertFalse(out, out.contains("obj_2_datavalue_5") || out.contains("obj_3") || out.contains("no_records"));
        // The last_obj anchor closes the table body after the last row.
        assertTrue(out, out.endsWith("<a name=\"last_obj\"></a></tablebody></table></div>"));
    }

    @Test
    public void emptyTableAndMarksWithoutParameters() throws Exception {
        // No objects and no unit, and the sort order x is neither ascending nor anything else the
        // emitter names.
        String out = XsltRun.run(NS, "html", BODY, "<data>" + CLASS.replace(" viewlabeluom='m3'", "") + "</data>",
            "RetrieveArgs.SortField=NAME", "RetrieveArgs.SortOrder=x");
        // This heading is lower than the 37px of the first test, which had a unit line.
        assertTrue(out, out.contains("style=\"height: 26px;\""));
        // Any order but ascending shows the descending icon; no filter value shows the plain filter icon.
        assertTrue(out, out.contains("<span>Name<img class=\"function\" src=\"/skin/images/icons/sort_descending.gif\""));
        assertTrue(out, out.contains("src=\"/skin/images/icons/filter.gif\"") && !out.contains("filter_activate"));
        assertTrue(out, out.contains("<span>Rate<img class=\"function\" src=\"/skin/images/icons/sort.gif\""));
        // With no objects, the table holds the no-records anchor and sets the row count to 0.
        assertTrue(out, out.contains("<a name=\"no_records\">") && out.contains("myObject.setRowCount(0);"));
        assertFalse(out, out.contains("obj_1"));
        // a value that is no number fails the transformation instead of cutting the table short
        try {
            // RATE is a NUMBER column, so its value many cannot be formatted.
            XsltRun.run(NS, "html", BODY, "<data>" + CLASS + "<object name='WELL'><property name='RATE' datavalue='many'/></object></data>");
            fail("a value that is no number");
        } catch (TransformerException e) {
            // The wrapped exception's class name is part of the transformer message.
            assertTrue(e.getMessage(), e.getMessage().contains("NumberFormatException"));
        }
    }
}
