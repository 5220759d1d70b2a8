/*
 * Tests CopyValueAction on a data document. The run helper initialises the action with a user
 * event holding the document, executes it, and returns that same document, so the changes are read
 * in place. obj builds one object with a PARAMETER_TYPE property (datavalue optional),
 * PARAMETER_VALUE 'old' and an optional PARAMETER_VALUE_POPUP.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ec.eccore.controller.event.UserEventImpl;
import java.util.HashMap;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class CopyValueActionTest {

    private static Document run(String objects) throws Exception {
        Document doc = DocumentHelper.parseText("<data>" + objects + "</data>");
        CopyValueAction action = new CopyValueAction();
        action.init(new UserEventImpl(doc, new HashMap<String, String>(), "/com.ec.test/copyvalue"));
        action.execute(null);
        return doc;
    }

    private static String obj(String status, String type, String popup) {
        return "<object name=\"P\" status=\"" + status + "\"><property name=\"PARAMETER_TYPE\""
                + (type == null ? "" : " datavalue=\"" + type + "\"") + "/>"
                + "<property name=\"PARAMETER_VALUE\" datavalue=\"old\"/>"
                + (popup == null ? "" : "<property name=\"PARAMETER_VALUE_POPUP\" datavalue=\"" + popup + "\"/>")
                + "</object>";
    }

    private static String value(Document doc, int n, String attr) {
        return doc.valueOf("/data/object[" + n + "]/property[@name='PARAMETER_VALUE']/@" + attr);
    }

    @Test
    public void copiesThePopupValueOfAModifiedBasicTypeObject() throws Exception {
        // The popup value 42 replaces 'old', and the value property also takes status 'modify'.
        Document doc = run(obj("modify", "BASIC_TYPE", "42"));
        assertEquals("42", value(doc, 1, "datavalue"));
        assertEquals("modify", value(doc, 1, "status"));
    }

    @Test
    public void copiesOnlyForCreatedOrModifiedBasicTypeObjectsWithBothValues() throws Exception {
        // Each object after the first breaks one condition, in this order: status 'unchanged',
        // type LIST_TYPE, no type datavalue, no popup property, and no type property at all
        // (removed by replaceFirst). The first object uses lower-case basic_type, so the type
        // check ignores case.
        Document doc = run(obj("create", "basic_type", "1") + obj("unchanged", "BASIC_TYPE", "2")
                + obj("modify", "LIST_TYPE", "3") + obj("modify", null, "4") + obj("create", "BASIC_TYPE", null)
                + obj("modify", "BASIC_TYPE", "6").replaceFirst("<property name=\"PARAMETER_TYPE\"[^>]*/>", ""));
        assertEquals("1", value(doc, 1, "datavalue"));
        // Objects 2 to 6 keep 'old' and get no status attribute.
        for (int n = 2; n <= 6; n++) {
            assertEquals("old", value(doc, n, "datavalue"));
            assertNull(doc.selectSingleNode("/data/object[" + n + "]/property[@name='PARAMETER_VALUE']/@status"));
        }
    }
}
