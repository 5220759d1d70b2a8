/*
 * Renames the two properties whose names arrive as the FROM and TO arguments to the fixed names
 * from and to. It does this first in the class definition at /data/class, then inside every object
 * under /data, so later graph rendering can read them as range values. The document is changed in
 * place and returned. Missing arguments only log a warning, while a name absent from the class or
 * from any object raises TransformerException.
 */
package com.ec.frmw.pf.screenlet.graph.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;

/**
 * Rename the class and object attributes to from/to so that they can be used as
 * area values when rendering the graph
 */
public class MarkerTransformer implements IDocumentTransformer {

	private Logger log = Logger.getLogger(MarkerTransformer.class);

	/**
	 * Compiled once and shared by all instances.
	 */
	private static final XPath classXPath = DocumentHelper
			.createXPath("/data/class");

	private static final XPath dataXPath = DocumentHelper.createXPath("/data");

	public Document transform(Document data, Map args, ViewEvent viewEvent)
			throws TransformerException {
		String from = (String) args.get("FROM");
		String to = (String) args.get("TO");
		if (from != null && to != null) {
			// Class properties
			Element classElement = (Element) classXPath.selectSingleNode(data);
			// Walks every child of the class element, and a match anywhere in the class sets the
			// flag.
			Iterator cp = classElement.elementIterator();
			boolean fromRenamed = false;
			boolean toRenamed = false;
			while (cp.hasNext()) {
				Element property = (Element) cp.next();
				if (from.equals(property.attributeValue("name"))) {
					property.addAttribute("name", "from");
					fromRenamed = true;
				}
				if (to.equals(property.attributeValue("name"))) {
					property.addAttribute("name", "to");
					toRenamed = true;
				}
			}
			if (!fromRenamed || !toRenamed)
				throw new TransformerException(
						"Could not find and rename class atributes: " + from
								+ " or " + to);
			// Object(s) properties
			Element dataElement = (Element) dataXPath.selectSingleNode(data);
			Iterator objects = dataElement.elementIterator("object");
			while (objects.hasNext()) {
				// The flags reset for each object, so each object must hold both properties on its
				// own.
				fromRenamed = false;
				toRenamed = false;
				Element object = (Element) objects.next();
				Iterator op = object.elementIterator("property");
				while (op.hasNext()) {
					Element property = (Element) op.next();
					if (property.attributeValue("name").equals(from)) {
						property.addAttribute("name", "from");
						fromRenamed = true;
					}
					if (property.attributeValue("name").equals(to)) {
						property.addAttribute("name", "to");
						toRenamed = true;
					}
				}
				// Objects before the failing one stay renamed, so a thrown exception leaves the
				// document partly changed.
				if (!fromRenamed || !toRenamed)
					throw new TransformerException(
							"Could not find and rename object atributes: "
									+ from + " or " + to);
			}
		} else {
			log.warn("Missing FROM [" + from + "] or TO [" + to
					+ "] argument, no markers will rendered");
		}
		// Skips serializing the whole document unless debug output is on.
		if (log.isDebugEnabled()) {
			Document doc = data.getDocument();
			try {
				log.debug("Result after marker transforming:\n" + XMLFormatHelper.toXml(doc));
			} catch (IOException e) {
				log.debug("Failed to convert doc to xml", e);
			}
		}
		return data;
	}
}
