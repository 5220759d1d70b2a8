/*
 * Tests Formatter, which turns a request document into a data document. The request holds a class
 * name, a meta list of p-numbered property definitions, and obj rows of per-property values and
 * attributes. The data document holds a class element of property definitions and one object per
 * row. Tests also cover CopyValueFormatter, which does the same and then copies
 * PARAMETER_VALUE_POPUP into PARAMETER_VALUE for rows of a chosen type. REQUEST's first-row type
 * is filled in by String.format.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.util.xml.XMLFormatHelper;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class FormatterTest {

    /**
     * In a row, an element such as status or viewunit can hold a pN child and text. The child
     * becomes an attribute on property N, and the text becomes an attribute of the object. id's
     * text becomes an id element on the object. p9 has no meta entry, so its property gets an
     * empty name.
     */
    private static final String REQUEST = "<request><class>CTRL_PARAMETER</class><meta>"
            + "<p1><name>PARAMETER_TYPE</name><datatype>STRING</datatype></p1>"
            + "<p2><name>PARAMETER_VALUE</name></p2><p3><name>PARAMETER_VALUE_POPUP</name></p3></meta><obj>"
            + "<row><status><p3>modify</p3>modify</status><datarevtext><p3>typo</p3></datarevtext>"
            + "<viewunit><p3>BBL</p3></viewunit><datavalue><p1>%s</p1><p2>old</p2><p3>new</p3></datavalue>"
            + "<id><p1>7</p1>7</id></row>"
            + "<row><status>insert</status><datavalue><p1>OTHER</p1><p2>kept</p2><p9>stray</p9></datavalue></row></obj></request>";

    private static Document request(String type) throws Exception {
        return DocumentHelper.parseText(String.format(REQUEST, type));
    }

    @Test
    public void requestBecomesADataDocument() throws Exception {
        Document doc = new Formatter().transform(request("BASIC_TYPE"), new HashMap());
        assertEquals("<data><class name=\"CTRL_PARAMETER\"><property name=\"PARAMETER_TYPE\" datatype=\"STRING\"/>"
                + "<property name=\"PARAMETER_VALUE\"/><property name=\"PARAMETER_VALUE_POPUP\"/></class>"
                + "<object name=\"CTRL_PARAMETER\" status=\"modify\"><id>7</id>"
                + "<property name=\"PARAMETER_TYPE\" datavalue=\"BASIC_TYPE\" id=\"7\"/>"
                + "<property name=\"PARAMETER_VALUE\" datavalue=\"old\"/>"
                + "<property name=\"PARAMETER_VALUE_POPUP\" datavalue=\"new\" status=\"modify\" datarevtext=\"typo\" viewunit=\"BBL\"/></object>"
                + "<object name=\"CTRL_PARAMETER\" status=\"insert\"><property name=\"PARAMETER_TYPE\" datavalue=\"OTHER\"/>"
                + "<property name=\"PARAMETER_VALUE\" datavalue=\"kept\"/>"
                + "<property name=\"\" datavalue=\"stray\"/></object></data>", doc.getRootElement().asXML());
    }

    @Test
    public void otherRootsNoClassOrNoObjGiveLessData() throws Exception {
        Map args = new HashMap();
        // A root other than request gives an empty data element.
        assertEquals("<data/>", new Formatter().transform(DocumentHelper.parseText("<data><class>X</class></data>"), args).getRootElement().asXML());
        // Without a class element nothing is written, even though meta and obj are present.
        assertEquals("<data/>", new Formatter().transform(DocumentHelper.parseText("<request><meta/><obj/></request>"), args).getRootElement().asXML());
        // Without obj, only the class and its property definitions are written.
        assertEquals("<data><class name=\"X\"><property name=\"A\"/></class></data>", new Formatter().transform(
                DocumentHelper.parseText("<request><meta><p1><name>A</name></p1></meta><class>X</class></request>"), args).getRootElement().asXML());
    }

    @Test
    public void copyValueFormatterCopiesForTheMatchingTypeOnly() throws Exception {
        // With no arguments the lower-case 'basic_type' still matches, so the popup value 'new'
        // and its 'modify' status are copied.
        Document doc = new CopyValueFormatter().transform(request("basic_type"), new HashMap());
        assertEquals("new", doc.valueOf("/data/object[1]/property[@name='PARAMETER_VALUE']/@datavalue"));
        assertEquals("modify", doc.valueOf("/data/object[1]/property[@name='PARAMETER_VALUE']/@status"));
        // case is ignored; the second row is of another type
        assertEquals("kept", doc.valueOf("/data/object[2]/property[@name='PARAMETER_VALUE']/@datavalue"));

        Map<String, String> args = new HashMap<String, String>();
        // WHEN_EQUALS_VALUE chooses another type, so the BASIC_TYPE row is not copied.
        args.put("WHEN_EQUALS_VALUE", "LIST_TYPE");
        doc = new CopyValueFormatter().transform(request("BASIC_TYPE"), args);
        assertEquals("old", doc.valueOf("/data/object[1]/property[@name='PARAMETER_VALUE']/@datavalue"));
    }
}
