/*
 * Tests JSFFormNavigatorTransformer, which gives each visible property in a class its own
 * viewgroup and places its label in the same group.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class JSFFormNavigatorTransformerTest {

    @Test
    public void eachVisiblePropertyAndItsLabelGetTheirOwnGroup() throws Exception {
        Document doc = DocumentHelper.parseText("<data><class name='WELL'>"
                + "<property name='RATE' viewrow='10' viewcol='1'/><property name='CODE' viewrow='2' viewcol='2'/>"
                + "<property name='ID' viewrow='1' viewcol='1' viewhidden='TRUE'/><property name='DAY' viewrow='2' viewcol='1'/>"
                + "<label name='CODE' viewrow='1' viewcol='1'/><label name='RATE' viewrow='3'/></class>"
                + "<class name='OTHER'><property name='X'/></class></data>");
        // Both the arguments and the event are passed as null.
        new JSFFormNavigatorTransformer().transform(doc, null, null);
        // numeric viewrow, then viewcol order: DAY (2,1), CODE (2,2), RATE (10,1)
        assertEquals("1", doc.valueOf("/data/class[1]/property[@name='DAY']/@viewgroup"));
        assertEquals("2", doc.valueOf("/data/class[1]/property[@name='CODE']/@viewgroup"));
        assertEquals("3", doc.valueOf("/data/class[1]/property[@name='RATE']/@viewgroup"));
        // Within its group, RATE's property is expected on row 2 and its label on row 1, whatever
        // their original viewrow.
        assertEquals("2|1", doc.valueOf("/data/class[1]/property[@name='RATE']/@viewrow") + "|"
                + doc.valueOf("/data/class[1]/label[@name='RATE']/@viewrow"));
        // A property with viewhidden TRUE gets no group.
        assertEquals("", doc.valueOf("/data/class[1]/property[@name='ID']/@viewgroup"));
        // DAY had no label: one is added in its group
        assertEquals("1", doc.valueOf("/data/class[1]/label[@name='DAY']/@viewgroup"));
        // Three group elements are expected, one per visible property, each with viewsubgroup
        // equal to viewcol.
        assertEquals(3, doc.selectNodes("/data/class[1]/group[@viewgroup='1' and @viewsubgroup=@viewcol]").size());
        // Nothing in the second class, whose property has no view attributes, is expected to gain
        // a viewgroup.
        assertEquals(0, doc.selectNodes("/data/class[2]/*[@viewgroup]").size());
    }
}
