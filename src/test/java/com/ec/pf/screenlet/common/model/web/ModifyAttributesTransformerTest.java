/*
 * Tests ModifyAttributesTransformer. Numbered checkN_value1, checkN_value2 and checkN_operator
 * arguments decide whether anything changes. Numbered propertyN_name, attributeN_name and
 * attributeN_value arguments say what to set. run turns name/value pairs into the argument map and
 * transforms a fresh copy of DATA, which holds one class with RATE and CODE and one object with
 * RATE.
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

public class ModifyAttributesTransformerTest {

    private static final String DATA = "<data><class name='WELL'><property name='RATE'/><property name='CODE'/></class>"
            + "<object><property name='RATE' datavalue='3'/></object></data>";

    private static Document run(String... nameValues) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        for (int i = 0; i < nameValues.length; i += 2) {
            args.put(nameValues[i], nameValues[i + 1]);
        }
        return new ModifyAttributesTransformer().transform(DocumentHelper.parseText(DATA), args, null);
    }

    @Test
    public void passingChecksSetTheAttributesOnNamedAndAllProperties() throws Exception {
        // Both checks compare EDIT with EDIT and pass. The property name % applies to every class
        // property. With attribute2_value missing, viewwidth is set to an empty string.
        // update_object 'false' leaves the object's property alone.
        Document doc = run("check1_value1", "EDIT", "check1_value2", "EDIT", "update_object", "false",
                "property1_name", "RATE", "attribute1_name", "vieweditable", "attribute1_value", "false",
                "property2_name", "%", "attribute2_name", "viewwidth");
        assertEquals("false", doc.valueOf("/data/class/property[@name='RATE']/@vieweditable"));
        assertEquals("", doc.valueOf("/data/class/property[@name='CODE']/@vieweditable"));
        assertEquals(2, doc.selectNodes("/data/class/property[@viewwidth='']").size());
        assertEquals(1, doc.selectNodes("/data/object/property[not(@viewwidth) and not(@vieweditable)]").size());
    }

    @Test
    public void aFailedCheckLeavesTheDocumentAsItWas() throws Exception {
        String[] change = {"property1_name", "RATE", "attribute1_name", "viewtype"};
        // equal operator (the default), values differ
        Document doc = run(concat(change, "check1_value1", "A", "check1_value2", "B"));
        // The checks fail because 'A' and 'B' differ under the default equal operator.
        assertEquals(0, doc.selectNodes("//@viewtype").size());
        // notequal in any case, values equal; the first check passes, the second fails
        doc = run(concat(change, "check1_value1", "A", "check1_value2", "A",
                "check2_value1", "A", "check2_value2", "A", "check2_operator", "NotEqual"));
        // The operator name is matched without regard to case.
        assertEquals(0, doc.selectNodes("//@viewtype").size());
        // one value missing counts as not equal
        doc = run(concat(change, "check1_value1", "A", "check1_operator", "notequal"));
        // The check passes, and without update_object both the class's RATE and the object's RATE
        // get viewtype, hence 2.
        assertEquals(2, doc.selectNodes("//@viewtype").size());
    }

    @Test
    public void aMissingAttributeNameIsAnError() throws Exception {
        try {
            run("property1_name", "RATE", "attribute1_value", "x");
            fail();
        } catch (TransformerException e) {
            // The inner message is wrapped in the transformer's own failure text.
            assertEquals("ModifyAttributes transform failed, exception message is Missing or empty attribute1_name in ModifyAttributes.", e.getMessage());
        }
    }

    private static String[] concat(String[] a, String... b) {
        // Joins the fixed change arguments and a test's check arguments into one array for run.
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
