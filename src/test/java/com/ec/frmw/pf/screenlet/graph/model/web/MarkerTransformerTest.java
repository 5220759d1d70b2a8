/*
 * Tests MarkerTransformer, which renames the class and object properties named by the FROM and TO
 * arguments to from and to. The run helper fills the DATA template with extra objects and passes
 * in the two names. A property missing from the class, or from any object, raises a
 * TransformerException that names both arguments. A null TO argument renames nothing.
 */
package com.ec.frmw.pf.screenlet.graph.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ec.eccore.util.transform.TransformerException;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class MarkerTransformerTest {

    /**
     * The class declares START, END and TEXT, and the first object carries START and END; %s takes
     * further objects appended after it.
     */
    private static final String DATA = "<data><class name='MAINT'><property name='START'/><property name='END'/>"
            + "<property name='TEXT'/></class><object><property name='START' datavalue='2024-03-01T00:00:00'/>"
            + "<property name='END' datavalue='2024-03-04T00:00:00'/></object>%s</data>";

    private static Document run(String moreObjects, String from, String to) throws Exception {
        Map<String, String> args = new HashMap<String, String>();
        args.put("FROM", from);
        args.put("TO", to);
        return new MarkerTransformer().transform(DocumentHelper.parseText(String.format(DATA, moreObjects)), args, null);
    }

    @Test
    public void fromAndToPropertiesAreRenamed() throws Exception {
        Document doc = run("", "START", "END");
        assertEquals("from to TEXT", doc.valueOf("concat(/data/class/property[1]/@name, ' ', "
                + "/data/class/property[2]/@name, ' ', /data/class/property[3]/@name)"));
        assertEquals("2024-03-04T00:00:00", doc.valueOf("/data/object/property[@name='to']/@datavalue"));
    }

    @Test
    public void aMissingPropertyIsAnErrorAndAMissingArgumentChangesNothing() throws Exception {
        try {
            run("", "START", "STOP");
            fail();
        } catch (TransformerException e) {
            assertEquals("Could not find and rename class atributes: START or STOP", e.getMessage());
        }
        try {
            // This added object has START but no END, so the class check passes and the object
            // check fails.
            run("<object><property name='START' datavalue='x'/></object>", "START", "END");
            fail();
        } catch (TransformerException e) {
            assertEquals("Could not find and rename object atributes: START or END", e.getMessage());
        }
        assertEquals(0, run("", "START", null).selectNodes("//property[@name='from']").size());
    }
}
