/*
 * Checks the row and column positions that AddFormLayout gives to a WELL class's properties and
 * the labels it adds, for several values of placing. layout() writes each child of the class as
 * its element's first letter, name and row,col, so p stands for property and l for label. Hidden
 * properties H and G, marked with either case of "true", get fixed positions in row 1 and no
 * label.
 */
package com.ec.pf.screenlet.form.model.web;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class AddFormLayoutTest {

    private static final String DATA = "<data><class name='WELL'><property name='A'/><property name='H' viewhidden='true'/>"
            + "<property name='B'/><property name='G' viewhidden='TRUE'/><property name='C'/></class></data>";

    /** Lays out with the given placing (and columnNumber) and gives each element as name:row,col. */
    private static String layout(String placing, String columnNumber) throws Exception {
        Map<String, String> args = new HashMap<String, String>();
        args.put("placing", placing);
        args.put("columnNumber", columnNumber);
        Document doc = new AddFormLayout().transform(DocumentHelper.parseText(DATA), args, null);
        StringBuilder out = new StringBuilder();
        for (Iterator it = doc.getRootElement().element("class").elementIterator(); it.hasNext();) {
            Element e = (Element) it.next();
            // Every child, label or property, is expected in view group 1.
            assertEquals("1", e.attributeValue("viewgroup"));
            out.append(e.getName().charAt(0)).append(e.attributeValue("name")).append(':')
                    .append(e.attributeValue("viewrow")).append(',').append(e.attributeValue("viewcol")).append(' ');
        }
        // trim drops the space appended after the last entry.
        return out.toString().trim();
    }

    @Test
    public void labelsGoLeftOfTheirPropertiesAndHiddenOnesToRowOne() throws Exception {
        // With no placing, labels are appended after the properties in column 1, and the visible
        // properties go down column 2. Hidden H and G take row 1, columns 5 and 4.
        assertEquals("pA:1,2 pH:1,5 pB:2,2 pG:1,4 pC:3,2 lA:1,1 lB:2,1 lC:3,1", layout(null, null));
    }

    @Test
    public void horizontalPlacings() throws Exception {
        // Labels go in row 1 and properties in row 2, with columns 1 to 3 in class order.
        assertEquals("pA:2,1 pH:1,5 pB:2,2 pG:1,4 pC:2,3 lA:1,1 lB:1,2 lC:1,3", layout("horizontal_labels_above", null));
        // All entries go in row 1 as label then property pairs: A at 1,2, B at 3,4 and C at 5,6.
        // The hidden ones keep columns 5 and 4.
        assertEquals("pA:1,2 pH:1,5 pB:1,4 pG:1,4 pC:1,6 lA:1,1 lB:1,3 lC:1,5", layout("horizontal_labels_between", null));
        // two per row: C starts row 2
        assertEquals("pA:1,2 pH:1,5 pB:1,4 pG:1,4 pC:2,2 lA:1,1 lB:1,3 lC:2,1",
                layout("horizontal_vertical_labels_above", "2"));
    }
}
