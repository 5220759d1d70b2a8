/*
 * Builds the HTML for a table view by writing elements through a SaxonEmitter; the string results
 * are always empty and the output is the emitted markup. editTree drives the flow: it writes a
 * reset script, finds the master class element, and collects the non-hidden properties. It then
 * writes a heading div through heading, which calls tdSpacing, writePreviousHeader and sortFilter,
 * and a data div whose rows come from getRows, which calls getTree once per visible column. Start
 * tags return codes that later end tags, and repeated start tags of the same element, take, so
 * every open and close must stay nested in the order shown.
 */
package com.ec.pf.screenlet.table.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.pf.screenlet.common.model.web.ComponentEmitter;
import com.ec.pf.screenlet.common.model.web.SaxonEmitter;
import com.ec.pf.screenlet.common.model.web.SimpleCachedNodeInfo;
import com.icl.saxon.Context;
import com.icl.saxon.expr.NodeSetValue;
import com.icl.saxon.expr.XPathException;
import com.icl.saxon.om.AbstractNode;
import com.icl.saxon.om.NodeEnumeration;
import com.icl.saxon.om.NodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Category;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps no per-call state besides the shared logger; editTree creates the emitter and passes it
 * down to every other method.
 */
public class TableEmitter {

	/**
	 * Used only by getTree, when an object lacks a property that the column list names.
	 */
	private static Category cat =
		Category.getInstance(TableEmitter.class.getName());

	/**
	 * All output goes through a new SaxonEmitter as a side effect, and the returned string is
	 * always empty.
	 */
	public String editTree(
		final Context ctx,
		final ViewEvent viewEvent,
		final NodeSetValue dataNodeSet,
		final NodeSetValue sortedProperty,
		final String masterClass,
		final String tdWidth)
		throws XPathException, TransformerException {
		// Runtime exceptions fail the transformation.
		try {
			SaxonEmitter emitter = new SaxonEmitter(ctx);
			// The view event must be set before heading runs, because sortFilter reads the request
			// parameters back through getViewEvent.
			emitter.setViewEvent(viewEvent);
			// Only allocated here, so the same code can open both the no_records anchor and the
			// last_obj anchor later.
			int aCode = emitter.allocate("a");
			int scriptCode = emitter.writeStartTag("script");
			emitter.writeAttribute("language", "JavaScript");
			emitter.writeContent("//do not include this for insert\n//objstart\n//objend\nmyObject.setCurrentRow(0);\n");
			emitter.writeEndTag(scriptCode);
			// Retrieve the single class which is the main class of this view.
			NodeEnumeration nodeEnum = dataNodeSet.enumerate();
			NodeInfo classElement = null;
			dataLoop:
			while (nodeEnum.hasMoreElements()) {
				NodeInfo dataNode = (NodeInfo) nodeEnum.nextElement();
				String elementName = dataNode.getLocalName();
				if ("data".equals(elementName)) {
					AbstractNode dataElement = (AbstractNode) dataNode;
					NodeList nodes = dataElement.getChildNodes();
					int nodesCount = nodes.getLength();
					for (int i = 0; i < nodesCount; i++) {
						Node node = nodes.item(i);
						if ("class".equals(node.getLocalName())) {
							NodeInfo clsNode = (NodeInfo) node;
							if (masterClass.equals(clsNode.getAttributeValue("", "name"))) {
								classElement = clsNode;
								break dataLoop;
							}
						}
					}
				}
			} // while iterating over data nodes
			// Both flags and the properties list are built only from property elements whose
			// viewhidden is not exactly "true", in the order sortedProperty gives.
			boolean hasLabelHead = false;
			boolean hasLabelUom = false;
			List properties = new ArrayList();
			nodeEnum = sortedProperty.enumerate();
			while (nodeEnum.hasMoreElements()) {
				NodeInfo node = (NodeInfo) nodeEnum.nextElement();
				if ("property".equals(node.getLocalName())) {
					// getRows applies the same viewhidden test, so heading columns and data
					// columns line up when sortedProperty holds only property elements.
					if (!"true".equals(node.getAttributeValue("", "viewhidden"))) {

						properties.add(node);

						if (isDef(node.getAttributeValue("", "viewlabelhead"))) {
							hasLabelHead = true;
						}

						if (isDef(node.getAttributeValue("", "viewlabeluom"))) {
							hasLabelUom = true;
						}
					}
				}
			}

			// Heading height is 37 with both label rows, 26 with group heads only, and 25
			// otherwise.
			int divHeight = 25;

			if (hasLabelHead && hasLabelUom)
				divHeight = 37;
			if (hasLabelHead && !hasLabelUom)
				divHeight = 26;
			if (!hasLabelHead && hasLabelUom)
				divHeight = 25;

			int divCode = emitter.writeStartTag("div");
			emitter.writeAttribute("class", "heading");
			emitter.writeAttribute("style", "height: " + divHeight + "px;");
			int tableCode = emitter.writeStartTag("table");
			emitter.writeAttribute("cellpadding", "0");
			emitter.writeAttribute("cellspacing", "0");
			emitter.writeAttribute("style", "width:1px;");
			int tablebodyCode = emitter.writeStartTag("tablebody");
			heading(emitter,  classElement, hasLabelHead, hasLabelUom, properties);
			emitter.writeEndTag(tablebodyCode);
			emitter.writeEndTag(tableCode);
			emitter.writeEndTag(divCode);
			// Reopening with the saved codes writes the same div, table and tablebody elements
			// again, this time for the data area.
			emitter.writeStartTag(divCode);
			emitter.writeAttribute("class", "data");
			emitter.writeStartTag(tableCode);
			emitter.writeAttribute("cellpadding", "0");
			emitter.writeAttribute("cellspacing", "0");
			emitter.writeAttribute("style", "width:100%; cursor: hand;");
			emitter.writeStartTag(tablebodyCode);

			// getRows writes the rows straight into the open tablebody and returns how many
			// master-class objects it found.
			int rows =
				getRows(emitter, dataNodeSet, sortedProperty, masterClass);

			// With no rows, a placeholder row holding the translated message sits inside the
			// no_records anchor, and a script reports a row count of 0.
			if (rows == 0) {
				emitter.writeStartTag(aCode);
				emitter.writeAttribute("name", "no_records");
				int trCode = emitter.writeStartTag("tr");
				int tdCode = emitter.writeStartTag("td");
				emitter.writeAttribute("style", "width:4px;border:none;");
				emitter.writeAttribute("nowrap", "nowrap");
				emitter.writeEndTag(tdCode);
				emitter.writeStartTag(tdCode);
				emitter.writeAttribute("nowrap", "nowrap");
				emitter.writeAttribute("style", "border:none;");
				int brCode = emitter.writeStartTag("br");
				emitter.writeEndTag(brCode);
				String noRecords = emitter.translate("no records found...");
				emitter.writeContent(noRecords);
				emitter.writeEndTag(tdCode);
				emitter.writeEndTag(trCode);
				emitter.writeEndTag(aCode);
				emitter.writeStartTag(scriptCode);
				emitter.writeAttribute("language", "JavaScript");
				emitter.writeContent("myObject.setRowCount(0);");
				emitter.writeEndTag(scriptCode);
			}
			// The last_obj anchor is written whether or not rows exist, so it always follows the
			// last row or the placeholder.
			emitter.writeStartTag(aCode);
			emitter.writeAttribute("name", "last_obj");
			emitter.writeEndTag(aCode);
			emitter.writeEndTag(tablebodyCode);
			emitter.writeEndTag(tableCode);
			emitter.writeEndTag(divCode);

			return "";
		} catch (RuntimeException e) {
			// Wrapping turns any runtime failure, such as a NullPointerException from a missing
			// attribute, into a TransformerException.
			throw new TransformerException(e);
		}
	}

	/**
	 * Writes one anchor and one tr for every object child of a data element whose name equals
	 * mainClass, numbering rows from 1. It returns that number.
	 */
	public int getRows(
		final SaxonEmitter emitter,
		final NodeSetValue dataNodeSet,
		final NodeSetValue sortedProperty,
		final String mainClass)
		throws XPathException, TransformerException {
		int rowCounter = 0;
		// this list keeps the column order
		List visibleColumns = new ArrayList();
		// Counts every sortedProperty node, hidden ones included, so a column keeps its position
		// in the full list. For example, with the second of three properties hidden, the visible
		// cells are named datavalue_1 and datavalue_3.
		int colCounter = 0;
		NodeEnumeration sortedEnum = sortedProperty.enumerate();
		while (sortedEnum.hasMoreElements()) {
			NodeInfo sortedNode = (NodeInfo) sortedEnum.nextElement();
			colCounter++;
			if (!"true".equals(sortedNode.getAttributeValue("", "viewhidden"))) {
				visibleColumns.add(new SimpleCachedNodeInfo(sortedNode, colCounter));
			}
		}
		int visibleColumnsCount = visibleColumns.size();
		// Iterate over datanodes
		NodeEnumeration nodeEnum = dataNodeSet.enumerate();
		int trCode = emitter.allocate("tr");
		int tdCode = emitter.allocate("td");
		// this map makes sure we can refer
		// to each property in a single object
		Map objectProperties = new HashMap();
		while (nodeEnum.hasMoreElements()) {
			NodeInfo dataNode = (NodeInfo) nodeEnum.nextElement();
			String elementName = dataNode.getLocalName();
			if ("data".equals(elementName)) {
				AbstractNode dataElement = (AbstractNode) dataNode;
				NodeList nodes = dataElement.getChildNodes();
				int nodesCount = nodes.getLength();
				for (int i = 0; i < nodesCount; i++) {
					Node node = nodes.item(i);
					if ("object".equals(node.getLocalName())) {
						NodeInfo objectNode = (NodeInfo) node;
						String objName = objectNode.getAttributeValue("", "name");
						// Rows are made only for objects named after the master class; mainClass
						// must not be null here.
						if (mainClass.equals(objName)) {
							rowCounter++;
							// Row start
							int aCode = emitter.writeStartTag("a");
							// The obj_N anchor comes before its row and uses the same N as the row
							// id and click handler.
							emitter.writeAttribute("name", "obj_" + rowCounter);
							emitter.writeEndTag(aCode);
							// each property gets its name from
							// the attribute "name"
							objectProperties.clear();
							NodeList objectChildren =
								node.getChildNodes();
							int objectChildrenCount =
								objectChildren.getLength();
							for (int j = 0; j < objectChildrenCount; j++) {
								Node child = objectChildren.item(j);
								if ("property".equals(child.getLocalName())) {
									NodeInfo childNode = (NodeInfo) child;
									String childName =
										childNode.getAttributeValue("", "name");
									objectProperties.put(childName, childNode);
								}
							}
							// Object-level verification values are passed down so getTree can use
							// them when a property has none of its own.
							String objectVerificationStatus =
								objectNode.getAttributeValue("", "objectVerificationStatus");
							String objectVerificationText =
								objectNode.getAttributeValue("", "objectVerificationText");
							emitter.writeStartTag(trCode);
							emitter.writeAttribute("name", "obj_" + rowCounter + "_status_1");
							emitter.writeAttribute("id", "myObjectForm_row_" + rowCounter);
							emitter.writeAttribute("onclick", "myObject.ECClickRow(" + rowCounter + ")");
							emitter.writeStartTag(tdCode);
							// Only the first row gets the spacing class, nowrap and a non-breaking
							// space in its leading cell; later rows leave it empty.
							if (rowCounter == 1) {
								emitter.writeAttribute("class", "spacing");
								emitter.writeAttribute("nowrap", "nowrap");
								emitter.writeNonBreakingSpace();
							}
							emitter.writeEndTag(tdCode);
							// One getTree call per visible column, in sortedProperty order, each
							// given its full-list column number.
							for (int j = 0; j < visibleColumnsCount; j++) {
								SimpleCachedNodeInfo sortedNode =
									(SimpleCachedNodeInfo) visibleColumns.get(j);

								String propertyName = sortedNode.getAttributeValue("name");

								getTree(
									emitter,
									sortedNode,
									Integer.toString(rowCounter),
									sortedNode.getColCounter(),
									propertyName,
									objectProperties,
									objectVerificationStatus,
									objectVerificationText);
							}
							// The trailing cell likewise gets full width and content only in row
							// 1.
							emitter.writeStartTag(tdCode);
							if (rowCounter == 1) {
								emitter.writeAttribute("style", "width:100%");
								emitter.writeAttribute("nowrap", "nowrap");
								emitter.writeNonBreakingSpace();
							}
							emitter.writeEndTag(tdCode);
							emitter.writeEndTag(trCode);
						} // only if object is the master class instance
					} // is object
				} // iterate over all trees from data
			} // is data
		} // iterate over all data nodes
		return rowCounter;
	}

	/**
	 * Writes exactly one td for one property of one row and returns "non" when the object lacks
	 * the property, otherwise "". Object-level attributes take precedence over the column's
	 * class-level ones.
	 */
	public String getTree(
		final SaxonEmitter emitter,
		final SimpleCachedNodeInfo classProperty,
		final String rowCounter,
		final String colCounter,
		final String propName,
		final Map objectProperties,
		final String objectVerificationStatus,
		final String objectVerificationText)
		throws XPathException, TransformerException {
		// The object's properties are looked up by the column's name attribute.
		NodeInfo objProperty = (NodeInfo) objectProperties.get(propName);
		// With no matching property, an empty td keeps the later cells under their headings.
		if (objProperty == null) {
			// The gap is logged at fatal level, but rendering continues with an empty cell.
			cat.fatal("could not find objProperty");
			emitter.writeEndTag(emitter.writeStartTag("td"));
			return "non";
		}

		String tabOrder = "";
		String objPropValue = objProperty.getAttributeValue("", "datavalue");

		String viewWidth = classProperty.getAttributeValue("viewwidth");
		String maxLength = classProperty.getAttributeValue("datalength");
		// check if popups are needed
		boolean popup = false;
		// A popup is needed if either the column or the object property defines PopupQueryURL or
		// PopupURL.
		if (isDef(classProperty.getAttributeValue("PopupQueryURL"))
			|| isDef(classProperty.getAttributeValue("PopupURL"))
			|| isDef(objProperty.getAttributeValue("", "PopupQueryURL"))
			|| isDef(objProperty.getAttributeValue("", "PopupURL")))
			popup = true;
		// Row 3, column 2 gives the field name obj_3_datavalue_2.
		String objName = "obj_" + rowCounter + "_datavalue_" + colCounter;
		// object-level attributes override the class-level ones

		String editable =
			objProperty.getAttributeValue("", "vieweditable");
		// An empty attribute counts as undefined through isDef, so it also falls back to the
		// class-level value.
		if (!isDef(editable)) {
			editable = classProperty.getAttributeValue("vieweditable");
		}
		String viewType =
			objProperty.getAttributeValue("", "viewtype");
		if (!isDef(viewType)) {
			viewType = classProperty.getAttributeValue("viewtype");
		}
		String dataRequired =
			objProperty.getAttributeValue("", "datarequired");
		if (!isDef(dataRequired)) {
			dataRequired = classProperty.getAttributeValue("datarequired");
		}
		String verificationStatus =
			objProperty.getAttributeValue("", "verificationStatus");
		// Property-level verification values replace the object-level ones only when defined.
		if (!isDef(verificationStatus))
			verificationStatus = objectVerificationStatus;
		String verificationText =
			objProperty.getAttributeValue("", "verificationText");
		if (!isDef(verificationText))
			verificationText = objectVerificationText;

		String viewFormatMask =
			classProperty.getAttributeValue("viewformatmask");
		String dataType = classProperty.getAttributeValue("datatype");

		boolean isNumber =
			"FLOAT".equals(dataType)
				|| "INTEGER".equals(dataType)
				|| "NUMBER".equals(dataType);
		int tdCode = emitter.allocate("td");
		int tableCode = 0;
		int trCode = 0;

		emitter.writeStartTag(tdCode);
		// rowCounter arrives as text, so the first row is recognised by the string "1".
		if ("1".equals(rowCounter)) {
			emitter.writeAttribute("nowrap", "nowrap");
		}
		// Label cells with STRING or DATE types get no style, numeric types are right-aligned, and
		// any other type gets a width taken from viewwidth.
		if ("label".equals(viewType)) {
			String style = null;
			if (!"STRING".equals(dataType) && !"DATE".equals(dataType)) {
				if (isNumber) {
					style = "text-align:right;";
				} else {
					style = "width:" + viewWidth + ";";
				}
			}
			if (style != null) {
				emitter.writeAttribute("style", style);
			}
		} else if ("checkbox".equals(viewType)) {
			emitter.writeAttribute("align", "center");
		}
		// Non-label cells that need a popup or hold a DATE get an inner table unless editable is
		// exactly "false"; a missing editable value still counts as editable.
		boolean hasInnerTable =
			!"label".equals(viewType)
				&& (popup|| "DATE".equals(dataType) )
				&& !"false".equals(editable);
		if (hasInnerTable) {
			trCode = emitter.allocate("tr");
			tableCode = emitter.allocate("table");
			emitter.writeStartTag(tableCode);
			emitter.writeAttribute("cellspacing", "0");
			emitter.writeAttribute("cellpadding", "0");
			emitter.writeAttribute("class", "inCell");
			// The inner tr and td are opened by name and closed later through trCode and tdCode,
			// which were allocated for the same element names.
			emitter.writeStartTag("tr");
			emitter.writeStartTag("td");
			emitter.writeAttribute("style", "width:100%");
		}
		boolean gotOutput = false;
		// A checkbox view takes precedence over the data type; types other than STRING, ID, the
		// three numeric ones and DATE leave the cell empty.
		if ("checkbox".equals(viewType)) {
			gotOutput = ComponentEmitter.emitCheckbox(
				emitter,
				objName,
				objPropValue,
				editable,
				rowCounter,
				tabOrder, verificationStatus, verificationText);
		} else if ("STRING".equals(dataType) || "ID".equals(dataType)) {
			gotOutput = ComponentEmitter.emitString(
				emitter,
					objName,
					objPropValue,
					viewType,
					viewWidth,
					editable,
					maxLength,
					viewType,// viewHeight,
					null,// maxLengthString,
					null,// rowLength,
					popup,
					rowCounter,
					dataRequired,
					tabOrder, verificationStatus, verificationText);
		} else if (isNumber) {
			gotOutput = ComponentEmitter.emitNumber(
				emitter,
					objName,
					objPropValue,
					viewType,
					viewFormatMask,
					viewWidth,
					editable,
					maxLength,
					popup,
					rowCounter,
					dataRequired,
					tabOrder, verificationStatus, verificationText);
		} else if ("DATE".equals(dataType)) {
			gotOutput = ComponentEmitter.emitDate(
				emitter,
					objName,
					objPropValue,
					viewType,
					viewFormatMask,
					viewWidth,
					editable,
					rowCounter,
					dataRequired,
					tabOrder, verificationStatus, verificationText);
		}
		// The first inner cell closes, a second one takes the popup or date picker control, and
		// then the inner row and table close before the outer cell.
		if (hasInnerTable) {
			emitter.writeEndTag(tdCode);
			emitter.writeStartTag(tdCode);
			ComponentEmitter.emitPopupDatePicker(
				emitter,
					popup,
					rowCounter,
					colCounter,
					tabOrder);
			emitter.writeEndTag(tdCode);
			emitter.writeEndTag(trCode);
			emitter.writeEndTag(tableCode);
		}
		emitter.writeEndTag(tdCode);
		return "";
	}

	/**
	 * Only null and the empty string are undefined; a string of spaces counts as defined.
	 */
	public static final boolean isDef(final String text) {
		return (text != null && text.length() > 0);
	}

	/**
	 * Each heading row starts and ends with this cell, matching the leading and trailing cells
	 * that getRows writes in data rows.
	 */
	private void tdSpacing(final SaxonEmitter emitter) throws TransformerException {
		int tdCode = emitter.writeStartTag("td");
		emitter.writeAttribute("class", "spacing");
		emitter.writeAttribute("nowrap", "nowrap");
		emitter.writeNonBreakingSpace();
		emitter.writeEndTag(tdCode);
	}

	/**
	 * Writes one group-head cell spanning colSpan columns, showing a non-breaking space when the
	 * head is undefined, with no right border when isLast.
	 */
	private void writePreviousHeader(
		final SaxonEmitter emitter,
		final String lastHead,
		final int colSpan,
		final boolean isLast)
		throws TransformerException {
		int tdCode = emitter.writeStartTag("td");
		emitter.writeAttribute("valign", "middle");
		emitter.writeAttribute("nowrap", "nowrap");
		if (colSpan > 1) {
			emitter.writeAttribute("colspan", String.valueOf(colSpan));
		}

		if (isLast)
			emitter.writeAttribute("style", "border-right: none;");

		int spanCode = emitter.writeStartTag("span");
		emitter.writeAttribute("class", "underline");
		if (isDef(lastHead))
			emitter.writeContent(lastHead);
		else {
			emitter.writeNonBreakingSpace();
		}
		emitter.writeEndTag(spanCode);
		emitter.writeEndTag(tdCode);
	}

	/**
	 * Writes up to three rows: group heads when hasLabelHead, column labels always, and units when
	 * hasLabelUom. Row height is 10, or 25 when neither extra row is present.
	 */
	public void heading(
		final SaxonEmitter emitter,
		final NodeInfo classElement,
		final boolean hasLabelHead,
		final boolean hasLabelUom,
		final List properties)
		throws TransformerException {
		int colSpan = 1;
		String lastHead = "";
		int tdCode = emitter.allocate("td");
		int trCode = emitter.allocate("tr");

		int trHeight = 10;

		if (!hasLabelHead && !hasLabelUom)
			trHeight = 25;

		if (hasLabelHead) {
			emitter.writeStartTag(trCode);
			emitter.writeAttribute("style", "height: " + trHeight);

			tdSpacing(emitter);

			// Adjacent properties with equal viewlabelhead merge into one cell. Heads A, A, none,
			// B give a cell A spanning 2, a blank cell, and a cell B marked last.
			for (Iterator propertyIter = properties.iterator();
				propertyIter.hasNext();
				) {
				NodeInfo property = (NodeInfo) propertyIter.next();
				String viewLabelHead =
					property.getAttributeValue("", "viewlabelhead");
				// With no head, the pending group is flushed if there is one and a blank cell is
				// added for this property; when nothing is pending, the first write is itself the
				// blank cell.
				if (!isDef(viewLabelHead)) {
					writePreviousHeader(emitter, lastHead, colSpan, false);
					if (isDef(lastHead))
						writePreviousHeader(
							emitter,
							"",
							1,
							!propertyIter.hasNext());
					lastHead = viewLabelHead;
					colSpan = 1;
				} else if (lastHead != null && lastHead.equals(viewLabelHead)) {
					colSpan++;
				} else {
					// A new head flushes the previous group only if it had a head, then starts
					// counting again at 1.
					if (isDef(lastHead))
						writePreviousHeader(
							emitter,
							lastHead,
							colSpan,
							false);
					colSpan = 1;
					lastHead = viewLabelHead;
				}
			}
			// The final group is written with isLast so its right border is removed.
			if (isDef(lastHead))
				writePreviousHeader(emitter, lastHead, colSpan, true);
			tdSpacing(emitter);
			emitter.writeEndTag(trCode);
		}

		// The label row is always written; the last cell loses its right border, and viewheight
		// sets a cell height when defined.
		emitter.writeStartTag(trCode);
		emitter.writeAttribute("style", "height: " + trHeight);
		tdSpacing(emitter);
		for (Iterator propertyIter = properties.iterator();
			propertyIter.hasNext();
			) {
			NodeInfo property = (NodeInfo) propertyIter.next();
			emitter.writeStartTag(tdCode);
			emitter.writeAttribute("valign", "middle");
			emitter.writeAttribute("nowrap", "nowrap");

			String viewHeight = property.getAttributeValue("", "viewheight");
			String viewLabel = property.getAttributeValue("", "viewlabel");

			if (isDef(viewHeight))
				emitter.writeAttribute("height", viewHeight);
			if (!propertyIter.hasNext())
				emitter.writeAttribute("style", "border-right: none;");

			// Sort and filter icons are added only inside a defined label's span.
			if (isDef(viewLabel)) {
				int spanCode = emitter.writeStartTag("span");
				if (isDef(viewLabel))
					emitter.writeContent(viewLabel);

				sortFilter(emitter, property);

				emitter.writeEndTag(spanCode);
			} else {
				emitter.writeNonBreakingSpace();
			}
			emitter.writeEndTag(tdCode);
		}
		tdSpacing(emitter);
		emitter.writeEndTag(trCode);

		// uom
		if (hasLabelUom) {
			emitter.writeStartTag(trCode);
			emitter.writeAttribute("style", "height: " + trHeight);

			tdSpacing(emitter);

			for (Iterator propertyIter = properties.iterator();
				propertyIter.hasNext();
				) {
				NodeInfo property = (NodeInfo) propertyIter.next();
				emitter.writeStartTag(tdCode);
				emitter.writeAttribute("valign", "middle");
				emitter.writeAttribute("nowrap", "nowrap");

				if (!propertyIter.hasNext())
					emitter.writeAttribute("style", "border-right: none;");

				String viewLabelUom =
					property.getAttributeValue("", "viewlabeluom");
				if (isDef(viewLabelUom)) {
					int spanCode = emitter.writeStartTag("span");
					emitter.writeContent(viewLabelUom);
					emitter.writeEndTag(spanCode);
				} else {
					emitter.writeNonBreakingSpace();
				}
				emitter.writeEndTag(tdCode);
			}

			tdSpacing(emitter);
			emitter.writeEndTag(trCode);
		}

	}

	/**
	 * Adds a sort icon when sortheader is "true" and a filter icon when filterurl is defined, both
	 * chosen from the view event's RetrieveArgs parameters.
	 */
	public void sortFilter(final SaxonEmitter emitter,
                           final NodeInfo prop)
		throws TransformerException {
		ViewEvent viewEvent = emitter.getViewEvent();
		String pName =
			prop.getAttributeValue("", "name");
		if ("true".equals(
			prop.getAttributeValue("", "sortheader"))) {
			String sortField =
				viewEvent.getParameter("RetrieveArgs.SortField");
			String sortOrder =
				viewEvent.getParameter("RetrieveArgs.SortOrder");

			String imgName;
			String altText;

			// When this column is the current sort field, "ascending" shows the ascending icon
			// with the "Sort descending" alt text; any other order shows the descending icon.
			// Columns not being sorted show the neutral icon.
			if (pName.equals(sortField)) {
				if ("ascending".equals(sortOrder)) {
					imgName = "/skin/images/icons/sort_ascending.gif";
					altText = "Sort descending";
				} else {
					imgName = "/skin/images/icons/sort_descending.gif";
					altText = "Sort ascending";
				}
			} else {
				imgName = "/skin/images/icons/sort.gif";
				altText = "Sort ascending";
			}
			int imgCode = emitter.writeStartTag("img");
			emitter.writeAttribute("class", "function");
			emitter.writeAttribute("src", imgName);
			emitter.writeAttribute("alt", emitter.translate(altText));
			emitter.writeAttribute(
				"onclick",
				"myObject.EcSort('" + pName + "')");
			emitter.writeEndTag(imgCode);
		} // end if sortheader

		// if filter
		String filterUrl =
			prop.getAttributeValue("", "filterurl");
		if (isDef(filterUrl)) {

			String fValue =
				viewEvent.getParameter("RetrieveArgs." + pName + ".FilterValue");

			String imgName;
			String altText;

			// The active-filter icon shows when this column's FilterValue parameter is defined.
			if (isDef(fValue)) {
				imgName = "/skin/images/icons/filter_activate.gif";
				altText = "Change filter";
			} else {
				imgName = "/skin/images/icons/filter.gif";
				altText = "Activate filter";
			}
			int imgCode = emitter.writeStartTag("img");
			emitter.writeAttribute("class", "function");
			emitter.writeAttribute("src", imgName);
			emitter.writeAttribute("alt", emitter.translate(altText));
			emitter.writeAttribute("onclick", "myObject.EcFilter('" + pName + "','" + filterUrl + "')");
			emitter.writeEndTag(imgCode);
		} // end if Filter
	}

}
