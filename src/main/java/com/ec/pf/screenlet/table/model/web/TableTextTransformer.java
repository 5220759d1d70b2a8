/*
 * Renders a dom4j table document as plain text laid out in fixed columns. transformToString finds
 * the data node and the master class, sorts that class's property definitions by view column, and
 * configures a TextEmitter from the args map. It then takes either the form path, with one label
 * and value line per visible property for each object, or the table path, with heading rows and
 * then one line per object. TextEmitter holds the shared state: a map from property name to start
 * column, the current column, and whether a line has just begun. A property's position must be
 * registered before its value is written.
 */
package com.ec.pf.screenlet.table.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentToStringTransformer;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.pf.screenlet.common.model.web.DateFormatEmitter;
import com.ec.pf.screenlet.common.model.web.ECNumberFormat;
import com.ec.pf.screenlet.common.model.web.SimpleCachedElement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Transform the TableModel to a simple textual list
 */
public class TableTextTransformer implements IDocumentToStringTransformer {

	private static Logger log = Logger.getLogger(TableTextTransformer.class);

	/**
	 * Reads the args keys masterclass, prefix, title, quotedStrings, stripUomBrackets and type. An
	 * empty or missing masterclass makes the first class element the master.
	 */
	public String transformToString(Document data, Map args, ViewEvent viewEvent) throws TransformerException {

		String masterClass = (String) args.get("masterclass");

		Element dataElement = TableTransformerUtil.getDataElement(data);
		if (dataElement == null) {
			return "No data";
		}
		Element masterClassElement = TableTransformerUtil.getMasterClassElement(dataElement, masterClass);
		if (masterClassElement == null) {
			return "Master class: " + masterClass + " not found";
		}
		// Replaces the argument with the element's own name, so that when the first class was
		// picked, the object matching in the later loops still has a class name to compare
		// against.
		masterClass = TableTransformerUtil.getMasterClassName(masterClassElement);
		
		List sortedProperties = new TableTransformerUtil().getSortedProperties(masterClassElement);
		StringWriter writer = new StringWriter(8192);
		TextEmitter emitter = new TextEmitter(writer);
		
		String prefix = (String) (args.get("prefix"));
		if (isDef(prefix)) {
			emitter.setPrefix(prefix);
		}
		
		String title = (String) (args.get("title"));
		if (isDef(title)) {
			emitter.writeRaw(title);
			emitter.writeNewLine();
		}
		
		// A non-empty value other than "true" turns quoting off.
		String quotedStrings = (String) (args.get("quotedStrings"));
		if (isDef(quotedStrings)) {
			emitter.setQuotedStrings("true".equals(quotedStrings));
		}
		
		boolean stripBrackets = false;
		String stripUomBrackets = (String) (args.get("stripUomBrackets"));
		if ("true".equals(stripUomBrackets)) {
			stripBrackets = true;
		}

		boolean isForm = false;
		String type = (String) (args.get("type"));
		if (isDef(type)) {
			isForm = "form".equals(type);
		}
		
		// In table mode, runtime errors such as a non-numeric value or viewwidth arrive here
		// wrapped by getHtml and are logged. In form mode they are not wrapped and leave this
		// method.
		try {
			if (isForm) {
				getFormHtml(emitter, viewEvent, dataElement, sortedProperties, masterClass, stripBrackets);
			}
			else {
				getHtml(emitter, viewEvent, dataElement, sortedProperties, masterClass, stripBrackets);
			}
			writer.close();
			return writer.toString();
	    } catch (javax.xml.transform.TransformerException e) {
			log.error("Transform failed", e);
	    } catch (IOException e) {
			log.error("Transform failed", e);
		}
		// Reached only after a logged failure, and returns whatever text was written before it.
		return writer.toString();
	}

	/**
	 * Uses one label column sized to the longest visible label, so every value starts at the same
	 * column. For labels "Name" and "Temperature", maxLen becomes 11 + 2 = 13: each label is
	 * written at column 0, and each value is written at column 13.
	 */
	public void getFormHtml(TextEmitter emitter, ViewEvent viewEvent, Element dataElement, List sortedProperty, String masterClass, boolean stripBrackets) throws javax.xml.transform.TransformerException
	{
		List visibleColumns = new ArrayList();
		int maxLen = 1;
		
		for (Iterator sortedIter = sortedProperty.iterator(); sortedIter.hasNext(); ) {
			Element sortedNode = (Element) sortedIter.next();
			if (!"true".equals(sortedNode.attributeValue("viewhidden"))) {
				visibleColumns.add(new SimpleCachedElement(sortedNode, 1));
				String label = sortedNode.attributeValue("viewlabel");
				// A property without a viewlabel shows the placeholder, as in table mode.
				if (!isDef(label)) label = "unknown";
				if (label.length() > maxLen) maxLen = label.length();
			}
		}
		
		final int visibleColumnsCount = visibleColumns.size();
		
		// The two extra columns keep each value's start past the end of any label, so writeAtPos
		// pads instead of breaking the line. After "Temperature", one separating space is written
		// and then one more blank reaches column 13.
		maxLen += 2;
		
		for (int j = 0; j < visibleColumnsCount; j++) {
			SimpleCachedElement sortedNode = (SimpleCachedElement) visibleColumns.get(j);
			String propertyName = sortedNode.getAttributeValue("name");
			// The width of 10 is stored, but writeAtPos neither pads nor cuts to it, so long
			// values run on past it.
			emitter.setPropertyPositionSize(propertyName, maxLen, 10);
		}
				
		Map objectProperties = new HashMap();
		for (Iterator objectNodeIterator = dataElement.elementIterator("object"); objectNodeIterator.hasNext(); ) 
		{
			Element objectElement = (Element) objectNodeIterator.next();
			
			String objName = objectElement.attributeValue("name");
			
			// Objects of any other class are skipped entirely.
			if (masterClass.equals(objName)) {

				// The map is reused for each object, and clearing it stops a property that this
				// object lacks from being taken from the previous object.
				objectProperties.clear(); // clear map
				for (Iterator objectPropertyIter = objectElement.elementIterator("property"); objectPropertyIter.hasNext(); ) 
				{
					Element propertyElement = (Element) objectPropertyIter.next();
					
					String childName = propertyElement.attributeValue("name");
					objectProperties.put(childName, propertyElement);
				}
				
				for (int j = 0; j < visibleColumnsCount; j++) {
					SimpleCachedElement sortedNode = (SimpleCachedElement) visibleColumns.get(j);
					String propertyName = sortedNode.getAttributeValue("name");
					
					String label = sortedNode.getAttributeValue("viewlabel");
					emitter.writeAtPos(isDef(label) ? label : "unknown", 0, maxLen);
					emitProperty(emitter, sortedNode, propertyName, objectProperties);
					String uom = sortedNode.getAttributeValue("viewlabeluom");
					if (isDef(uom)) {
						emitter.writeRaw(" ");
						uom = stripUom(uom, stripBrackets);
						emitter.writeRaw(uom);
					}
					
					emitter.writeNewLine();
				}
				// A blank line separates one object's block from the next.
				emitter.writeNewLine();
			}
		}
	}
	
	/**
	 * Filters out hidden properties only to build the heading and to learn whether any visible
	 * property carries a unit label. getRows is given the full sorted list and filters it again
	 * itself.
	 */
	public void getHtml(TextEmitter emitter, ViewEvent viewEvent, Element dataElement, List sortedProperty, String masterClass, boolean stripBrackets) throws javax.xml.transform.TransformerException
	{
		try {
			boolean hasLabelUom = false;
			List properties = new ArrayList();
			for (Iterator propertyIter = sortedProperty.iterator(); propertyIter.hasNext(); ) 
			{
				Element propertyElement = (Element) propertyIter.next();
				if (!"true".equals(propertyElement.attributeValue("viewhidden"))) {
					properties.add(propertyElement);
					if (isDef(propertyElement.attributeValue("viewlabeluom"))) 
						hasLabelUom = true;
				}
			}
		
			heading(emitter, hasLabelUom, properties, stripBrackets);
			// Must follow heading, because heading installs the position map that every value
			// write in getRows looks up.
			getRows(emitter, dataElement, sortedProperty, masterClass);
		} 
		catch (RuntimeException e) {			
			throw new javax.xml.transform.TransformerException(e);
		}
	}

	/**
	 * Removes one leading "[" and one trailing "]" independently, so both "[kg]" and "[kg" become
	 * "kg". With the flag off, the text is returned unchanged.
	 */
	private String stripUom(String uom, boolean stripBrackets) {
		if (stripBrackets) {
			if (uom.startsWith("[")) uom = uom.substring(1);
			if (uom.endsWith("]")) uom = uom.substring(0, uom.length() - 1);
		}
		return uom;
	}
	
	public void getRows(TextEmitter emitter, Element dataElement, List sortedProperty, String mainClass) throws javax.xml.transform.TransformerException
	{
		List visibleColumns = new ArrayList();
		for (Iterator sortedIter = sortedProperty.iterator(); sortedIter.hasNext(); ) {
			Element sortedNode = (Element) sortedIter.next();
			if (!"true".equals(sortedNode.attributeValue("viewhidden"))) {
				visibleColumns.add(new SimpleCachedElement(sortedNode, 1));
			}
		}
		
		final int visibleColumnsCount = visibleColumns.size();

		Map objectProperties = new HashMap();
		for (Iterator objectNodeIterator = dataElement.elementIterator("object"); objectNodeIterator.hasNext(); ) 
		{
			Element objectElement = (Element) objectNodeIterator.next();
			
			String objName = objectElement.attributeValue("name");
			
			if (mainClass.equals(objName)) {

				objectProperties.clear(); // clear map
				for (Iterator objectPropertyIter = objectElement.elementIterator("property"); objectPropertyIter.hasNext(); ) 
				{
					Element propertyElement = (Element) objectPropertyIter.next();
					
					String childName = propertyElement.attributeValue("name");
					objectProperties.put(childName, propertyElement);
				}
				
				for (int j = 0; j < visibleColumnsCount; j++) {
					SimpleCachedElement sortedNode = (SimpleCachedElement) visibleColumns.get(j);
					String propertyName = sortedNode.getAttributeValue("name");
					
					// Each visible column is written at the position heading assigned it, so a
					// value that overruns the next column's start wraps onto a fresh line.
					emitProperty(emitter, sortedNode, propertyName, objectProperties);
				}
				// Only objects of the main class end a line.
				emitter.writeNewLine();
			}
		}
	}

	/**
	 * Values come from the object's own property element. Its vieweditable, viewtype and
	 * viewformatmask attributes override the class defaults, while datatype is taken only from the
	 * class. Callers shown ignore the returned string.
	 */
	public String emitProperty(TextEmitter emitter, SimpleCachedElement classProperty, String propName, Map objectProperties) throws javax.xml.transform.TransformerException {
				
		Element objProperty = (Element)objectProperties.get(propName);
		if (objProperty == null) {
			
			log.fatal("could not find objProperty");
			return "none";
		}

		Iterator objAttrIter = objProperty.attributeIterator();
		String objPropValue = "";
		String editable = null;
		String viewType = null;
		String viewFormatMask = null;
		
		while (objAttrIter.hasNext())
		{
			Attribute objAttr = (Attribute) objAttrIter.next();
			String attrName = objAttr.getName();
			
			if ("datavalue".equals(attrName))
			{
				objPropValue = objAttr.getValue();
			}
			else if ("vieweditable".equals(attrName))
			{
				editable = objAttr.getValue();
			}
			else if ("viewtype".equals(attrName))
			{
				viewType = objAttr.getValue();
			}
			else if ("viewformatmask".equals(attrName))
			{
				viewFormatMask = objAttr.getValue();
			}
		}
		
		// If there is no viewtype, get the viewtype property from the Domain class.
		//
		if (editable == null) editable = classProperty.getAttributeValue("vieweditable");
		// A checkbox view type is checked before the data type, so checkbox values are never
		// quoted or formatted.
		if (viewType == null) viewType = classProperty.getAttributeValue("viewtype");
		if (viewFormatMask == null) viewFormatMask = classProperty.getAttributeValue("viewformatmask");
		
		String dataType = classProperty.getAttributeValue("datatype");
		final boolean isNumber =  ("NUMBER".equals(dataType) || "INTEGER".equals(dataType) ||
								   "FLOAT".equals(dataType)); 
		
		// Only "true" or "Y" map to "true"; any other value, including an empty one, becomes
		// "false".
		if ("checkbox".equals(viewType))
		{
			if ("true".equals(objPropValue) || "Y".equals(objPropValue))
				objPropValue = "true";
			else
				objPropValue = "false";
		}
		else if ("STRING".equals(dataType) || "ID".equals(dataType) || "BOOLEAN".equals(dataType))
		{
			if (emitter.isQuotedStrings()) {
				objPropValue = "\"" + objPropValue + "\"";
			}
		}
		else if (isNumber) {
			// Emit a Number,
			if (isDef(objPropValue)) { 
				// An empty numeric value is written as "void". Any other value is parsed as a
				// double, which throws NumberFormatException when it is not numeric.
				ECNumberFormat numberFormat = new ECNumberFormat(viewFormatMask);
				double number = Double.parseDouble(objPropValue);
				objPropValue = numberFormat.format(number);
			} else {
				
				objPropValue = "void";
			}
		}
		else if ("DATE".equals(dataType)) {
			if (isDef(viewFormatMask)) {
				objPropValue = DateFormatEmitter.format(objPropValue, viewFormatMask);				
			} else {
				// Without a mask, dates use this fixed pattern.
				objPropValue = DateFormatEmitter.format(objPropValue, "yyyy-MM-dd HH:mm:ss");				
			}
		} else {
			// Values of an unrecognised data type are written unchanged.
			log.warn("Unknown dataType " + dataType);
		}
		
		emitter.writePropertyValue(propName, objPropValue);

		return "";
	}

	/**
	 * Treats both null and the empty string as undefined.
	 */
	public static final boolean isDef(String text) {
		return text != null && text.length() > 0;
	}

	/**
	 * Collects the table properties so they can be used in the transformer table (for the headers and 
	 * the row items).
	 */
	public void heading(TextEmitter emitter, boolean hasLabelUom, List properties, boolean stripBrackets) throws javax.xml.transform.TransformerException {
	
		// Lays the columns out left to right in sorted order, each starting where the previous one
		// ends, with a default width of 15. Widths 15, 20 and the default give start columns 0, 15
		// and 35.
		int pos = 0;
		
		Map positionsHash = new HashMap();
		// Installs a fresh map on the emitter, replacing any positions set earlier.
		emitter.setPropertyInfoMap(positionsHash);
		
		for (Iterator propertyIter = properties.iterator(); propertyIter.hasNext();) {
			Element property = (Element) propertyIter.next();
			String propertyName = property.attributeValue("name");
			String viewLabel = property.attributeValue("viewlabel");
			String viewWidth = property.attributeValue("viewwidth");
			int width = 15;
			if (isDef(viewWidth)) width = Integer.parseInt(viewWidth);
			
			if (!isDef(viewLabel)) {
				viewLabel = "unknown";
			}
			
			emitter.setPropertyPositionSize(propertyName, pos, width);
			
			emitter.writePropertyValue(propertyName, viewLabel);
			pos += width;
		}
		emitter.writeNewLine();
		
		// The unit row is written only when some visible property has a unit. Properties without
		// one show "void" so that the columns stay aligned.
		if (hasLabelUom) {
			for (Iterator propertyIter = properties.iterator(); propertyIter.hasNext();) {
				Element property = (Element) propertyIter.next();
				String propertyName = property.attributeValue("name");
				String viewLabelUom = property.attributeValue("viewlabeluom");
				if (!isDef(viewLabelUom)) {
					viewLabelUom = "void";
				}
				else {
					viewLabelUom = stripUom(viewLabelUom, stripBrackets);
				}
				emitter.writePropertyValue(propertyName, viewLabelUom);
			}
			emitter.writeNewLine();
		}
	}
	
	class PropertyInfo {
		
		int startPosition;
		int width;
				
		PropertyInfo(int startPosition, int width) {
			
			this.startPosition = startPosition;
			this.width = width;
		}
	}
	
	class TextEmitter {
		
		StringWriter writer;
		String prefix = ""; 
	
		/**
		 * Marks that the prefix has not yet been written on the current line.
		 */
		boolean isNewLine = true;
		/**
		 * Current column, counted after the prefix, which does not take up a column.
		 */
		int position = 0;
		boolean quotedStrings = false;
		
		Map propertyInfoMap = new HashMap();
		
		TextEmitter(StringWriter writer) {
			
			this.writer = writer;
		}
		
		void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		void setPropertyInfoMap(Map infoMap) {
			propertyInfoMap = infoMap;
		}

		void setQuotedStrings(boolean quotedStrings) {
			this.quotedStrings = quotedStrings;
		}
		
		void setPropertyPositionSize(String propertyName, int pos, int size) {
			
			propertyInfoMap.put(propertyName, new PropertyInfo(pos, size));
		}
		
		boolean isQuotedStrings() {
			return quotedStrings;
		}
		
		void writeNewLine() {
			
			writer.write('\n');
			isNewLine = true;
			position = 0;
		}
		
		void writeRaw(String text) {
			writer.write(text);	
		}
		
		void writePropertyValue(String property, String value) {
			
			PropertyInfo pi = (PropertyInfo)propertyInfoMap.get(property);
			writeAtPos(value, pi.startPosition, pi.width);
		}
		
		/**
		 * The first write on a line emits the prefix and then pads to startPos. If startPos is at
		 * or before the current column, the text moves to a new line, which gets the prefix and
		 * blanks up to startPos. Otherwise one separating space comes first. With columns at 0 and
		 * 15, a 15-character first value leaves position at 15, so the next value wraps. A
		 * 14-character value is followed by a single space and lands at column 15.
		 */
		void writeAtPos(String text, int startPos, int width) {
			
			if (isNewLine) {
				writer.write(prefix);
				isNewLine = false;
			}
			else if (position > 0 && startPos <= position) {
				writeNewLine();
				writer.write(prefix);
				writeSpaces(startPos);
				isNewLine = false;
			}
			else if (position != 0) {
				writer.write(' ');
				position++;
			}
			
			// Pad with blanks up to the start position
			if (startPos > position) {									  
				writeSpaces(startPos-position);
			}		
						
			int len = text.length();
			writer.write(text);
			position += len;
		}
		
		/**
		 * Writes count spaces.
		 */
		void writeSpaces(int count) {
			
			while (count-- > 0) {
				writer.write(' ');
				position++;
			}
		}
	}
}
