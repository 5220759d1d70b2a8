/*
 * Tests AddPropertiesTransformer, which reads numbered args propN_name, with optional
 * propN_<attribute> values, and adds each as a property to every class and object. Numbering stops
 * at the first gap, so prop4 is skipped because prop3 is missing.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ec.eccore.util.transform.TransformerException;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class AddPropertiesTransformerTest {

    private static final String DATA = "<data><class name='WELL'/><class name='TANK'/>"
            + "<object><property name='CODE' datavalue='W1'/></object><object/></data>";

    @Test
    public void numberedArgsAddPropertiesToEveryClassAndObject() throws Exception {
        Document doc = DocumentHelper.parseText(DATA);
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("prop1_name", "DESK");
        args.put("prop1_datavalue", "North");
        args.put("prop1_viewlabel", "Desk");
        args.put("prop2_name", "FLAG");
        args.put("prop2_datarequired", "true");
        args.put("prop4_name", "AFTER_GAP");
        new AddPropertiesTransformer().transform(doc, args, null);
        // Two classes times two added properties gives four class properties.
        assertEquals(4, doc.selectNodes("/data/class/property").size());
        assertEquals("Desk", doc.valueOf("/data/class[2]/property[@name='DESK']/@viewlabel"));
        // datarequired defaults to false on class properties when it is not given, and an object's
        // added property carries status unchanged.
        assertEquals("false", doc.valueOf("/data/class[1]/property[@name='DESK']/@datarequired"));
        assertEquals("true", doc.valueOf("/data/class[1]/property[@name='FLAG']/@datarequired"));
        // The datavalue goes onto the object property, including on the object that started with
        // no properties.
        assertEquals("North", doc.valueOf("/data/object[2]/property[@name='DESK']/@datavalue"));
        assertEquals("unchanged", doc.valueOf("/data/object[1]/property[@name='FLAG']/@status"));
        assertEquals(0, doc.selectNodes("//property[@name='AFTER_GAP']").size());
    }

    @Test
    public void aValueThatIsNoTextFailsTheTransform() throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("prop1_name", "DESK");
        // A non-String arg value fails with a TransformerException that wraps the
        // ClassCastException.
        args.put("prop1_datavalue", Integer.valueOf(1));
        try {
            new AddPropertiesTransformer().transform(DocumentHelper.parseText(DATA), args, null);
            fail();
        } catch (TransformerException e) {
            assertEquals(ClassCastException.class, e.getCause().getClass());
        }
    }
}
