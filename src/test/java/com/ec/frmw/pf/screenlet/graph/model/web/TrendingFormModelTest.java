/*
 * Tests TrendingFormModel, which turns RetrieveArgs request parameters into a settings form. The
 * form is a class of checkbox properties laid out in a grid, plus one SETTINGS object holding
 * their values, the dates and the identifying class, columns and values. The run helper supplies
 * fixed defaults, lets name-value pairs add to or override them, and parses the model's XML; value
 * reads one SETTINGS datavalue.
 */
package com.ec.frmw.pf.screenlet.graph.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.date.DateHelper;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class TrendingFormModelTest {

    /**
     * Arguments must come in name, value order, each name followed by its value.
     */
    private static Document run(String... pairs) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("RetrieveArgs.className", "WELL_DATA");
        params.put("RetrieveArgs.idColumns", "OBJECT_ID,CODE");
        params.put("RetrieveArgs.idValues", "W1,A");
        params.put("RetrieveArgs.numberColumns", "OIL,GAS,WATER,COND,LIQ");
        params.put("RetrieveArgs.numberLabel", "Oil,Gas,Water,Cond");
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        TrendingFormModel model = new TrendingFormModel();
        model.init(new ViewEventImpl("trending", null, params));
        return DocumentHelper.parseText(model.toXml());
    }

    private static String value(Document doc, String name) {
        return doc.valueOf("/data/object[@name='SETTINGS']/property[@name='" + name + "']/@datavalue");
    }

    @Test
    public void buildsTheSettingsFormWithDatesThirtyDaysApart() throws Exception {
        // The time of day is dropped: TODATE is the given date at midnight and FROMDATE is thirty
        // days before it. Setting propertyName to GAS ticks only the GAS checkbox, so the four
        // flags read N Y N N.
        Document doc = run("RetrieveArgs.dateValue", "2024-03-15T10:20:00", "RetrieveArgs.propertyName", "GAS");
        assertEquals("2024-02-14T00:00:00", value(doc, "FROMDATE"));
        assertEquals("2024-03-15T00:00:00", value(doc, "TODATE"));
        assertEquals("N Y N N", value(doc, "OIL") + " " + value(doc, "GAS") + " " + value(doc, "WATER") + " " + value(doc, "COND"));
        // The comma lists of idColumns and idValues are rejoined with :: separators.
        assertEquals("WELL_DATA OBJECT_ID::CODE W1::A", value(doc, "COMP_CLASS") + " " + value(doc, "COLUMNS") + " " + value(doc, "VALUES"));
        assertEquals("true", doc.valueOf("/data/class/property[@name='VALUES']/@viewhidden"));
    }

    @Test
    public void laysOutThreeCheckboxesPerColumnAndDefaultsTheOptionalArgs() throws Exception {
        // The literal strings null and undefined count as absent, so both optional args come out
        // empty. With no dateValue the dates fall back to today and thirty days before.
        Document doc = run("RetrieveArgs.reportColumns", "null", "RetrieveArgs.dateRangeColumn", "undefined");
        // four labels for five columns: LIQ is dropped; the fourth checkbox starts the next column pair
        assertEquals("", doc.valueOf("/data/class/property[@name='LIQ']/@name"));
        assertEquals("1/3", doc.valueOf("/data/class/property[@name='COND']/@viewrow") + "/"
                + doc.valueOf("/data/class/property[@name='COND']/@viewcol"));
        assertEquals("4", doc.valueOf("/data/class/label[@name='COND']/@viewcol"));
        assertEquals("", value(doc, "REPORTCOLUMNS") + value(doc, "DATERANGECOLUMN"));
        assertEquals(DateHelper.getToday(), value(doc, "TODATE"));
        assertEquals(DateHelper.getRelativeDate(DateHelper.getToday(), -30), value(doc, "FROMDATE"));
    }
}
