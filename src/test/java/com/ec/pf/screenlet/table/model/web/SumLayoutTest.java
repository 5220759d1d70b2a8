/*
 * Checks that SumLayout rewrites the class properties of a data document in place. A property with
 * a non-empty viewcolsumfunc becomes a read-only string, and every other one becomes a label,
 * including one whose function is an empty string. Properties under object elements get no
 * viewtype at all.
 */
package com.ec.pf.screenlet.table.model.web;

import static org.junit.Assert.assertEquals;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class SumLayoutTest {

    @Test
    public void sumColumnsBecomeReadOnlyStringsAndTheRestLabels() throws Exception {
        Document doc = DocumentHelper.parseText("<data><class name='WELL'><property name='CODE' viewtype='text'/>"
                + "<property name='RATE' viewcolsumfunc='sum'/><property name='OIL' viewcolsumfunc=''/></class>"
                + "<object><property name='RATE' datavalue='1'/></object></data>");
        // Both extra arguments are null, and the result is read back from doc itself, so the
        // layout works on the document alone.
        new SumLayout().transform(doc, null, null);
        assertEquals("label", doc.valueOf("/data/class/property[@name='CODE']/@viewtype"));
        assertEquals("string false", doc.valueOf("concat(/data/class/property[@name='RATE']/@viewtype, ' ', "
                + "/data/class/property[@name='RATE']/@vieweditable)"));
        assertEquals("label", doc.valueOf("/data/class/property[@name='OIL']/@viewtype"));
        assertEquals(0, doc.selectNodes("/data/object//@viewtype").size());
    }
}
