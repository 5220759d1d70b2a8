package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class SortTransformerTest {

    /** Objects named by id; A has no V, B an empty V. */
    private static final String DATA = "<data><object id='A'><property name='K' datavalue='x'/></object>"
            + "<class name='C'/>"
            + "<object id='B'><property name='V' datavalue=''/><property name='K' datavalue='b'/></object>"
            + "<object id='C'><property name='V' datavalue='10'/><property name='K' datavalue='A'/></object>"
            + "<object id='D'><property name='V' datavalue='9'/><property name='K' datavalue='a'/></object>"
            + "<object id='E'><property name='V' datavalue='0'/><property name='K' datavalue='c'/></object></data>";

    /** Sorts by the name, order and datatype triples and gives the root's children as ids. */
    private static String sort(String... triples) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        for (int i = 0; i < triples.length; i += 3) {
            String prefix = "prop" + (i / 3 + 1) + "_";
            args.put(prefix + "name", triples[i]);
            if (triples[i + 1] != null) {
                args.put(prefix + "order", triples[i + 1]);
            }
            if (triples[i + 2] != null) {
                args.put(prefix + "datatype", triples[i + 2]);
            }
        }
        Document doc = new SortTransformer().transform(DocumentHelper.parseText(DATA), args, null);
        StringBuilder ids = new StringBuilder();
        for (Iterator it = doc.getRootElement().elementIterator(); it.hasNext();) {
            Element e = (Element) it.next();
            ids.append(e.getName().equals("object") ? e.attributeValue("id") : "-");
        }
        return ids.toString();
    }

    @Test
    public void numberSortDescendingPutsObjectsAfterTheOtherChildren() throws Exception {
        assertEquals("-BCDEA", sort("V", "descending", "number"));
    }

    @Test
    public void eachDatatypeHasItsOwnOrder() throws Exception {
        // missing first, then empty (NaN ranks above every number, so last of the numbers)
        assertEquals("-AEDCB", sort("V", null, "NUMBER"));
        assertEquals("-AEDCB", sort("V", "ASC", "FLOAT"));
        // text: "" < "0" < "10" < "9"; case is ignored and ties (C, D) keep their order
        assertEquals("-ABECD", sort("V", null, null));
        assertEquals("-CDBEA", sort("K", null, null));
        // integer: "" counts as 0 and ties with E, so K decides
        assertEquals("-ABEDC", sort("V", null, "INTEGER", "K", null, null));
        assertEquals("-AEBDC", sort("V", null, "INTEGER", "K", "DESC", "TEXT"));
    }
}
