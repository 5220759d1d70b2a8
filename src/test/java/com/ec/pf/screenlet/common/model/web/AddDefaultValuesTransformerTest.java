/*
 * Tests AddDefaultValuesTransformer, which takes each DefaultValues.<property> argument and writes
 * it as that property's datavalue in every object. It changes the given document in place and
 * returns it.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class AddDefaultValuesTransformerTest {

    /**
     * Two objects of the WELL class: the first has RATE 3 and CODE W1, and the second has no
     * datavalues.
     */
    private static final String DATA = "<data><class name='WELL'><property name='RATE'/><property name='CODE'/></class>"
            + "<object><property name='RATE' datavalue='3'/><property name='CODE' datavalue='W1'/></object>"
            + "<object><property name='RATE'/><property name='CODE'/></object></data>";

    @Test
    public void defaultValuesSetTheDatavaluesOfEveryObject() throws Exception {
        Document doc = DocumentHelper.parseText(DATA);
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("DefaultValues.RATE", "12");
        assertSame(doc, new AddDefaultValuesTransformer().transform(doc, args, null));
        // The default overwrites an existing datavalue too: the first object's RATE changes from 3
        // to 12.
        assertEquals("12", doc.valueOf("/data/object[1]/property[@name='RATE']/@datavalue"));
        assertEquals("12", doc.valueOf("/data/object[2]/property[@name='RATE']/@datavalue"));
        assertEquals("W1", doc.valueOf("/data/object[1]/property[@name='CODE']/@datavalue"));
    }

    @Test
    public void emptyValuesAreAbsentOtherValuesBecomeTextAndClassesStay() throws Exception {
        Document doc = DocumentHelper.parseText(DATA);
        Map<String, Object> args = new HashMap<String, Object>();
        // An empty default adds no datavalue and leaves an existing one alone. An Integer default
        // is written as its text, 5. Class property elements never receive a datavalue.
        args.put("DefaultValues.CODE", "");
        args.put("DefaultValues.RATE", Integer.valueOf(5));
        new AddDefaultValuesTransformer().transform(doc, args, null);
        assertEquals("W1", doc.valueOf("/data/object[1]/property[@name='CODE']/@datavalue"));
        assertEquals(0, doc.selectNodes("/data/object[2]/property[@name='CODE']/@datavalue").size());
        assertEquals("5", doc.valueOf("/data/object[2]/property[@name='RATE']/@datavalue"));
        assertEquals(0, doc.selectNodes("/data/class/property/@datavalue").size());
    }
}
