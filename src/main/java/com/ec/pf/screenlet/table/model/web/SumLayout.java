/*
 * Marks each class property in the data document for a sum row: properties with a column sum
 * function become read-only strings, all others become labels, and the same document is returned
 * changed in place.
 */
package com.ec.pf.screenlet.table.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class SumLayout implements IDocumentTransformer {

	public Document transform(Document data, Map args, ViewEvent viewEvent)
			throws TransformerException {

		List properties = data.selectNodes("/data/class/property");

		for (Iterator it = properties.iterator(); it.hasNext();) {
			// each member is property of class
			Element property = (Element) it.next();

			String calculateValue = property.attributeValue("viewcolsumfunc");

			// A missing and an empty viewcolsumfunc both count as no sum function; addAttribute
			// replaces any viewtype already set.
			if (calculateValue != null && !calculateValue.equals("")) {
				property.addAttribute("viewtype", "string");
				property.addAttribute("vieweditable", "false");
			} else {
				property.addAttribute("viewtype", "label");
			}
		}

		return data;
	}
}
