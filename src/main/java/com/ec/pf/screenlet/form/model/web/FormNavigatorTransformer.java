/*
 * Renders each form property as a small inline table, with its label in the top cell and the field
 * content, written between emitGroupHtmlFieldStart and emitGroupHtmlFieldEnd, in the cell below.
 * Only property elements are included, and all of them fall in group "1". The main, group and row
 * hooks write nothing except the obj_1 and last_obj anchors. The table, tr and td codes are shared
 * through fields set in emitMainHtmlBeforeGroupRun, and propertyNoMap, set by setChildProperties,
 * must be in place before any field is emitted.
 */
package com.ec.pf.screenlet.form.model.web;

import com.ec.pf.screenlet.common.model.web.SaxonEmitter;

import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.dom4j.Element;

public class FormNavigatorTransformer extends AbstractFormTransformer {

	int aCode = 0;
	int tableCode = 0;
	int trCode = 0;
	int tdCode = 0;
	/**
	 * Maps property names to the numbers used in field ids; it stays null until setChildProperties
	 * runs.
	 */
	Map propertyNoMap = null;

	protected void emitMainHtmlStart(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitMainHtmlNoRecords(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitMainHtmlEnd(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
		aCode = emitter.allocate("a");
		emitter.writeStartTag(aCode);
		emitter.writeAttribute("name", "last_obj");
		emitter.writeEndTag(aCode);
	}

	protected void emitMainHtmlBeforeGroupRun(SaxonEmitter emitter, String groupId)
	throws javax.xml.transform.TransformerException {
		// Tag codes are allocated here; emitMainHtmlEnd allocates its anchor itself, as it also
		// runs when no group was emitted.
		aCode = emitter.allocate("a");
		tableCode = emitter.allocate("table");
		trCode = emitter.allocate("tr");
		tdCode = emitter.allocate("td");
		emitter.writeStartTag(aCode);
		emitter.writeAttribute("name", "obj_1");
		emitter.writeEndTag(aCode);
	}

	protected void emitMainHtmlAfterGroupRun(SaxonEmitter emitter, String groupId)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitGroupHtmlStart(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitGroupHtmlEnd(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitGroupHtmlEmptyRows(SaxonEmitter emitter, int emptyLines)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitGroupHtmlRowStart(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitGroupHtmlRowEnd(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitGroupHtmlEmptyCols(SaxonEmitter emitter, int emptyCols)
	throws javax.xml.transform.TransformerException {
	}

	protected void emitGroupHtmlFieldStart(SaxonEmitter emitter,
			Element classSubElement, boolean isNotGroup, String colSpan, String rowSpan)
	throws javax.xml.transform.TransformerException {

		// Relies on the tag codes allocated in emitMainHtmlBeforeGroupRun, so that hook must run
		// before any field.
		emitter.writeStartTag(tableCode);
		emitter.writeAttribute("cellspacing", "0");
		emitter.writeAttribute("cellpadding", "0");
		emitter.writeAttribute("border", "0");
		emitter.writeAttribute("style", "display:inline");
		emitter.writeAttribute("class", "floating");

		emitter.writeStartTag(trCode);
		emitter.writeStartTag(tdCode);

		String viewHeight = classSubElement.attributeValue("viewheight");
		String viewValign = classSubElement.attributeValue("viewvalign");
		String viewAlign = classSubElement.attributeValue("viewalign");

		String viewLabel = classSubElement.attributeValue("viewlabel");
		String viewLabelUom = classSubElement.attributeValue("viewlabeluom");
		// The label falls back to the property name, and a unit is appended with no separator, so
		// viewlabel Weight with viewlabeluom (kg) reads Weight(kg).
		if (!isDef(viewLabel))
			viewLabel = classSubElement.attributeValue("name");

		emitter.writeAttribute("height", viewHeight);
		if (isDef(viewValign))
			emitter.writeAttribute("valign", viewValign);
		else
			emitter.writeAttribute("valign", "bottom");
		emitter.writeAttribute("align", viewAlign);
		emitter.writeAttribute("nowrap", "nowrap");
		emitter.writeAttribute("class", "label");
		if (isDef(viewLabelUom))
			viewLabel = viewLabel + viewLabelUom;

		// The label's for attribute points at the field id built from the property's number, so
		// number 3 gives myObject_obj_1_datavalue_3; a name missing from the map yields the text
		// null.
		String objName = "obj_1_datavalue_"
			+ propertyNoMap.get(classSubElement.attributeValue("name"));

		int labelCode = emitter.writeStartTag("label");
		emitter.writeAttribute("for", "myObject_" + objName);
		emitter.writeContent(viewLabel);
		emitter.writeEndTag(labelCode);

		emitter.writeEndTag(tdCode);
		
		// The label row is closed and a second row and cell are left open, so the field content
		// lands beneath the label until emitGroupHtmlFieldEnd closes them.
		emitter.writeEndTag(trCode);
		emitter.writeStartTag(trCode);
		emitter.writeStartTag(tdCode);
	}

	protected void emitGroupHtmlFieldEnd(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {

		// Closes the cell, row and table left open by emitGroupHtmlFieldStart, in reverse order.
		emitter.writeEndTag(tdCode);

		emitter.writeEndTag(trCode);
		emitter.writeEndTag(tableCode);
	}

	protected String getGroupForProperty(Element property) {
		// Every property goes into the single group 1.
		return "1";
	}

	protected boolean shouldIncludeClassElement(Element classElement,
			String classelementname) {
		//only include properties to the navigator
		return "property".equals(classelementname);
	}

	protected void setChildProperties(Element classElement, Map viewGroupPropertyMap,
			Map propertyNoMap, Set groups) {
		// Only the number map is kept; the other arguments are ignored.
		this.propertyNoMap = propertyNoMap;
	}

}
