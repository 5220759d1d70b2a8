package com.ec.pf.screenlet.imageform.model.web;

import com.ec.pf.screenlet.common.model.web.SaxonEmitter;
import com.ec.pf.screenlet.form.model.web.FormTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.dom4j.Element;

/**
 * this class transforms formsheet in XML result to the imageform view layout
 */
public class ImageFormTransformer extends FormTransformer {
	/**
	 * Set by setChildProperties; emitMainHtmlStart and getViewGroupList dereference it, so it must
	 * be set before either runs.
	 */
	Element classElement = null;

	/**
	 * The tag codes and isFieldSet are written by emitMainHtmlBeforeGroupRun and read by
	 * emitMainHtmlAfterGroupRun, so each group's before and after calls must pair up with no other
	 * group in between.
	 */
	int fieldSetCode = 0;

	int legendCode = 0;

	int tableCode = 0;

	int trCode = 0;

	int tdCode = 0;

	boolean isFieldSet = false;

	/**
	 * Maps a viewgroup id to its group element. It is filled only once, on the first
	 * getViewGroupList call while the map is empty.
	 */
	Map groupMap = new HashMap();

	/**
	 * do nothing for imageform
	 * 
	 * @throws TransformerException
	 */
	protected void emitMainHtmlEnd(SaxonEmitter emitter)
			throws TransformerException {

	}

	/**
	 * do nothing for imageform
	 * 
	 * @throws TransformerException
	 */
	protected void emitMainHtmlNoRecords(SaxonEmitter emitter)
			throws TransformerException {

	}

	/**
	 * emiter the background image of the imageform
	 * 
	 * @throws TransformerException
	 */
	protected void emitMainHtmlStart(SaxonEmitter emitter)
			throws TransformerException {
		// Stays false when either the backgroundimage element or its url is missing, so both cases
		// show the placeholder paragraph.
		boolean found = false;
		Element backgroundImageElement = classElement
				.element("backgroundimage");

		if (backgroundImageElement != null) {
			String imgUrl = backgroundImageElement.attributeValue("url");

			if (isDef(imgUrl)) {
				found = true;
				String width = backgroundImageElement.attributeValue("width");
				String height = backgroundImageElement.attributeValue("height");

				int imgCode = emitter.writeStartTag("img");
				emitter.writeAttribute("id", "myObjectImg");
				emitter.writeAttribute("src", imgUrl);
				emitter.writeAttribute("border", "0");

				if (isDef(width)) {
					emitter.writeAttribute("width", width);
				}
				if (isDef(height)) {
					emitter.writeAttribute("height", height);
				}
				emitter.writeEndTag(imgCode);
			}
		}

		if (!found) {
			int pCode = emitter.writeStartTag("p");
			emitter
					.writeContent("did not find imageFormUrl property for background picture");
			emitter.writeEndTag(pCode);
		}
	}

	/**
	 * emit the fieldset tag if the group has a label, then open the table
	 * 
	 * @throws TransformerException
	 */
	protected void emitMainHtmlBeforeGroupRun(SaxonEmitter emitter,
			String groupId) throws TransformerException {
		Element groupElement = (Element) groupMap.get(groupId);

		String viewGroupLabel = groupElement.attributeValue("viewgrouplabel");
		String viewPosX = groupElement.attributeValue("viewposx");
		String viewPosY = groupElement.attributeValue("viewposy");

		// Example: viewposy "40" and positiontop "100" give top: 140, while viewposx goes into
		// left unchanged.
		int posY = atoi(viewPosY);

		String positionTop = emitter.getViewEvent().getParameter("positiontop");

		if (isDef(positionTop))
			posY += atoi(positionTop);

		String style = "z-index: 1; position: absolute;left:" + viewPosX
				+ "; top: " + posY;

		isFieldSet = isDef(viewGroupLabel);

		if (isFieldSet) {
			// The fieldset stays open around the table and is closed in emitMainHtmlAfterGroupRun.
			fieldSetCode = emitter.writeStartTag("fieldset");
			emitter.writeAttribute("style", style);

			legendCode = emitter.writeStartTag("legend");
			emitter.writeContent(viewGroupLabel);
			emitter.writeEndTag(legendCode);
		}

		tableCode = emitter.writeStartTag("table");
		emitter.writeAttribute("border", "0");
		emitter.writeAttribute("cellspacing", "0");
		emitter.writeAttribute("cellpadding", "0");

		// without a fieldset the table itself carries the position
		if (!isFieldSet)
			emitter.writeAttribute("style", style);
	}

	/**
	 * emit end tags for the group
	 * 
	 * @throws TransformerException
	 */
	protected void emitMainHtmlAfterGroupRun(SaxonEmitter emitter,
			String groupId) throws TransformerException {
		// Closing runs table then fieldset, the reverse of the opening order.
		emitter.writeEndTag(tableCode);

		if (isFieldSet) {
			emitter.writeEndTag(fieldSetCode);
		}
	}

	/**
	 * do nothing for imageform
	 * 
	 * @throws TransformerException
	 */
	protected void emitGroupHtmlStart(SaxonEmitter emitter) throws TransformerException {
	    
	  }

	/**
	 * do nothing for imageform
	 * 
	 * @throws TransformerException
	 */
	protected void emitGroupHtmlEnd(SaxonEmitter emitter) throws TransformerException {
	    
	  }

	/**
	 * include every element except groups without a view row
	 */
	protected boolean shouldIncludeClassElement(Element element, String elementName) {
		// Non-group properties are always included.
		if (!"group".equals(elementName))
			return true;

		// emiter the property by checking whether the group is hidden
		return isDef(element.attributeValue("viewrow"));
	}

	/**
	 * remember the class element for the later group and image lookups
	 */
	protected void setChildProperties(Element masterClassElement, Map viewGroupPropertyMap,
			Map propertyNoMap, Set uniqueGroups) {
		classElement = masterClassElement;
	}

	/**
	 * keep only the view groups that have a horizontal position
	 */
	protected List getViewGroupList(Set uniqueGroups) {
		// group map
		if (groupMap.size() == 0) {
			Iterator groupIterator = classElement.elementIterator("group");

			while (groupIterator.hasNext()) {
				Element groupElement = (Element) groupIterator.next();

				String viewGroupId = groupElement.attributeValue("viewgroup");

				// A later group with the same viewgroup id replaces the earlier one.
				groupMap.put(viewGroupId, groupElement);
			}
		}

		List list = new ArrayList();

		Iterator groupIter = uniqueGroups.iterator();

		while (groupIter.hasNext()) {
			String groupId = (String) groupIter.next();

			// Every id in uniqueGroups must be in groupMap, otherwise groupElement is null and the
			// next line throws.
			Element groupElement = (Element) groupMap.get(groupId);

			String viewposx = groupElement.attributeValue("viewposx");

			if (isDef(viewposx)) {
				list.add(groupId);
			}
		}
		return list;
	}
}
