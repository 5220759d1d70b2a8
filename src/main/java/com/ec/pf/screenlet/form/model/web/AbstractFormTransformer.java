package com.ec.pf.screenlet.form.model.web;

import com.ec.eccore.controller.event.ErrorObject;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentToStringTransformer;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.pf.screenlet.common.model.web.BufferEmitter;
import com.ec.pf.screenlet.common.model.web.ComponentEmitter;
import com.ec.pf.screenlet.common.model.web.SaxonEmitter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Base class for the form transformers. It locates the master class in the
 * data document, orders its property, label and group elements (see
 * ElementComparator for the ordering rules) and emits the html for them.
 * Subclasses supply the surrounding html through the abstract emit methods.
 */

public abstract class AbstractFormTransformer implements
		IDocumentToStringTransformer {

	private static final Logger log = Logger
			.getLogger(AbstractFormTransformer.class.getName());

	/**
	 * Generates the html for the given xml document. The master class is taken
	 * from the "masterclass" argument, or the first class is used if none is
	 * specified; thereafter the properties are read and emitted.
	 * 
	 * @param document
	 * @param properties
	 * @param viewEvent
	 * @return html string to be displayed
	 * @throws TransformerException
	 */
	public String transformToString(Document document, Map properties,
			ViewEvent viewEvent) throws TransformerException {

		// get parameter: Which class do we use?
		String masterclass = (String) properties.get("masterclass");

		// Start the Emitter
		StringWriter writer = new StringWriter(8192);
		StreamResult result = new StreamResult(writer);

		try {
			// the emitter is running the html content
			SaxonEmitter emitter = new SaxonEmitter(result);
			emitter.setViewEvent(viewEvent);

			// Check if master class is valid...
			//
			// first if we can't get the master class and work on the
			// masterclass, we won't be able to continue, therefor we return
			// null:
			Element dataElement = null;
			Element data = document.getRootElement();
			// Only a root named "data" is accepted; any other root returns null.
			if ("data".equals(data.getName())) {
				dataElement = data;
			}
			if (dataElement == null) {
				return null;
			}

			// next step is to find all class elements and their names
			Element masterClassElement = null;
			Iterator dataChildrenIter = dataElement.elementIterator("class");
			while (dataChildrenIter.hasNext()) {
				Element classElement = (Element) dataChildrenIter.next();
				// Without a masterclass argument the first class element is taken, and its name
				// becomes masterclass for the rest of the run.
				if (!isDef(masterclass)) {
					masterclass = classElement.attributeValue("name");
					masterClassElement = classElement;
					if (log.isDebugEnabled()) {
						log
								.debug("No masterclass specified, using first: "
										+ masterclass);
					}
					break;
				} else if (masterclass.equals(classElement
						.attributeValue("name"))) {
					masterClassElement = classElement;
					break;
				}
			}
			if (masterClassElement == null) {
				// The name comes from the properties map and is written into the page, so it is
				// html-escaped.
				return "Master class: " + escapeHtml(masterclass) + " not found";
			}

			// Now get object for requested class:
			Iterator objectIterator = dataElement.elementIterator("object");
			Element object = null;
			// There is no break, so if several objects share the class name the last one wins. A
			// null object leads to the no-records output.
			while (objectIterator.hasNext()) {
				Element objectElement = (Element) objectIterator.next();
				if (masterclass.equals(objectElement.attributeValue("name"))) {
					object = objectElement;
				}
			}

			Map viewGroupPropertyMap = new HashMap(); // viewGroup -
														// List<Property>
			Map propertyNoMap = new HashMap(); // attributeName -
												// propertyCode
			Set uniqueGroups = new HashSet();

			// Hook for child classes to set additional properties
			setChildProperties(masterClassElement, viewGroupPropertyMap,
					propertyNoMap, uniqueGroups);

			// This runs after setChildProperties, so entries added by child classes are merged
			// with the class's own elements.
			List sortedProperties = buildPropertyList(masterClassElement,
					viewGroupPropertyMap, propertyNoMap, uniqueGroups);

			// Now emit the object buffer to tie the html and the data together
			writer.write("<script language=\"Javascript\">\nvar t=myObject.resetBuffer();\n"
					+ "t[\"class\"]=\"" + escapeJsString(masterclass) + "\";\n");
			// The script block is written before the form html and receives the same sorted list
			// the numbering was built from.
			String bufferContents = BufferEmitter.getValue(dataElement,
					sortedProperties, properties, masterclass);
			writer.write(bufferContents);
			writer.write("myObject.setCurrentRow(myObject.getRowCount());\n");
			writer.write("</script>\n");

			ErrorObject errObject = viewEvent.getErrorObject();
			// The status goes into an html comment, with code 603 when only conditional errors are
			// present and 604 otherwise.
			if (errObject != null) {
				writer.write("<!--\n");
				writer.write("EC_STATUS_MESSAGE=" + errObject.getErrorMsg()
						+ "\n");
				writer
						.write("EC_STATUS_CODE=" + ((errObject.isConditionalErrorsOnly())?"603":"604") + "\n");
				writer.write("-->");
			}

			// hook for child classes to initialize against data
			init(emitter);

			// Call main html transformation
			getHtml(emitter, sortedProperties, object, viewGroupPropertyMap,
					propertyNoMap, uniqueGroups);

			// Closing a StringWriter has no effect, so toString still returns the content.
			writer.close();
			return writer.toString();
		} catch (javax.xml.transform.TransformerException e) {
			log.error("Formtransformation failed", e);
		} catch (IOException e) {
			log.error("Formtransformation failed", e);
		}
		// This is reached only after a logged transform or IO failure, and callers get null as
		// they do for a wrong root.
		return null;
	}

	/**
	 * Locates and sorts the properties, puts the elements into their view
	 * groups and fills the propertyNoMap.
	 * 
	 * @param classElement
	 * @return sorted list of properties, followed by those not in a shown group
	 */

	private List buildPropertyList(Element classElement,
			Map viewGroupPropertyMap, Map propertyNoMap, Set uniqueGroups) {

		List allProperties = new ArrayList(); // for all elements of type
												// property

		Iterator propertyIter = classElement.elementIterator();
		while (propertyIter.hasNext()) {
			Element propertyElement = (Element) propertyIter.next();
			String elementName = propertyElement.getName();

			boolean isProperty = "property".equals(elementName);
			boolean isGroup = "group".equals(elementName);
			if (isProperty || isGroup || "label".equals(elementName)) {
				if (isProperty) {
					allProperties.add(propertyElement);
				}

				if (!isProperty || !"true".equals(propertyElement.attributeValue("viewhidden"))) {
					// Hidden properties are not put into any group
					String viewGroup = getGroupForProperty(propertyElement);

					// The group is recorded before the include check, so a group counts as present
					// even when every element in it is excluded.
					uniqueGroups.add(viewGroup);

					// Only put valid classElements into the map.
					// This can be overridden in child classes.
					if (!shouldIncludeClassElement(propertyElement, elementName)) {
						continue;
					}

					List groupElementList = (List) viewGroupPropertyMap
							.get(viewGroup);

					if (groupElementList == null) {
						groupElementList = new ArrayList();
						viewGroupPropertyMap.put(viewGroup, groupElementList);
					}
					groupElementList.add(propertyElement);
				}
			}

		} // End iterator loop

		// Now order all objects:
		List sortedList = new ArrayList();
		List groupList = getViewGroupList(uniqueGroups);
		Iterator groupIterator = groupList.iterator();
		while (groupIterator.hasNext()) {
			String group = (String) groupIterator.next();
			buildPropertyListForGroup(sortedList, viewGroupPropertyMap, group);
		}

		// number the sorted properties
		int n = sortedList.size();
		// Numbers are 1-based positions in sortedList. The label code later reads sortedCp.get(no
		// - 1), so this map and the list must stay in step. For example, three sorted properties
		// get "1", "2" and "3".
		for (int i = 0; i < n; i++) {
			Element propertyElement = (Element) sortedList.get(i);
			String name = propertyElement.attributeValue("name");
			// The propertyNo should match the object creation
			propertyNoMap.put(name, Integer.toString(i + 1));
		}

		// add all elements not found in the sortedList
		int n1 = allProperties.size();
		// Properties outside the shown groups, including viewhidden ones, are appended after the
		// sorted ones and numbered by their new position, so every property gets a number. With 3
		// sorted properties, the first appended one becomes "4".
		for (int i = 0; i < n1; i++) {
			Element propertyElement = (Element) allProperties.get(i);
			String name = propertyElement.attributeValue("name");
			if (!propertyNoMap.containsKey(name)) {
				sortedList.add(propertyElement);
				propertyNoMap.put(name, Integer.toString(sortedList.size()));
			}
		}
		return sortedList;
	}

	private void buildPropertyListForGroup(List propertyList,
			Map viewGroupPropertyMap, String group) {
		List propertiesList = (List) viewGroupPropertyMap.get(group);
		if (propertiesList == null) {
			return;
		}
		Iterator elementIter = propertiesList.iterator();
		List propertiesInGroup = new ArrayList();
		while (elementIter.hasNext()) {
			Element element = (Element) elementIter.next();
			String elementName = element.getName();
			// Only property elements are collected here. Labels sit in the group map but never get
			// into the sorted list or get a number.
			if ("property".equals(elementName)) {
				String viewHidden = element.attributeValue("viewhidden");
				if ((viewHidden != null) && "true".equals(viewHidden)) {
					continue;
				}
				propertiesInGroup.add(element);
			} else if ("group".equals(elementName)) {
				// A nested group's properties go into propertyList at once, while this group's own
				// properties are added only after the loop. Subgroup properties therefore come
				// before the parent's: group "1" holding property a and a group for "2" holding
				// property b yields b, a.
				String viewSubGroup = element.attributeValue("viewsubgroup");
				buildPropertyListForGroup(propertyList, viewGroupPropertyMap,
						viewSubGroup);
			}
		} // End iterating through property list.

		Collections.sort(propertiesInGroup, new ElementComparator());
		propertyList.addAll(propertiesInGroup);
	}

	/**
	 * Emits the html for the object, group by group.
	 * 
	 * @param emitter
	 * @param sortedClassProperties
	 * @param object
	 * @param viewGroupPropertyMap
	 * @param propertyNoMap
	 * @param uniqueGroups
	 * @throws javax.xml.transform.TransformerException
	 */

	private void getHtml(SaxonEmitter emitter, List sortedClassProperties,
			Element object, Map viewGroupPropertyMap, Map propertyNoMap,
			Set uniqueGroups) throws javax.xml.transform.TransformerException {
		emitMainHtmlStart(emitter);

		// A missing object skips all groups and emits the no-records output between the page start
		// and end.
		if (object != null) {

			String objectVerificationStatus = "";
			String objectVerificationText = "";
			Map objectProperties = null;
			if (object != null) {
				// Build an reverse map over the
				// properties in the object element...

				objectProperties = new HashMap();
				Iterator propertyIterator = object
						.elementIterator("property");
				while (propertyIterator.hasNext()) {
					Element propertyElement = (Element) propertyIterator.next();
					String propertyName = propertyElement.attributeValue("name");
					objectProperties.put(propertyName, propertyElement);
				}

				objectVerificationText = object
						.attributeValue("verificationText");
				objectVerificationStatus = object
						.attributeValue("verificationStatus");

			}

			// At last: get html for the page

			List groupList = getViewGroupList(uniqueGroups);
			// This uses the same getViewGroupList as buildPropertyList, so the emitted groups
			// match the numbered ones.
			Iterator groupIterator = groupList.iterator();
			while (groupIterator.hasNext()) {
				String groupId = (String) groupIterator.next();

				emitMainHtmlBeforeGroupRun(emitter, groupId);

				getHtmlForGroup(emitter, sortedClassProperties, objectProperties,
						viewGroupPropertyMap, propertyNoMap, groupId,
						objectVerificationStatus, objectVerificationText);

				emitMainHtmlAfterGroupRun(emitter, groupId);
			}
		} else {
			emitMainHtmlNoRecords(emitter);
		}

		emitMainHtmlEnd(emitter);
	}

	/**
	 * Emits the html for the elements of one group, laid out by their viewrow
	 * and viewcol attributes. Nested groups are emitted recursively inside a
	 * fieldset.
	 * 
	 * @param emitter
	 * @param sortedCp
	 * @param objectProperties (map of property name to the xml element)
	 * @param groupMap
	 * @param propMap
	 * @param groupId the group to emit
	 * @param verificationStatus
	 * @param verificationText
	 * @throws javax.xml.transform.TransformerException
	 */

	private void getHtmlForGroup(SaxonEmitter emitter, List sortedCp,
			Map objectProperties, Map groupMap, Map propMap, String groupId,
			String verificationStatus, String verificationText)
			throws javax.xml.transform.TransformerException {

		int rowNumber = 0;
		int colNumber = 0;
		boolean hasEmittedTr = false;
		boolean shouldEmitTr = true;

		emitGroupHtmlStart(emitter);

		// try to read all elements in group
		List elementsInGroup = (List) groupMap.get(groupId);
		// A group without included elements emits an empty group.
		if (elementsInGroup == null) {
			elementsInGroup = new ArrayList();
		}
		// This sorts the list held in groupMap in place, by viewrow then viewcol.
		Collections.sort(elementsInGroup, new ElementComparator());

		int elementCount = elementsInGroup.size();
		for (int elementI = 0; elementI < elementCount; elementI++) {
			Element element = (Element) elementsInGroup.get(elementI);

			// A missing or non-numeric viewrow reads as 0, and atoi logs a warning, which keeps
			// the element in the current row.
			int viewRow = atoi(element.attributeValue("viewrow"));
			// Rows are 1-based. For elements at viewrow 1 and 4, rowsSinceLast is 0 for the first
			// and 2 for the second. Rows 2 and 3 are emitted empty, and rowNumber reaches 4 once
			// the new row starts. An element whose viewrow is not above rowNumber stays in the
			// current row.
			int rowsSinceLast = viewRow - rowNumber - 1;

			if (viewRow > rowNumber) {
				shouldEmitTr = true;
			}

			// The open row is closed before any empty rows are emitted, so empty rows never nest
			// inside it.
			if (shouldEmitTr && hasEmittedTr) {
				hasEmittedTr = false;
				emitGroupHtmlRowEnd(emitter);
			}
			if (rowsSinceLast > 0) {
				emitGroupHtmlEmptyRows(emitter, rowsSinceLast);
				rowNumber += rowsSinceLast;
			}

			if (shouldEmitTr) {
				emitGroupHtmlRowStart(emitter);
				rowNumber++;
				colNumber = 1;
				shouldEmitTr = false;
				hasEmittedTr = true;
			}

			// properties, notice neither all properties or attributes
			// are used:

			String class_property_name = null;
			String class_property_type = null;
			String class_property_subtype = null;
			String classPropColspan = null;
			String classPropRowspan = null;
			String class_property_datarequired = null;
			String class_property_taborder = null;
			String viewtextareacols = null;
			String viewtextarearows = null;
			String viewvalign = null;
			String viewalign = null;
			int col = 0;
			String prop_ishidden = null;
			String prop_editable = null;
			String viewformatmask = null;
			String maxlength = null;
			String height = null;
			String width = null;
			String size = null; // size is added to style
			String viewgrouplabel = null;
			String viewsubgroup = null;
			String class_prop_popup_query_url = "";
			String class_prop_popup_url = "";

			Iterator attrIter = element.attributeIterator();
			while (attrIter.hasNext()) {
				Attribute attr = (Attribute) attrIter.next();
				String attrName = attr.getName();
				String attrValue = attr.getValue();

				if ("name".equals(attrName)) {
					class_property_name = attrValue;
				} else if ("datatype".equals(attrName)) {
					class_property_type = attrValue;
				} else if ("viewtype".equals(attrName)) {
					class_property_subtype = attrValue;
				} else if ("viewcolspan".equals(attrName)) {
					classPropColspan = attrValue;
				} else if ("viewrowspan".equals(attrName)) {
					classPropRowspan = attrValue;
				} else if ("datarequired".equals(attrName)) {
					class_property_datarequired = attrValue;
				} else if ("viewtaborder".equals(attrName)) {
					class_property_taborder = attrValue;
				} else if ("viewtextareacols".equals(attrName)) {
					viewtextareacols = attrValue;
				} else if ("viewtextarearows".equals(attrName)) {
					viewtextarearows = attrValue;
				} else if ("viewvalign".equals(attrName)) {
					viewvalign = attrValue;
				} else if ("viewalign".equals(attrName)) {
					viewalign = attrValue;
				} else if ("viewcol".equals(attrName)) {
					col = atoi(attrValue);
				} else if ("viewhidden".equals(attrName)) {
					prop_ishidden = attrValue;
				} else if ("vieweditable".equals(attrName)) {
					prop_editable = attrValue;
				} else if ("viewformatmask".equals(attrName)) {
					viewformatmask = attrValue;
				} else if ("datalength".equals(attrName)) {
					maxlength = attrValue;
				} else if ("viewheight".equals(attrName)) {
					height = attrValue;
				} else if ("viewwidth".equals(attrName)) {
					width = attrValue;
					size = attrValue;
				} else if ("viewgrouplabel".equals(attrName)) {
					viewgrouplabel = attrValue;
				} else if ("viewsubgroup".equals(attrName)) {
					viewsubgroup = attrValue;
				} else if ("PopupQueryURL".equals(attrName)) {
					class_prop_popup_query_url = attrValue;
				} else if ("PopupURL".equals(attrName)) {
					class_prop_popup_url = attrValue;
				}
			} // end while attrIter

			String elementName = element.getName();

			// set and emit columns is controlled by the attributes
			// viewcol:
			if (col > colNumber) {
				int colSpan = col - colNumber;
				emitGroupHtmlEmptyCols(emitter, colSpan);
				colNumber += colSpan;
			}

			boolean isGroup = "group".equals(elementName);

			emitGroupHtmlFieldStart(emitter, element, !isGroup, classPropColspan, classPropRowspan);

			// Emit cell content:
			if (isGroup) {
				emitter.writeAttribute("style", "vertical-align: top");
				int fieldSetCode = emitter.writeStartTag("fieldset");

				int legendCode = emitter.writeStartTag("legend");
				emitter.writeContent(emitter.translate(viewgrouplabel));
				emitter.writeEndTag(legendCode);

				int divCode = emitter.writeStartTag("div");
				emitter.writeAttribute("class", "report1");

				// Nested groups are rendered recursively through their viewsubgroup, inside this
				// cell's fieldset and div, which are closed in reverse order afterwards.
				getHtmlForGroup(emitter, sortedCp, objectProperties, groupMap,
						propMap, viewsubgroup, verificationStatus,
						verificationText);

				emitter.writeEndTag(divCode);

				emitter.writeEndTag(fieldSetCode);

			} else if ("label".equals(elementName)) {

				if (isDef(size)) {
					emitter.writeAttribute("style", "width:" + size);
				}
				emitter.writeAttribute("height", height);

				emitter.writeAttribute("width", width);

				if (isDef(viewvalign)) {
					emitter.writeAttribute("valign", viewvalign);
				} else {
					emitter.writeAttribute("valign", "bottom");
				}
				emitter.writeAttribute("align", viewalign);
				emitter.writeAttribute("class", "label");

				String labelString = class_property_name;
				int labelCode = 0;
				// A label names a property. When that property has a number, its viewlabel plus
				// any viewlabeluom is shown in a label tag whose for id uses the same number as
				// the component name built in getObjectProperties. Otherwise the raw name is
				// written without a label tag.
				String id = (String) propMap.get(class_property_name);
				if (id != null) {
					Element labelPropertyElement = (Element) sortedCp.get(Integer
							.parseInt(id) - 1);
					labelString = labelPropertyElement.attributeValue("viewlabel");
					String labelUomString = labelPropertyElement
							.attributeValue("viewlabeluom");
					if (labelUomString != null) {
						labelString = labelString + labelUomString;
					}
					labelCode = emitter.writeStartTag("label");
					emitter.writeAttribute("for", "myObject_obj_1_datavalue_"
							+ id);
				}

				emitter.writeContent(labelString);

				if (labelCode != 0) {
					emitter.writeEndTag(labelCode);
				}

			} else if ("property".equals(elementName)) {
				Element objectPropertyElement = (Element) objectProperties
						.get(class_property_name);

				String propertyNo = (String) propMap.get(class_property_name);

				boolean isHidden = prop_ishidden != null
						&& "true".equals(prop_ishidden);

				getObjectProperties(emitter, objectPropertyElement,
						class_property_type, class_property_subtype,
						class_prop_popup_query_url, class_prop_popup_url,
						class_property_datarequired, class_property_taborder,
						isHidden, prop_editable, viewformatmask, size,
						maxlength, viewtextareacols, viewtextarearows,
						propertyNo, verificationStatus, verificationText);
			} else {
				log.warn("Unknown element type " + elementName);
			}

			emitGroupHtmlFieldEnd(emitter);

			// Advance by the cell's colspan. A value of 0, as from non-numeric text, counts as 1,
			// so the column always moves forward.
			if (isDef(classPropColspan)) {
				int colSpan = atoi(classPropColspan);
				if (colSpan == 0) {
					colSpan = 1;
				}
				colNumber += colSpan;
			} else {
				colNumber++;
			}

		}

		// The last row is closed only if one was opened, so an empty group emits no row tags.
		if (hasEmittedTr) {
			emitGroupHtmlRowEnd(emitter);
		}

		emitGroupHtmlEnd(emitter);
	}

	/**
	 * Emits the input component for one property; attributes on the object's
	 * property element override the class defaults passed in.
	 */

	public static void getObjectProperties(SaxonEmitter emitter,
			Element propertyElement, String classPropType,
			String classPropSubType, String classPropPopupQueryUrl,
			String classPropPopupUrl, String dataRequired, String tabOrder,
			boolean classPropIsHidden, String editable, String viewFormatMask,
			String size, String maxLength, String viewTextAreaCols,
			String viewTextAreaRows, String propertyNo, String verificationStatus,
			String verificationText) throws javax.xml.transform.TransformerException {

		// The td code is allocated before the hidden check. A hidden property returns here with
		// nothing written.
		int tdCode = emitter.allocate("td");

		if (classPropIsHidden) {
			return;
		}

		String rowCounter = "1";

		String objPropName = "obj_1_datavalue_" + propertyNo;
		String objPropValue = "";
		String objPropPopupQueryUrl = "";
		String objPropPopupURL = "";

		// An object without this property keeps the class defaults and an empty value.
		Iterator attrIter = (propertyElement == null) ? Collections.emptyIterator() : propertyElement.attributeIterator();
		while (attrIter.hasNext()) {
			Attribute attr = (Attribute) attrIter.next();
			String attrName = attr.getName();
			String attrValue = attr.getValue();

			// Empty values on the object's property are skipped, so they never override the
			// defaults taken from the class.
			if (attrValue.length() <= 0) {
				continue;
			}

			if ("datavalue".equals(attrName)) {
				objPropValue = attrValue;
			} else if ("vieweditable".equals(attrName)) {
				editable = attrValue;
			} else if ("datarequired".equals(attrName)) {
				dataRequired = attrValue;
			} else if ("viewtaborder".equals(attrName)) {
				tabOrder = attrValue;
			} else if ("viewformatmask".equals(attrName)) {
				viewFormatMask = attrValue;
			} else if ("PopupQueryURL".equals(attrName)) {
				objPropPopupQueryUrl = attrValue;
			} else if ("PopupURL".equals(attrName)) {
				objPropPopupURL = attrValue;
			} else if ("verificationText".equals(attrName)) {
				verificationText = attrValue;
			} else if ("verificationStatus".equals(attrName)) {
				verificationStatus = attrValue;
			} else if ("taborder".equals(attrName)) {
				// Both viewtaborder and taborder set tabOrder, and whichever comes later in
				// attribute order wins.
				tabOrder = attrValue;
			}
		}

		// Popup URLs on either the object's property or the class property make the field a popup.
		boolean isPopup = (objPropPopupQueryUrl.length() > 0)
				|| (objPropPopupURL.length() > 0)
				|| (classPropPopupQueryUrl.length() > 0)
				|| (classPropPopupUrl.length() > 0);

		boolean isPopupOrDate = false;
		int tableCode = 0;
		int trCode = 0;

		// The label viewtype gets only a width and alignment style and never opens the popup
		// table.
		if ("label".equals(classPropSubType)) {

			String style = "";
			if (isDef(size)) {
				style = "width:" + size + ";";
			}

			if (("STRING".equals(classPropType))
					|| ("DATE".equals(classPropType))) {
				style = style + "text-align:left";
			} else if (("FLOAT".equals(classPropType))
					|| ("INTEGER".equals(classPropType))
					|| ("NUMBER".equals(classPropType))) {
				style = style + "text-align:right";
			}

			if (style.length() > 0) {
				emitter.writeAttribute("style", style);
			}

		} else if ((isPopup || ("DATE".equals(classPropType)))
				&& !"false".equals(editable)) {

			// An editable popup or DATE field is wrapped in a one-row table so the input and the
			// picker button sit in separate cells. A vieweditable of "false" skips the table.
			isPopupOrDate = true;

			// Start a new table if we need popup or datepicker

			tableCode = emitter.writeStartTag("table");

			emitter.writeAttribute("cellspacing", "0");
			emitter.writeAttribute("cellpadding", "0");
			emitter.writeAttribute("class", "inCell");

			trCode = emitter.writeStartTag("tr");
			emitter.writeStartTag(tdCode);
			emitter.writeAttribute("nowrap", "nowrap");
		}

		// OK, on to the individual component types

		if ("checkbox".equals(classPropSubType)) {
			// The checkbox viewtype is tested first, so it wins over the datatype.
			ComponentEmitter.emitCheckbox(emitter, objPropName, objPropValue,
					editable, rowCounter, tabOrder, verificationStatus,
					verificationText);

		} else if ("STRING".equals(classPropType)) {
			ComponentEmitter.emitString(emitter, objPropName, objPropValue,
					classPropSubType, size, editable, maxLength,
					classPropSubType, viewTextAreaCols, viewTextAreaRows,
					isPopup, rowCounter, dataRequired, tabOrder,
					verificationStatus, verificationText);

		} else if (("FLOAT".equals(classPropType))
				|| ("INTEGER".equals(classPropType))
				|| ("NUMBER".equals(classPropType))) {
			ComponentEmitter.emitNumber(emitter, objPropName, objPropValue,
					classPropSubType, viewFormatMask, size, editable,
					maxLength, isPopup, rowCounter, dataRequired, tabOrder,
					verificationStatus, verificationText);

		} else if ("DATE".equals(classPropType)) {
			ComponentEmitter.emitDate(emitter, objPropName, objPropValue,
					classPropSubType, viewFormatMask, size, editable,
					rowCounter, dataRequired, tabOrder, verificationStatus,
					verificationText);
		}

		// This closes the input cell, opens the picker cell, then closes td, tr and table in
		// reverse order of opening. The same td code serves both cells.
		if (isPopupOrDate) {

			// Used to avoid linebreak between table elements
			// own <td> tag to avoid <br> for a button for
			// small databoxes

			emitter.writeEndTag(tdCode);
			emitter.writeStartTag(tdCode);
			emitter.writeAttribute("nowrap", "nowrap");
			emitter.writeAttribute("align", "left");

			ComponentEmitter.emitPopupDatePicker(emitter, isPopup, rowCounter,
					propertyNo, tabOrder);

			emitter.writeEndTag(tdCode);
			emitter.writeEndTag(trCode);
			emitter.writeEndTag(tableCode);

		}
	}

	/**
	 * Abstract emitters through which subclasses shape the html page: the
	 * start and end of the page, the output when there is no record, and the
	 * parts around groups, rows and fields.
	 */

	protected abstract void emitMainHtmlStart(SaxonEmitter emitter)
			throws javax.xml.transform.TransformerException;

	protected abstract void emitMainHtmlEnd(SaxonEmitter emitter)
			throws javax.xml.transform.TransformerException;

	protected abstract void emitMainHtmlNoRecords(SaxonEmitter emitter)
			throws javax.xml.transform.TransformerException;

	protected abstract void emitMainHtmlBeforeGroupRun(SaxonEmitter emitter,
			String groupId) throws javax.xml.transform.TransformerException;

	protected abstract void emitMainHtmlAfterGroupRun(SaxonEmitter emitter,
			String groupId) throws javax.xml.transform.TransformerException;

	protected abstract void emitGroupHtmlStart(SaxonEmitter emitter)
			throws javax.xml.transform.TransformerException;

	protected abstract void emitGroupHtmlEnd(SaxonEmitter emitter)
			throws javax.xml.transform.TransformerException;

	protected abstract void emitGroupHtmlEmptyRows(SaxonEmitter emitter,
			int rowsSinceLast) throws javax.xml.transform.TransformerException;

	protected abstract void emitGroupHtmlRowStart(SaxonEmitter emitter)
			throws javax.xml.transform.TransformerException;

	protected abstract void emitGroupHtmlRowEnd(SaxonEmitter emitter)
			throws javax.xml.transform.TransformerException;

	protected abstract void emitGroupHtmlEmptyCols(SaxonEmitter emitter,
			int colSpan) throws javax.xml.transform.TransformerException;

	protected abstract void emitGroupHtmlFieldStart(SaxonEmitter emitter,
			Element element, boolean isNotGroup, String classPropColspan, String classPropRowspan)
			throws javax.xml.transform.TransformerException;

	protected abstract void emitGroupHtmlFieldEnd(SaxonEmitter emitter)
			throws javax.xml.transform.TransformerException;

	/**
	 * Decides whether a class element is put into its view group.
	 * 
	 * @param element
	 * @param elementName
	 * @return default is true
	 */

	protected boolean shouldIncludeClassElement(Element element,
			String elementName) {
		// Returning false keeps the element out of the group map, but its group is still recorded
		// and a property still gets a number at the end.
		return true;
	}

	/**
	 * getGroupForProperty : Standard does not have group on every property
	 */

	protected String getGroupForProperty(Element element) {
		String viewGroup = element.attributeValue("viewgroup");
		// Elements without viewgroup go to "none", which the default getViewGroupList never emits.
		if (viewGroup == null) {
			viewGroup = "none";
		}
		return viewGroup;
	}

	/**
	 * getViewGroupList: the groups to emit, by default only group "1".
	 */

	protected List getViewGroupList(Set uniqueGroups) {
		List list = new ArrayList();
		// Groups other than "1" are not emitted by default, but their properties are still
		// numbered after the sorted ones.
		if (uniqueGroups.contains("1")) {
			list.add("1");
		}
		return list;
	}

	/**
	 * Hook for child classes to fill the maps and groups before the property
	 * list is built.
	 */

	protected void setChildProperties(Element classElement,
			Map viewGroupPropertyMap, Map propertyNoMap, Set uniqueGroups) {
	}

	protected void init(SaxonEmitter emitter) {
	}

	/*
	 * =========================================== Convenience methods
	 * ===========================================
	 */

	public static final boolean isDef(String text) {
		if (text != null && text.length() > 0) {
			return true;
		}
		return false;
	}

	private static String escapeJsString(String text) {
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each listed char becomes backslash-u plus 4 hex digits, so '<' (0x3c) gives
			// backslash-u003c. The two line and paragraph separators are included because they end
			// a line inside a JS string literal.
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c == '/' || c < 0x20 || c == '\u2028'
					|| c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeHtml(String text) {
		// Null passes through as null. Each char is replaced once, so an '&' in the input is never
		// escaped twice.
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static final int atoi(String text) {
		try {
			// Null, empty and non-numeric text all yield 0 with a warning, and callers rely on 0
			// as the default row, column and colspan.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			log.warn("Was not able to read " + text + " using 0", e);
			return 0;
		}
	}

	/*
	 * Orders elements by viewrow, then viewcol.
	 */
	class ElementComparator implements Comparator {
		public int compare(Object a, Object b) {
			Element nodeA = (Element) a;
			Element nodeB = (Element) b;

			String rowA = nodeA.attributeValue("viewrow");
			String rowB = nodeB.attributeValue("viewrow");
			int viewRowA = 0;
			int viewRowB = 0;

			// A missing or empty viewrow counts as 0, so such elements sort before row 1.
			if (isDef(rowA)) {
				viewRowA = atoi(rowA);
			}
			if (isDef(rowB)) {
				viewRowB = atoi(rowB);
			}

			if (viewRowA > viewRowB) {
				return 1;
			} else if (viewRowA < viewRowB) {
				return -1;
			}

			String colA = nodeA.attributeValue("viewcol");
			String colB = nodeB.attributeValue("viewcol");
			int viewColA = 0;
			int viewColB = 0;

			if (isDef(colA)) {
				viewColA = atoi(colA);
			}
			if (isDef(colB)) {
				viewColB = atoi(colB);
			}

			// Equal row and column compare as 0, and Collections.sort is stable, so document order
			// is kept among them.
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
