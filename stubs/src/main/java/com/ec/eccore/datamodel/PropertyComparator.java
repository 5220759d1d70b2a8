package com.ec.eccore.datamodel;

import java.util.Comparator;
import org.dom4j.Element;

/** Stand-in for the framework's PropertyComparator: orders property and label elements by viewrow, then viewcol. */
public class PropertyComparator implements Comparator<Element> {

    public int compare(Element a, Element b) {
        int byRow = Integer.compare(number(a, "viewrow"), number(b, "viewrow"));
        return byRow != 0 ? byRow : Integer.compare(number(a, "viewcol"), number(b, "viewcol"));
    }

    private static int number(Element e, String attribute) {
        String value = e.attributeValue(attribute);
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }
}
