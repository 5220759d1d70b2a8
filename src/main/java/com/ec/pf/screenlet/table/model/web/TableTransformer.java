/*
 * Renders a table screenlet from a dom4j data document as one HTML string: a script that fills a
 * client-side buffer, an optional status comment, a heading table and a data table.
 * transformToString finds the data and master class elements, gets the sorted property metadata,
 * writes the script and status directly into a StringWriter, and then hands the same writer to
 * getHtml through a StreamResult so the emitter's markup follows. getHtml builds the heading
 * through heading, which uses writePreviousHeader, tdSpacing, sort and filter. It then builds one
 * row per matching object through getRows, which calls emitProperty for each visible column. Tag
 * codes from the emitter are reused for start and end tags, so every opening must be closed in
 * nesting order. Properties marked viewhidden="true" are left out of both the heading and the
 * rows, which keeps cells under their headings.
 */
package com.ec.pf.screenlet.table.model.web;

import com.ec.eccore.controller.event.ErrorObject;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentToStringTransformer;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.pf.screenlet.common.model.web.BufferEmitter;
import com.ec.pf.screenlet.common.model.web.ComponentEmitter;
import com.ec.pf.screenlet.common.model.web.SaxonEmitter;
import com.ec.pf.screenlet.common.model.web.SimpleCachedElement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Stateless apart from the shared logger, so one instance can serve many calls; all output goes
 * through the writer or Result passed in.
 */
public class TableTransformer implements IDocumentToStringTransformer {

	private static Logger log = Logger.getLogger(TableTransformer.class);

	/**
	 * The args map must hold the "masterclass" key; the viewEvent must not be null because its
	 * error object is read before any markup is built.
	 */
	@Override
	public String transformToString(Document data, Map args, ViewEvent viewEvent) throws TransformerException {

		// The requested name serves only to look up the class element; it is then replaced by the
		// name read from that element, and rows are matched against that name.
		String masterClass = (String) args.get("masterclass");

		// Find data element
		Element dataElement = TableTransformerUtil.getDataElement(data);
		// Plain text with no markup is returned when the document has no data element.
		if (dataElement == null) {
			return "No data";
		}

		// Find master class element
		Element masterClassElement = TableTransformerUtil.getMasterClassElement(dataElement, masterClass);
		if (masterClassElement == null) {
			// The class name comes from the caller's arguments and ends up in HTML, so it is
			// escaped; a null name prints as "null".
			return "Master class: " + escapeHtml(masterClass) + " not found";
		}

		// Get name of master class
		masterClass = TableTransformerUtil.getMasterClassName(masterClassElement);

		// Creates sorted list of properties from the metadata
		List sortedProperties = new TableTransformerUtil().getSortedProperties(masterClassElement);

		// The StreamResult wraps the same writer, so the emitter's output is appended after the
		// script and status text already written here.
		StringWriter writer = new StringWriter(8192);
		StreamResult result = new StreamResult(writer);

		// escapeJs keeps the class name from ending the JavaScript string literal or the
		// surrounding script element.
		writer.write("<script language=\"Javascript\">\n" + "var t=myObject.resetBuffer();\n" + "t[\"class\"]=\""
				+ escapeJs(masterClass) + "\";\n");

		// The buffer text from BufferEmitter is placed inside the script element, before it is
		// closed.
		String bufferContents = BufferEmitter.getValue(dataElement, sortedProperties, args, masterClass);
		writer.write(bufferContents);
		writer.write("</script>");

		// Write status information to html comments
		ErrorObject errObject = viewEvent.getErrorObject();

		// The status block is written only when the view event carries an error object. The code
		// is 603 when isConditionalErrorsOnly is true and 604 otherwise, and commentText keeps the
		// message from closing the HTML comment early.
		if (errObject != null) {
			writer.write("<!--\n");
			writer.write("EC_STATUS_MESSAGE=" + commentText(errObject.getErrorMsg()) + "\n");
			writer.write("EC_STATUS_CODE=" + (errObject.isConditionalErrorsOnly() ? "603" : "604") + "\n");
			writer.write("-->");
		}

		// If either exception occurs, everything written so far is dropped and the lowercase "no
		// data" is returned instead.
		try {
			getHtml(result, viewEvent, dataElement, sortedProperties, masterClass);
			// Closing a StringWriter has no effect on its contents, so toString still returns the
			// full text.
			writer.close();
			return writer.toString();
		} catch (javax.xml.transform.TransformerException e) {
			log.error("Transform failed", e);
		} catch (IOException e) {
			log.error("Transform failed", e);
		}
		return "no data";

	}

	/**
	 * The markup goes into result, and the returned string is always empty. The order of steps is
	 * fixed: the preamble script, the heading div and table, the data div and table with its rows
	 * or a no-records row, then a closing image.
	 */
	public String getHtml(Result result, ViewEvent viewEvent, Element dataElement, List sortedProperty, String masterClass)
		throws javax.xml.transform.TransformerException {

		try {
			SaxonEmitter emitter = new SaxonEmitter(result);
			emitter.setViewEvent(viewEvent);

			// Allocate tag codes to have shorter code later, internal caching

			int aCode = emitter.allocate("a");
			// The preamble is written without escaping so its JavaScript comments and newlines
			// reach the page unchanged, and it sets the current row to 0.
			int scriptCode = emitter.writeStartTag("script");
			emitter.writeAttribute("language", "JavaScript");
			emitter.writeContentNoEscape("//do not include this for insert\n" + "//objstart\n"
					+ "//objend\n" + "myObject.setCurrentRow(0);\n");
			emitter.writeEndTag(scriptCode);

			// Both flags are taken only from visible properties. They decide whether heading
			// builds the extra group-header row and the unit row.
			boolean hasLabelHead = false;
			boolean hasLabelUom = false;

			List properties = new ArrayList();
			
			Iterator propertyIter = sortedProperty.iterator();
			while (propertyIter.hasNext()) {
				Element propertyElement = (Element) propertyIter.next();
				if (!"true".equals(propertyElement.attributeValue("viewhidden"))) {
					properties.add(propertyElement);
					if (isDef(propertyElement.attributeValue("viewlabelhead"))) {
						hasLabelHead = true;
					}
					if (isDef(propertyElement.attributeValue("viewlabeluom"))) {
						hasLabelUom = true;
					}
				}
			}

			// Worked cases: head and unit both present give 37; head only gives 26; unit only or
			// neither gives 25.
			int divHeight = 25;
			if (hasLabelHead && hasLabelUom) {
				divHeight = 37;
			}
			if (hasLabelHead && !hasLabelUom) {
				divHeight = 26;
			}
			if (!hasLabelHead && hasLabelUom) {
				divHeight = 25;
			}

			int divCode = emitter.writeStartTag("div");
			emitter.writeAttribute("class", "heading");
			emitter.writeAttribute("style", "height: " + divHeight + "px;");
			int tableCode = emitter.writeStartTag("table");
			emitter.writeAttribute("cellpadding", "0");
			emitter.writeAttribute("cellspacing", "0");
			emitter.writeAttribute("style", "width:1px;");
			emitter.writeAttribute("oncontextmenu", "return myObject.EcContextMenuClicked();");
			// The tag name "tablebody" is emitted exactly as given.
			int tablebodyCode = emitter.writeStartTag("tablebody");

			heading(emitter, hasLabelHead, hasLabelUom, properties);

			emitter.writeEndTag(tablebodyCode);
			emitter.writeEndTag(tableCode);
			emitter.writeEndTag(divCode);
			// The codes allocated for the heading's div, table and tablebody are reused to open
			// the data section's div, table and tablebody.
			emitter.writeStartTag(divCode);
			emitter.writeAttribute("class", "data");
			emitter.writeStartTag(tableCode);

			emitter.writeAttribute("cellpadding", "0");
			emitter.writeAttribute("cellspacing", "0");
			emitter.writeAttribute("style", "width:100%; cursor: hand;");
			emitter.writeAttribute("oncontextmenu", "return myObject.EcContextMenuClicked();");

			emitter.writeStartTag(tablebodyCode);
			// The empty anchors named obj_1 and last_obj surround the row markup, and no_records
			// surrounds the placeholder row.
			emitter.writeStartTag(aCode);
			emitter.writeAttribute("name", "obj_1");
			emitter.writeEndTag(aCode);

			// rows counts only the object elements whose name equals masterClass.
			int rows = getRows(emitter, dataElement, sortedProperty, masterClass);

			// With no matching objects, a placeholder row shows the translated "no records
			// found..." text, and a script sets the row count to 0.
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

			emitter.writeStartTag(aCode);
			emitter.writeAttribute("name", "last_obj");
			emitter.writeEndTag(aCode);

			emitter.writeEndTag(tablebodyCode);
			emitter.writeEndTag(tableCode);
			emitter.writeEndTag(divCode);

			// The image is written after the data div has been closed, so it sits outside both
			// tables.
			int maxmin_icon = emitter.writeStartTag("img");
			emitter.writeAttribute("class", "layer");
			emitter.writeAttribute("name", "maxMinImage");
			emitter.writeAttribute("style", "top: -2; right: -2");
			emitter.writeAttribute("src", "/skin/images/pixels/transparent.gif");
			emitter.writeEndTag(maxmin_icon);

		} catch (RuntimeException e) {
			// A RuntimeException fails the transformation, so no truncated markup is returned.
			throw new javax.xml.transform.TransformerException(e);
		}
		return "";
	}

	/**
	 * Returns the number of rows written. Visible columns keep their 1-based position in the full
	 * sorted list, including hidden properties; for example, if the second of three properties is
	 * hidden, the visible columns are numbered 1 and 3.
	 */
	public int getRows(SaxonEmitter emitter, Element dataElement, List sortedProperty, String mainClass)
		throws javax.xml.transform.TransformerException {
		int rowCounter = 0;
		List visibleColumns = new ArrayList();
		int colCounter = 0;

		Iterator sortedIter = sortedProperty.iterator();

		while (sortedIter.hasNext()) {
			Element sortedNode = (Element) sortedIter.next();
			colCounter++;
			if (!"true".equals(sortedNode.attributeValue("viewhidden"))) {
				visibleColumns.add(new SimpleCachedElement(sortedNode, colCounter));
			}
		}

		int visibleColumnsCount = visibleColumns.size();

		// various tags...
		int trCode = emitter.allocate("tr");
		int tdCode = emitter.allocate("td");

		// A single map is reused for every row to map each property name to that object's property
		// element.
		Map objectProperties = new HashMap();

		// Only direct child elements named "object" are read; other children are ignored.
		Iterator objectNodeIterator = dataElement.elementIterator("object");
		Element objectElement;

		while (objectNodeIterator.hasNext()) {
			objectElement = (Element) objectNodeIterator.next();

			String objName = objectElement.attributeValue("name");
			// mainClass must not be null. Objects of other classes produce no row and do not
			// advance rowCounter.
			if (mainClass.equals(objName)) {
				rowCounter++;
				// Clearing the map stops one object's values from appearing in a later object that
				// lacks the property; emitProperty then writes an empty cell.
				objectProperties.clear();
				Iterator objectPropertyIter = objectElement.elementIterator("property");

				while (objectPropertyIter.hasNext()) {
					Element propertyElement = (Element) objectPropertyIter.next();
					String childName = propertyElement.attributeValue("name");
					// If two property elements share a name, the later one replaces the earlier
					// one.
					objectProperties.put(childName, propertyElement);
				}

				String objectVerificationStatus = objectElement.attributeValue("objectVerificationStatus");
				String objectVerificationText = objectElement.attributeValue("objectVerificationText");

				// table row ...

				emitter.writeStartTag(trCode);
				// Row ids and click handlers use the 1-based count of matching objects, for
				// example "myObjectForm_row_2" for the second row.
				emitter.writeAttribute("id", "myObjectForm_row_" + rowCounter);
				emitter.writeAttribute("onclick", "myObject.ECClickRow(" + rowCounter + ")");

				// Spacing column ...
				emitter.writeStartTag(tdCode);

				// Only the first row's spacing cell gets a class, nowrap and a non-breaking space;
				// the spacing cells of later rows are empty.
				if (rowCounter == 1) {
					emitter.writeAttribute("class", "spacing");
					emitter.writeAttribute("nowrap", "nowrap");
					emitter.writeNonBreakingSpace();
				}
				emitter.writeEndTag(tdCode);

				// ... iterating on class properties
				for (int j = 0; j < visibleColumnsCount; j++) {

					SimpleCachedElement sortedNode = (SimpleCachedElement) visibleColumns.get(j);
					String propertyName = sortedNode.getAttributeValue("name");

					// The row number is passed as a string, and the column number is the position
					// cached in SimpleCachedElement, not the loop index j.
					emitProperty(emitter, sortedNode, Integer.toString(rowCounter), sortedNode.getColCounter(), propertyName,
							objectProperties, objectVerificationStatus, objectVerificationText);

				}

				// last column ...

				emitter.writeStartTag(tdCode);

				// On the first row the trailing cell is set to width:100%, so it takes up the
				// table's remaining width.
				if (rowCounter == 1) {

					emitter.writeAttribute("style", "width:100%");
					emitter.writeAttribute("nowrap", "nowrap");
					emitter.writeNonBreakingSpace();
				}
				emitter.writeEndTag(tdCode);

				emitter.writeEndTag(trCode);
			}
		}
		return rowCounter;
	}

	// method that emits a property of an object
	// Loads node's property
	public String emitProperty(SaxonEmitter emitter, SimpleCachedElement classProperty, String rowCounter,
			String colCounter, String propName, Map objectProperties, String objectVerificationStatus,
			String objectVerificationText) throws javax.xml.transform.TransformerException {

		// Looks up the object's value for this column by the metadata property name.
		Element objProperty = (Element) objectProperties.get(propName);

		// Without a matching object property an empty cell keeps the later cells under their
		// headings.
		if (objProperty == null) {
			log.fatal("could not find objProperty");
			emitter.writeEndTag(emitter.writeStartTag("td"));
			// The return value is "none" here and "" on the normal path, and getRows ignores it.
			return "none";
		}

		// For example, row "2" and column "3" give the field name "obj_2_datavalue_3".
		String objName = "obj_" + rowCounter + "_datavalue_" + colCounter;
		// Width and maximum length come only from the class metadata; an object cannot override
		// them.
		String viewWidth = classProperty.getAttributeValue("viewwidth");
		String maxLength = classProperty.getAttributeValue("datalength");

		Iterator objAttrIter = objProperty.attributeIterator();

		// Fields that start as null fall back to the class metadata below when the object does not
		// set them. Fields that start as "" have no such fallback, apart from the verification
		// pair.
		String objPropValue = "";
		String objPopupQueryURL = "";
		String objPopupURL = "";
		String editable = null;
		String viewType = null;
		String viewFormatMask = null;
		String dataRequired = null;
		String verificationStatus = "";
		String verificationText = "";
		String tabOrder = "";
		String viewtextareacols = null;
		String viewtextarearows = null;
		// The data type starts from the class metadata, and a datatype attribute on the object
		// property replaces it in the loop below.
		String dataType = classProperty.getAttributeValue("datatype");

		// Each recognised attribute on the object property overrides the class default; any other
		// attribute is ignored.
		while (objAttrIter.hasNext()) {
			Attribute objAttr = (Attribute) objAttrIter.next();
			String attrName = objAttr.getName();

			if ("datavalue".equals(attrName)) {
				objPropValue = objAttr.getValue();
			} else if ("PopupQueryURL".equals(attrName)) {
				objPopupQueryURL = objAttr.getValue();
			} else if ("PopupURL".equals(attrName)) {
				objPopupURL = objAttr.getValue();
			} else if ("vieweditable".equals(attrName)) {
				editable = objAttr.getValue();
			} else if ("viewtype".equals(attrName)) {
				viewType = objAttr.getValue();
			} else if ("viewformatmask".equals(attrName)) {
				viewFormatMask = objAttr.getValue();
			} else if ("datarequired".equals(attrName)) {
				dataRequired = objAttr.getValue();
			} else if ("verificationStatus".equals(attrName)) {
				verificationStatus = objAttr.getValue();
			} else if ("verificationText".equals(attrName)) {
				verificationText = objAttr.getValue();
			} else if ("viewtextareacols".equals(attrName)) {
				viewtextareacols = objAttr.getValue();
			} else if ("viewtextarearows".equals(attrName)) {
				viewtextarearows = objAttr.getValue();
			} else if ("datatype".equals(attrName)) {
				dataType = objAttr.getValue();
			}
		}

		boolean popup = false;
		// A popup is shown if a popup URL is defined on either the object property or the class
		// property.
		if (isDef(objPopupQueryURL) || isDef(objPopupURL) || isDef(classProperty.getAttributeValue("PopupQueryURL"))
				|| isDef(classProperty.getAttributeValue("PopupURL"))) {
			popup = true;
		}

		// The object's own vieweditable wins, and class metadata is used only when the object has
		// none; the same applies to the next five fields.
		if (editable == null) {
			editable = classProperty.getAttributeValue("vieweditable");
		}

		if (viewType == null) {
			viewType = classProperty.getAttributeValue("viewtype");
		}
		
		if (viewtextareacols == null) {
			viewtextareacols = classProperty.getAttributeValue("viewtextareacols");
		}
		
		if (viewtextarearows == null) {
			viewtextarearows = classProperty.getAttributeValue("viewtextarearows");
		}

		if (viewFormatMask == null) {
			viewFormatMask = classProperty.getAttributeValue("viewformatmask");
		}
		
		if (dataRequired == null) {
			dataRequired = classProperty.getAttributeValue("datarequired");
		}
			
		// An empty property-level verification status or text falls back to the values from the
		// enclosing object element.
		if (!isDef(verificationStatus)) {
			verificationStatus = objectVerificationStatus;
		}

		if (!isDef(verificationText)) {
			verificationText = objectVerificationText;
		}

		// The three numeric type names share number formatting and the right-alignment rule.
		boolean isNumber = "NUMBER".equals(dataType) || "INTEGER".equals(dataType)
				|| "FLOAT".equals(dataType);
		// ////EMITTING UI ELEMENTS

		int tdCode = emitter.allocate("td");
		int tableCode = 0;
		int trCode = 0;
		emitter.writeStartTag(tdCode);

		// Only first-row cells get nowrap.
		if ("1".equals(rowCounter)) {
			emitter.writeAttribute("nowrap", "nowrap");
		}

		// Right alignment requires all three conditions: a label view type, a defined viewwidth
		// and a numeric data type.
		if ("label".equals(viewType) && isDef(viewWidth) && isNumber) {
			// right aligned
			String style = "text-align:right;";
			emitter.writeAttribute("style", style);

		} else if ("checkbox".equals(viewType)) {
			emitter.writeAttribute("align", "center");
		}

		// An inner table is used when the field is not a label, has a popup or a DATE type, and is
		// not explicitly "false" for editable; an unset editable counts as editable. For example,
		// a DATE field with no vieweditable gets the inner table.
		boolean hasInnerTable = !"label".equals(viewType) && (popup || "DATE".equals(dataType))
				&& !"false".equals(editable);
		if (hasInnerTable) {
			trCode = emitter.allocate("tr");
			tableCode = emitter.allocate("table");
			emitter.writeStartTag(tableCode);
			emitter.writeAttribute("cellspacing", "0");
			emitter.writeAttribute("cellpadding", "0");
			emitter.writeAttribute("class", "inCell");
			emitter.writeStartTag(trCode);

			// The same td code is used for the inner and outer cells; the end tags below close
			// them innermost first.
			emitter.writeStartTag(tdCode);
			emitter.writeAttribute("style", "width:1");

		}

		// A checkbox view type wins over the data type, so a checkbox is drawn whatever the data
		// type is.
		if ("checkbox".equals(viewType)) {
			ComponentEmitter.emitCheckbox(emitter, objName, objPropValue, editable, rowCounter, tabOrder, verificationStatus,
					verificationText);
		} else {

			// BOOLEAN values are rendered as strings unless the view type is checkbox, and
			// viewType is passed twice to emitString.
			if ("STRING".equals(dataType) || "ID".equals(dataType)
					|| "BOOLEAN".equals(dataType)) {
				ComponentEmitter.emitString(emitter, objName, objPropValue, viewType, viewWidth, editable, maxLength,
						viewType, viewtextareacols, viewtextarearows, popup, rowCounter, dataRequired, tabOrder, verificationStatus,
						verificationText);
			} else if (isNumber) {
				ComponentEmitter.emitNumber(emitter, objName, objPropValue, viewType, viewFormatMask, viewWidth, editable,
						maxLength, popup, rowCounter, dataRequired, tabOrder, verificationStatus, verificationText);
			} else if ("DATE".equals(dataType)) {
				ComponentEmitter.emitDate(emitter, objName, objPropValue, viewType, viewFormatMask, viewWidth, editable, rowCounter,
						dataRequired, tabOrder, verificationStatus, verificationText);
			} else {
				// For an unknown data type the cell is left empty, apart from the inner-table
				// wrapper if there is one.
				log.warn("Unknown dataType " + dataType);
			}
		}
		// The inner table's second cell holds the popup or date-picker control. The inner cell,
		// row and table are closed first, and the outer cell is closed last.
		if (hasInnerTable) {
			emitter.writeEndTag(tdCode);
			emitter.writeStartTag(tdCode);

			// tabOrder is always the empty string at this point.
			ComponentEmitter.emitPopupDatePicker(emitter, popup, rowCounter, colCounter, tabOrder);
			emitter.writeEndTag(tdCode);
			emitter.writeEndTag(trCode);

			emitter.writeEndTag(tableCode);
		}
		emitter.writeEndTag(tdCode);
		return "";
	}


	/**
	 * Returns true for any non-null, non-empty string, so a string of only spaces counts as
	 * defined.
	 */
	public static final boolean isDef(String text) {
		return !(text == null || text.length() <= 0);
	}

	/**
	 * Backslashes, quotes and line breaks are escaped, including U+2028 and U+2029, which end
	 * string literals in older JavaScript. The characters <, > and & become unicode escapes so the
	 * value cannot form "</script>". A null value returns null.
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities; null returns null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The loop is needed because a single replace can leave a new "--". For example, "---" becomes
	 * "- --" after one pass and "- - -" after the second.
	 */
	private static String commentText(String value) {
		if (value == null) {
			return null;
		}
		String text = value;
		while (text.indexOf("--") >= 0) {
			text = text.replace("--", "- -");
		}
		return text;
	}

	/**
	 * Writes one nowrap cell of class "spacing" containing a non-breaking space, used at both ends
	 * of every heading row.
	 */
	private void tdSpacing(SaxonEmitter emitter) throws javax.xml.transform.TransformerException {

		int tdCode = emitter.writeStartTag("td");
		emitter.writeAttribute("class", "spacing");
		emitter.writeAttribute("nowrap", "nowrap");
		emitter.writeNonBreakingSpace();
		emitter.writeEndTag(tdCode);
	}


	/**
	 * colspan is written only when the span is above 1, and isLast removes the right border. An
	 * empty heading still produces a cell, holding a non-breaking space, so the column count is
	 * kept.
	 */
	private void writePreviousHeader(SaxonEmitter emitter, String lastHead, int colSpan, boolean isLast)
		throws javax.xml.transform.TransformerException {

		// <td valign="middle">
		// <span class="underline">header</span>
		// </td>
		int tdCode = emitter.writeStartTag("td");
		emitter.writeAttribute("valign", "middle");
		emitter.writeAttribute("nowrap", "nowrap");

		if (colSpan > 1) {
			emitter.writeAttribute("colspan", String.valueOf(colSpan));
		}
		if (isLast) {
			emitter.writeAttribute("style", "border-right: none;");
		}
		int spanCode = emitter.writeStartTag("span");
		emitter.writeAttribute("class", "underline");
		if (isDef(lastHead)) {
			emitter.writeContent(emitter.translate(lastHead));
		} else {
			emitter.writeNonBreakingSpace();
		}
		emitter.writeEndTag(spanCode);
		emitter.writeEndTag(tdCode);
	}


	/**
	 * Writes up to three rows, each with a spacing cell at both ends: a group-header row if any
	 * property has viewlabelhead, a label row that is always written, and a unit row if any
	 * property has viewlabeluom. The properties list must already hold only visible properties, in
	 * display order.
	 */
	public void heading(SaxonEmitter emitter, boolean hasLabelHead, boolean hasLabelUom, List properties)
		throws javax.xml.transform.TransformerException {
		int colSpan = 1;
		String lastHead = "";
		int tdCode = emitter.allocate("td");
		int trCode = emitter.allocate("tr");

		// Each row is 10 high when any extra row exists, and 25 when the label row stands alone.
		int trHeight = 10;
		if (!hasLabelHead && !hasLabelUom) {
			trHeight = 25;
		}

		// Adjacent properties with the same viewlabelhead merge into one cell. For example, heads
		// A, A, B and none give cells A with colspan 2, then B, then an empty cell, which is four
		// columns.
		if (hasLabelHead) {
			emitter.writeStartTag(trCode);
			emitter.writeAttribute("style", "height: " + trHeight);
			tdSpacing(emitter);

			Iterator propertyIter = properties.iterator();
			while (propertyIter.hasNext()) {
				Element property = (Element) propertyIter.next();

				String viewLabelHead = property.attributeValue("viewlabelhead");
				// A property without a head first writes the pending group, or an empty cell if
				// nothing is pending. If a group was pending, it then adds its own empty cell.
				if (!isDef(viewLabelHead)) {
					writePreviousHeader(emitter, lastHead, colSpan, false);
					if (isDef(lastHead)) {
						writePreviousHeader(emitter, "", 1, !propertyIter.hasNext());
					}
					lastHead = viewLabelHead;
					colSpan = 1;
					continue;
				}
				// Only consecutive equal heads merge; the same head appearing again after a
				// different one starts a new cell.
				if ((lastHead != null) && lastHead.equals(viewLabelHead)) {
					colSpan++;
					continue;
				}

				if (isDef(lastHead)) {
					writePreviousHeader(emitter, lastHead, colSpan, false);
				}
				colSpan = 1;
				lastHead = viewLabelHead;
			}

			// The last pending group is written with isLast so its right border is removed.
			if (isDef(lastHead)) {
				writePreviousHeader(emitter, lastHead, colSpan, true);
			}

			tdSpacing(emitter);
			emitter.writeEndTag(trCode);
		}

		emitter.writeStartTag(trCode);
		emitter.writeAttribute("style", "height: " + trHeight);
		tdSpacing(emitter);

		Iterator propertyIter = properties.iterator();
		while (propertyIter.hasNext()) {
			Element property = (Element) propertyIter.next();

			// <td valign="middle">
			// <span class="underline">viewlabel</span>
			emitter.writeStartTag(tdCode);
			emitter.writeAttribute("valign", "middle");
			emitter.writeAttribute("nowrap", "nowrap");

			String viewHeight = property.attributeValue("viewheight");
			String viewLabel = property.attributeValue("viewlabel");

			if (isDef(viewHeight)) {
				emitter.writeAttribute("height", viewHeight);
			}
			// The last label cell has no right border.
			if (!propertyIter.hasNext()) {
				emitter.writeAttribute("style", "border-right: none;");
			}

			if (isDef(viewLabel)) {
				int spanCode = emitter.writeStartTag("span");

				// On sortable columns the label and the sort icon share a clickable span that
				// calls EcSort with the escaped property name. The filter icon is placed outside
				// that span.
				boolean sortEnabled = "true".equals(property.attributeValue("sortheader"));

				int sortSpanCode = 0;
				if (sortEnabled) {
					sortSpanCode = emitter.writeStartTag("span");
					emitter.writeAttribute("onclick", "myObject.EcSort('" + escapeJs(property.attributeValue("name"))
							+ "')");
					emitter.writeAttribute("style", "cursor:hand");
				}
				if (isDef(viewLabel)) {
					emitter.writeContent(viewLabel);
				}
				sort(emitter, property);
				if (sortEnabled) {
					emitter.writeEndTag(sortSpanCode);
				}
				filter(emitter, property);
				emitter.writeEndTag(spanCode);
			} else {
				emitter.writeNonBreakingSpace();
			}
			emitter.writeEndTag(tdCode);
		}

		tdSpacing(emitter);
		emitter.writeEndTag(trCode);

		// The unit row repeats the cell-per-property layout, with a non-breaking space where a
		// property has no unit.
		if (hasLabelUom) {
			emitter.writeStartTag(trCode);
			emitter.writeAttribute("style", "height: " + trHeight);
			tdSpacing(emitter);

			propertyIter = properties.iterator();
			while (propertyIter.hasNext()) {
				Element property = (Element) propertyIter.next();

				// <td valign="middle">
				// <span class="underline">viewlabeluom</span>
				emitter.writeStartTag(tdCode);
				emitter.writeAttribute("valign", "middle");
				emitter.writeAttribute("nowrap", "nowrap");
				if (!propertyIter.hasNext()) {
					emitter.writeAttribute("style", "border-right: none;");
				}

				String viewLabelUom = property.attributeValue("viewlabeluom");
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
	 * Nothing is written unless the property has a filterurl. The icon shows the active filter
	 * state when the request parameter "RetrieveArgs.<name>.FilterValue" is non-empty.
	 */
	public void filter(SaxonEmitter emitter, Element prop) throws javax.xml.transform.TransformerException {

		// The view event comes from the emitter, so setViewEvent must be called first, as getHtml
		// does.
		ViewEvent viewEvent = emitter.getViewEvent();
		String pName = prop.attributeValue("name");
		String filterUrl = prop.attributeValue("filterurl");

		if (isDef(filterUrl)) {
			String fValue = viewEvent.getParameter("RetrieveArgs." + pName + ".FilterValue");
			String imgName;
			String altText;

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
			emitter.writeAttribute("onclick", "myObject.EcFilter('" + escapeJs(pName) + "','" + escapeJs(filterUrl) + "')");
			emitter.writeEndTag(imgCode);

		}

	}


	/**
	 * Only columns with sortheader="true" get an icon. The current column shows ascending or
	 * descending, and every other column shows the neutral icon with "Sort ascending".
	 */
	public void sort(SaxonEmitter emitter, Element prop) throws javax.xml.transform.TransformerException {

		ViewEvent viewEvent = emitter.getViewEvent();
		String pName = prop.attributeValue("name");

		// check if column is sortable ...
		if ("true".equals(prop.attributeValue("sortheader"))) {
			String sortField = viewEvent.getParameter("RetrieveArgs.SortField");
			String sortOrder = viewEvent.getParameter("RetrieveArgs.SortOrder");
			String imgName;
			String altText;

			// The property must have a name attribute. For the sorted column, any order other than
			// "ascending", including none, is shown as descending.
			if (pName.equals(sortField)) {

				if ("ascending".equals(sortOrder)) {
					// ascending
					imgName = "/skin/images/icons/sort_ascending.gif";
					altText = "Sort descending";
				} else {
					// descending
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
			emitter.writeAttribute("onclick", "myObject.EcSort('" + escapeJs(pName) + "')");
			emitter.writeEndTag(imgCode);

		}

	}

	/**
	 * comparator used by sort algorithm
	 */
	class ElementComparator implements Comparator {

		/**
		 * Orders elements by their integer viewcol attribute, treating a missing or empty value as
		 * 0; a non-numeric value throws NumberFormatException.
		 */
		@Override
		public int compare(Object o1, Object o2) {

			Element nodeA = (Element) o1;
			Element nodeB = (Element) o2;

			String colA = nodeA.attributeValue("viewcol");
			String colB = nodeB.attributeValue("viewcol");

			int viewColA = 0;
			int viewColB = 0;

			if (isDef(colA)) {
				viewColA = Integer.parseInt(colA);
			}
			if (isDef(colB)) {
				viewColB = Integer.parseInt(colB);
			}

			if (viewColA == viewColB) {
				return 0;
			} else if (viewColA < viewColB) {
				return -1;
			} else {
				return 1;
			}

		}

	}

}
