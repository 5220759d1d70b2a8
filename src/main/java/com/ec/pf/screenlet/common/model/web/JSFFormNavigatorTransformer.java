/*
 * Rewrites the first data class in a dom4j document so that each visible property and its label
 * get a group of their own, ready for a form navigator page. transform picks that class and has
 * setProperties rebuild the three name-keyed maps from it. It then walks the visible properties in
 * sorted order, calling createGroup once per property and stamping the same group number on the
 * property and its label. The maps are instance fields overwritten on every call. Any exception
 * after the class is found is wrapped in a TransformerException.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOEcdbMaster;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.datamodel.PropertyComparator;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Assigns each visible property of the first data class, together with its
 * label, to its own group so that a form navigator page can be generated.
 */
public class JSFFormNavigatorTransformer implements IDocumentTransformer {

	/** Logger */
	public static final Logger log = Logger.getLogger(JSFFormNavigatorTransformer.class);
	
	private static final String GROUP_MODEL = "GROUP_MODEL";
	private static final String STATIC_NAV = "STATIC_NAV";
	private static final String PROPERTY = "property";
	private static final String LABEL = "label";
	private static final String GROUP = "group";
	private static final String VIEW_HIDDEN = "viewhidden";
	private static final String VIEW_WIDTH = "viewwidth";
	private static final String VIEW_COL = "viewcol";
	private static final String VIEW_ROW ="viewrow";
	private static final String VIEW_COLSPAN = "viewcolspan";
	private static final String NAME = "name";
	private static final String VIEW_GROUP = "viewgroup";
	private static final String VIEW_SUB_GROUP = "viewsubgroup";
	private static final String VIEW_VALIGN = "viewvalign";

	/**
	 * Visible properties keyed by their name attribute. LinkedHashMap keeps comparator order, so
	 * group numbers follow that order.
	 */
	private Map<String, Element> properties;
	/**
	 * Labels keyed by name, used to pair each property with the label that sits above it in its
	 * group.
	 */
	private Map<String, Element> labels;
	/**
	 * Existing group elements keyed as viewgroup + "_" + viewsubgroup; for example viewgroup 1 and
	 * viewsubgroup 3 give "1_3".
	 */
	private Map<String, Element> groups;
	

	public Document transform(Document doc, Map args, ViewEvent viewEvent) throws TransformerException {
		Element root = doc.getRootElement();
		// Only the first node matched by the data class XPath is used; any further data classes
		// are left untouched.
		List dataClasses = DAOEcdbMaster.dataClassXPath.selectNodes(root);
		Element groupModelDataClass = null;
		try {
			Iterator i = dataClasses.iterator();
			//use the first data class
			if (i.hasNext()) {
				groupModelDataClass = (Element) i.next();
			}

            // With no data class the document is returned unchanged rather than throwing.
            if(groupModelDataClass == null) {
                log.warn("Unable to find class GROUP_MODEL in the document. The renderer MUST use GenericGroupModelNavigator "
                        +"to use FormNavigatorTransformer. Transformer will not proceed.");
                return doc;
            }
			// Must run before the loop, because it fills the maps the loop reads.
			setProperties(groupModelDataClass);
			//assiging each property their own group
			//assiging each label to their own group along with its property
			int subGroupID = 1;
            // Group numbers start at 1 and rise by one per visible property, so three visible
            // properties produce groups 1, 2 and 3.
            for (Element property : properties.values()) {
                // we now know the id that we will give this property/group
                createGroup(groupModelDataClass, subGroupID);
                // The property goes in row 2, column 1 of its group, below its label in row 1.
                property.addAttribute(VIEW_GROUP, subGroupID + "");
                property.addAttribute(VIEW_ROW, "2");
                property.addAttribute(VIEW_COL, "1");

                // A property without a matching label gets a new label element with the same name,
                // appended to the data class, so that every group has a label row.
                Element label = labels.get(property.attributeValue(NAME));
                if (label == null) {
                    label = DocumentHelper.createElement(LABEL);
                    label.addAttribute(NAME, property.attributeValue(NAME));
                    groupModelDataClass.add(label);
                }

                label.addAttribute(VIEW_GROUP, subGroupID + "");
                label.addAttribute(VIEW_ROW, "1");
                label.addAttribute(VIEW_COL, "1");
                subGroupID++;
            }

			// The whole document is serialised only when debug logging is on, which avoids that
			// cost otherwise.
			if (log.isDebugEnabled()) {
				log.debug("Results of FormNavTransformer:\n"+XMLFormatHelper.toXml(doc));
			}
			return doc;
		} catch (Exception ex) {
			throw new TransformerException("Transforming navigator's properties failed, exception message is " + ex.getMessage(), ex);
		
		}
	}
	
	/**
	 * @param element - parent of the new group node
	 * @param subGroupID - group number that will be assigned to this group
	 * @return - the new group element
	 */
	private Element createGroup(Element element, int subGroupID){
		String number = subGroupID+"";
		// Each new group is a subgroup of group 1 placed in the column equal to its number, so the
		// groups sit side by side in row 1; subGroupID 3 gives viewsubgroup 3 and viewcol 3.
		Element newElement = DocumentHelper.createElement(GROUP);
		newElement.addAttribute(VIEW_GROUP, "1");
		newElement.addAttribute(VIEW_SUB_GROUP, number);
		newElement.addAttribute(VIEW_COL, number);
		newElement.addAttribute(VIEW_ROW, "1");
		newElement.addAttribute(VIEW_VALIGN, "top");
		
		element.add(newElement);
		
		return newElement;
	}
	
	private void setProperties(Element groupModelElement){
		//intialize snd sort the properties, labels, and groups in a hashmap
		properties = new LinkedHashMap<String, Element>();
    	labels = new LinkedHashMap<String, Element>();
    	groups = new LinkedHashMap<String, Element>();
    	
    	PropertyComparator comparator = new PropertyComparator();
    	
    	// A relative selectNodes returns only direct children named property; sorting them with
    	// PropertyComparator fixes the order in which they enter the map.
    	List<Element> sortedPropertyGroupModelElement = groupModelElement.selectNodes(PROPERTY);
    	Collections.sort(sortedPropertyGroupModelElement, comparator);
    	List<Element> sortedLabelGroupModelElement = groupModelElement.selectNodes(LABEL);
    	Collections.sort(sortedLabelGroupModelElement,comparator);
    	
    	for (Element property : sortedPropertyGroupModelElement) {
        	String viewHidden = property.attributeValue(VIEW_HIDDEN);
        	// hidden props will be filtered out here
        	if (!"true".equalsIgnoreCase(viewHidden)){
        		properties.put(property.attributeValue(NAME), property);
        	}
        }
		
		// Labels with the same name overwrite each other, so the last one in sorted order wins.
		for (Element label : sortedLabelGroupModelElement) {
        	labels.put(label.attributeValue(NAME), label);
        }
        
		// Only direct group children are collected.
		for (Element group : (List<Element>) groupModelElement.elements(GROUP)) {
			groups.put(group.attributeValue(VIEW_GROUP) + "_" + group.attributeValue(VIEW_SUB_GROUP), group);
		}
	}
	
}
