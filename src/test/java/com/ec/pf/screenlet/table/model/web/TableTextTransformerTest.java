/*
 * Checks the plain-text output of TableTextTransformer for the TANKS data, in table mode and in
 * form mode. run and runOn turn name/value pairs into one parameter map through
 * TableTransformerTest.args. They hand that same map to both the transformer and the view event
 * and parse the XML anew on each call.
 */
package com.ec.pf.screenlet.table.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.ViewEventImpl;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class TableTextTransformerTest {

    /**
     * LEVEL is listed before CODE but has the higher viewcol, so the column order follows viewcol.
     * ID is hidden, and the second tank has an empty LEVEL.
     */
    static final String TANKS = "<data><class name=\"TANK\">"
            + "<property name=\"LEVEL\" datatype=\"NUMBER\" viewcol=\"2\" viewwidth=\"8\" viewlabel=\"Level\" viewlabeluom=\"[m]\" viewformatmask=\"#0.0\"/>"
            + "<property name=\"CODE\" datatype=\"STRING\" viewcol=\"1\" viewwidth=\"6\" viewlabel=\"Tank\"/>"
            + "<property name=\"ID\" datatype=\"ID\" viewcol=\"3\" viewhidden=\"true\"/>"
            + "<property name=\"FULL\" datatype=\"STRING\" viewcol=\"4\" viewtype=\"checkbox\" viewlabel=\"Full\"/>"
            + "<property name=\"DAY\" datatype=\"DATE\" viewcol=\"5\" viewlabel=\"Day\" viewformatmask=\"dd.MM.yyyy\"/></class>"
            + "<object name=\"TANK\"><property name=\"CODE\" datavalue=\"T1\"/><property name=\"LEVEL\" datavalue=\"3.14\"/>"
            + "<property name=\"FULL\" datavalue=\"Y\"/><property name=\"DAY\" datavalue=\"2024-03-01T00:00:00\"/></object>"
            + "<object name=\"TANK\"><property name=\"CODE\" datavalue=\"Tank2\"/><property name=\"LEVEL\" datavalue=\"\"/>"
            + "<property name=\"FULL\" datavalue=\"N\"/><property name=\"DAY\" datavalue=\"2024-03-02T00:00:00\"/></object></data>";

    static String run(String... pairs) throws Exception {
        return runOn(TANKS, pairs);
    }

    static String runOn(String xml, String... pairs) throws Exception {
        Map<String, String> args = TableTransformerTest.args(pairs);
        return new TableTextTransformer().transformToString(DocumentHelper.parseText(xml), args,
                new ViewEventImpl("text", null, args));
    }

    /**
     * Columns run in viewcol order without the hidden ID. The second line holds the units, with
     * void where there is none. 3.14 under #0.0 prints 3.1, an empty value prints void, and the
     * checkbox values Y and N print true and false.
     */
    @Test
    public void writesTheMasterClassAsColumns() throws Exception {
        // Tank2 is one character shorter than its column; the next column still starts at 6
        assertEquals("Tank  Level   Full           Day\n"
                + "void  [m]     void           void\n"
                + "T1    3.1     true           01.03.2024\n"
                + "Tank2 void    false          02.03.2024\n",
                run("masterclass", "TANK"));
    }

    @Test
    public void writesOneLabelledLinePerPropertyInFormMode() throws Exception {
        // Form mode writes the title, then one block per object with a blank line after it.
        // quotedStrings quotes the CODE strings but not the checkbox value, and stripUomBrackets
        // turns [m] into m after each level.
        assertEquals("Tanks\n"
                + "> Tank   \"T1\"\n> Level  3.1 m\n> Full   true\n> Day    01.03.2024\n\n"
                + "> Tank   \"Tank2\"\n> Level  void m\n> Full   false\n> Day    02.03.2024\n\n",
                run("type", "form", "title", "Tanks", "prefix", "> ", "quotedStrings", "true", "stripUomBrackets", "true"));
        // a property without a viewlabel shows the placeholder, as in table mode
        assertTrue(runOn(TANKS.replace(" viewlabel=\"Day\"", ""), "type", "form").contains("\nunknown  01.03.2024\n"));
    }
}
