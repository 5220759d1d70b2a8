/*
 * Checks the HTML that FormTransformer and FormNavigatorTransformer produce for one WELL object.
 * run() passes the masterclass argument only when one is given. The output is a script that sets
 * t.obj_1_datavalue_N for each property value, followed by the markup after "</script>\n".
 * Properties are numbered 1 onward per object, and those numbers tie the script to the inputs,
 * labels and date buttons.
 */
package com.ec.pf.screenlet.form.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.ViewEventImpl;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class FormTransformerTest {

    /**
     * Group 1 holds a fieldset, subgroup 2 labelled "Well", containing CODE and START. NOTE is a
     * read-only label spanning two columns, and OBJECT_ID is hidden.
     */
    static final String CLASS = "<class name=\"WELL\">"
            + "<group viewgroup=\"1\" viewrow=\"1\" viewcol=\"1\" viewsubgroup=\"2\" viewgrouplabel=\"Well\"/>"
            + "<label name=\"CODE\" viewgroup=\"2\" viewrow=\"1\" viewcol=\"1\"/>"
            + "<property name=\"CODE\" datatype=\"STRING\" viewgroup=\"2\" viewrow=\"1\" viewcol=\"2\" viewlabel=\"Code\" viewlabeluom=\" (id)\" viewwidth=\"60\"/>"
            + "<property name=\"START\" datatype=\"DATE\" viewgroup=\"2\" viewrow=\"3\" viewcol=\"3\" viewformatmask=\"yyyy-MM-dd\"/>"
            + "<property name=\"NOTE\" datatype=\"STRING\" viewgroup=\"1\" viewrow=\"2\" viewcol=\"1\" viewcolspan=\"2\" vieweditable=\"false\" viewtype=\"label\"/>"
            + "<property name=\"OBJECT_ID\" datatype=\"ID\" viewgroup=\"1\" viewhidden=\"true\"/></class>";

    static final String WELL = "<data>" + CLASS + "<object name=\"WELL\" status=\"unchanged\"><property name=\"CODE\" datavalue=\"A-1\"/>"
            + "<property name=\"START\" datavalue=\"2024-03-01T00:00:00\"/><property name=\"NOTE\" datavalue=\"ok\"/>"
            + "<property name=\"OBJECT_ID\" datavalue=\"W1\"/></object></data>";

    static String run(AbstractFormTransformer transformer, String xml, String masterclass) throws Exception {
        Map<String, String> args = new HashMap<String, String>();
        if (masterclass != null) {
            args.put("masterclass", masterclass);
        }
        // The view event is a "form" event carrying the same arguments.
        return transformer.transformToString(DocumentHelper.parseText(xml), args, new ViewEventImpl("form", null, args));
    }

    @Test
    public void formLaysOutGroupsRowsAndColumnsOfTheObject() throws Exception {
        String html = run(new FormTransformer(), WELL, "WELL");
        // 10 is the length of "</script>\n", so form starts right after the script.
        String form = html.substring(html.indexOf("</script>\n") + 10);
        // CODE and START (subgroup 2) are numbered before NOTE (group 1); the hidden OBJECT_ID comes last
        assertTrue(html.contains("t.obj_1_datavalue_1=\"A-1\";\nt.obj_1_datavalue_2=\"2024-03-01T00:00:00\";\n"
                + "t.obj_1_datavalue_3=\"ok\";\nt.obj_1_datavalue_4=\"W1\";\n"));
        // After the values are set, the script moves to the last row.
        assertTrue(html.contains("myObject.setCurrentRow(myObject.getRowCount());\n</script>\n"));
        assertTrue(form.startsWith("<table name=\"maintable\" border=\"0\" class=\"outer\""));
        assertTrue(form.contains("<a name=\"obj_1\"></a><tr><td><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr>"
                + "<td style=\"vertical-align: top\"><fieldset><legend>Well</legend><div class=\"report1\">"));
        // The label text is viewlabel followed by viewlabeluom: "Code" plus " (id)".
        assertTrue(form.contains("<td nowrap valign=\"bottom\" class=\"label\"><label for=\"myObject_obj_1_datavalue_1\">Code (id)</label></td>"
                + "<td nowrap><input name=\"obj_1_datavalue_1\""));
        // row 2 of the subgroup is empty, START sits in column 3 after one empty cell spanning two
        assertTrue(form.contains("</tr><tr height=\"25\"><td></td></tr><tr><td colspan=\"2\"></td><td nowrap><table cellspacing=\"0\" cellpadding=\"0\" class=\"inCell\">"
                + "<tr><td nowrap><input name=\"obj_1_datavalue_2\""));
        // The date button passes object 1 and property 2, which is START.
        assertTrue(form.contains("onclick=\"myObject.EcDateClicked(1,2)\""));
        // NOTE is written as plain text "ok" spanning two columns, after the fieldset closes.
        assertTrue(form.contains("</div></fieldset></td></tr><tr><td nowrap colspan=\"2\" style=\"text-align:left\">ok</td></tr></table>"));
        assertTrue(form.endsWith("</td></tr><a name=\"last_obj\"></a></table>"));
    }

    @Test
    public void rendersAPropertyTheObjectLacksAndAnEmptySubgroup() throws Exception {
        // The object has no CODE value, but input 1 is still rendered, with no value attribute
        // between id and onfocus.
        String form = run(new FormTransformer(), WELL.replace("<property name=\"CODE\" datavalue=\"A-1\"/>", ""), "WELL");
        assertTrue(form.contains("<input name=\"obj_1_datavalue_1\" id=\"myObject_obj_1_datavalue_1\" onfocus="));
        // No property belongs to subgroup 9, so the fieldset holds an empty table.
        form = run(new FormTransformer(), WELL.replace("viewsubgroup=\"2\"", "viewsubgroup=\"9\""), "WELL");
        assertTrue(form.contains("<legend>Well</legend><div class=\"report1\"><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"></table></div>"));
    }

    @Test
    public void navigatorPutsEachVisiblePropertyInItsOwnFloatingTable() throws Exception {
        // The navigator is given no master class.
        String html = run(new FormNavigatorTransformer(), WELL, null);
        String form = html.substring(html.indexOf("</script>\n") + 10);
        assertTrue(form.startsWith("<a name=\"obj_1\"></a><table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" style=\"display:inline\" class=\"floating\">"
                + "<tr><td valign=\"bottom\" nowrap class=\"label\"><label for=\"myObject_obj_1_datavalue_1\">Code (id)</label></td></tr>"
                + "<tr><td><input name=\"obj_1_datavalue_1\""));
        // Here NOTE is number 2 and START is number 3, the reverse of the form's order. Without a
        // viewlabel, the label is the property name.
        assertTrue(form.contains("<label for=\"myObject_obj_1_datavalue_2\">NOTE</label>"));
        assertTrue(form.contains("<label for=\"myObject_obj_1_datavalue_3\">START</label>"));
        assertTrue(form.endsWith("</table><a name=\"last_obj\"></a>"));
    }

    @Test
    public void answersAMissingObjectMasterClassOrDataRoot() throws Exception {
        // The only object is OTHER, so no WELL object is found.
        String none = "<data>" + CLASS + "<object name=\"OTHER\"/></data>";
        String form = run(new FormTransformer(), none, null);
        assertTrue(form.contains("<a name=\"no_records\"></a><tr><td style=\"width:8px;\"></td><td nowrap><br>no records found...</td></tr>"
                + "<a name=\"last_obj\"></a></table>"));
        // The navigator writes only the closing anchor after the script when no object is found.
        assertTrue(run(new FormNavigatorTransformer(), none, null).endsWith("</script>\n<a name=\"last_obj\"></a>"));
        // The master class is escaped in the message, so & becomes &amp;.
        assertEquals("Master class: W&amp;X not found", run(new FormTransformer(), WELL, "W&X"));
        // A root other than data gives null.
        assertNull(run(new FormTransformer(), "<form/>", null));
    }
}
