/*
 * Locates the parts of the table document that the transformers read: the top-level data node, the
 * class element chosen as master, and that class's property definitions in ascending numeric
 * viewcol order.
 */
package com.ec.pf.screenlet.table.model.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 *Utility Class used by the table transformers to parse the input-document.
 */
public class TableTransformerUtil {
	
	private static Logger log = Logger.getLogger(TableTransformerUtil.class);

	/**
	 * Scans only the document's direct child nodes and returns the first one named "data", or
	 * null.
	 */
	static Element getDataElement(Document data) {

	    for (Iterator dataIter = data.nodeIterator(); dataIter.hasNext();)
		{
			Node dataNode = (Node) dataIter.next();
			if ("data".equals(dataNode.getName())) {
				return (Element) dataNode;
			}
		}
		return null;
	}
	
	/**
	 * With a null or empty masterClass, the first class element is returned, and the reassignment
	 * only feeds the debug message. It returns null when there are no class elements or no name
	 * matches.
	 */
	static Element getMasterClassElement(Element dataElement, String masterClass) {

		for (Iterator dataChildrenIter = dataElement.elementIterator("class"); dataChildrenIter.hasNext();)
		{
			Element classElement = (Element) dataChildrenIter.next();
			if (masterClass != null && masterClass.length() > 0) {
				
				if (masterClass.equals(classElement.attributeValue("name"))) {
					return classElement;
				}
			}
			else {
				if (log.isDebugEnabled()) {
					masterClass = classElement.attributeValue("name");
					log.debug("No masterclass specified, using first: " + masterClass);						
				}
				
				return classElement;			
			}
		}
		return null;
	}
	
	static String getMasterClassName(Element masterClassElement) {
		
		return masterClassElement.attributeValue("name");
	}

	List getSortedProperties(Element masterClassElement) {
		
		List sortedProperties = new ArrayList();
		
		for (Iterator propertyIterator = masterClassElement.elementIterator("property"); propertyIterator.hasNext(); ) {
			sortedProperties.add(propertyIterator.next());
		}
		
		// Collections.sort is stable, so properties with the same viewcol keep their document
		// order.
		Collections.sort(sortedProperties, new ElementComparator());
		
		return sortedProperties; 
	}

	/**
	 * Simple internal class needed for the sort operation on the Properties for this
	 * class.
	 */
	class ElementComparator implements Comparator {
		  
		/**
		 * A missing or empty viewcol counts as 0, so such properties sort before those with
		 * positive columns. A non-numeric viewcol throws NumberFormatException out of the sort.
		 */
		@Override
		public int compare(Object first, Object second) {

			Element nodeA = (Element) first;
			Element nodeB = (Element) second;

			String colA = nodeA.attributeValue("viewcol");
			String colB = nodeB.attributeValue("viewcol");
		  
			int viewColA = 0;
			int viewColB = 0;

			if (colA != null && colA.length() > 0)
			{
				viewColA = Integer.parseInt(colA);
			}
			
			if (colB != null && colB.length() > 0)
			{
				viewColB = Integer.parseInt(colB);
			}
			
			if (viewColA == viewColB) {
				return 0;
			} 
			else if (viewColA < viewColB) {
				return -1;
			} 
			else  {
				return 1;
			}
		}
	}	
}
