/*
 * Reorders the object children of a root element named data by sort keys passed in the argument
 * map. transform reads the numbered groups prop1_name, prop1_order and prop1_datatype, then prop2_
 * and so on, into an ObjectElementComparator. It sorts a copy of the object list with that
 * comparator, then detaches every object and appends them back in sorted order. The comparator
 * looks up each key among an object's property children and moves on to the next key when two
 * objects tie. Any exception during the transform is rethrown wrapped in a TransformerException.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.Element;

public class SortTransformer implements IDocumentTransformer {

	
	private Category cat = Category.getInstance(SortTransformer.class.getName());

    /**
     * Holds the sort keys as three parallel lists indexed by key position, with numProps as their
     * common length; earlier keys take precedence.
     */
    private class ObjectElementComparator implements Comparator {
    	
    	private Category cat = Category.getInstance(ObjectElementComparator.class.getName());
    	
    	private ArrayList sortProperties = new ArrayList(5);
        private ArrayList sortDirections = new ArrayList(5);
        private ArrayList sortDatatypes = new ArrayList(5);
        int numProps = 0;
        
        public void addProperty(String name, String direction, String datatype) {
            // Full words are shortened so that compare only needs to test for DESC; any other
            // direction text sorts ascending.
            if(direction.equals("DESCENDING")) {
                direction = "DESC";
            } else if( direction.equals("ASCENDING") ) {
                direction = "ASC";
            }
            sortProperties.add(name);
            sortDirections.add(direction);
            sortDatatypes.add(datatype);
            numProps++;
            if(cat.isDebugEnabled())
            	cat.debug("Added sort property ["+name+"] of type ["+datatype+"], using direction ["+direction+"].");
        }
        
        private String getPropertyValue(List properties, String propertyName) {
            int l = properties.size();
            for(int i=0; i < l; i++) {
                // Returns the datavalue of the first property whose name attribute matches, or
                // null when no such property exists or it has no datavalue.
                if(propertyName.equals(((Element)properties.get(i)).attributeValue("name"))) {
                    return ((Element)properties.get(i)).attributeValue("datavalue");
                }
            }
            return null;
        }
        
        public int compare(Object o1, Object o2) {
            List l1 = ((Element)o1).elements("property");
            List l2 = ((Element)o2).elements("property");

            // Keys are tried in the order they were added, and the first one giving a non-zero
            // result decides.
            for(int i = 0; i < numProps; i++) {
                String propName = (String)sortProperties.get(i);
                String v1 = getPropertyValue(l1,propName);
                String v2 = getPropertyValue(l2,propName);
                int cmp = 0;
                
                // If all values are undefined, compare is zero
                if(v1 == null && v2 == null) {
                    cmp = 0;
                }
                // If first value is undefined, then o1 is "less" than o2 
                else if(v1 == null) {
                    cmp = -1;                	
                }
                // If second value is undefined, then o2 is "less" than o1 
                else if(v2 == null) {
                    cmp = 1;                	
                }
                // If both strings are empty, then they are equal
                else if(v1.length() == 0 && v2.length() == 0) {
                	cmp = 0;
                }
                // Otherwise, compare according to the property's datatype
                else {
                    // Reached when both values are present and at least one is non-empty, so an
                    // empty string is parsed like any other text.
                    String sdt = (String)sortDatatypes.get(i);
                	if( sdt.equals("NUMBER") ) {
                		Double d1;
                		try {
                			d1 = new Double(v1);
                		} catch(Exception ex) {
                			cat.debug("Couldn't parse value '"+v1+"' to number.");
                			// Double.compareTo places NaN above every number, so unparsable values
                			// sort after all numbers when ascending; for example, 'n/a' against
                			// '5' gives 1.
                			d1 = new Double(Double.NaN);
                		}
                		Double d2;
                		try {
                			d2 = new Double(v2);
                		} catch(Exception ex) {
                			cat.debug("Couldn't parse value '"+v2+"' to number.");
                			d2 = new Double(Double.NaN);
                		}
                		cmp = d1.compareTo(d2);
                	}
                	else if( sdt.equals("FLOAT") ) {
                		Float f1;
                		try {
                			f1 = new Float(v1);
                		} catch(Exception ex) {
                			cat.debug("Couldn't parse value '"+v1+"' to float.");
                			f1 = new Float(Float.NaN);
                		}
                		Float f2;
                		try {
                			f2 = new Float(v2);
                		} catch(Exception ex) {
                			cat.debug("Couldn't parse value '"+v2+"' to integer.");
                			f2 = new Float(Float.NaN);
                		}
                		cmp = f1.compareTo(f2);
                	}
                	else if( sdt.equals("INTEGER") ) {
                		Integer Int1;
                		try {
                			Int1 = new Integer(v1);
                		} catch(Exception ex) {
                			cat.debug("Couldn't parse value '"+v1+"' to integer.");
                			// Unlike NUMBER and FLOAT, an unparsable INTEGER counts as 0, so 'x'
                			// ties with '0' and the next key decides.
                			Int1 = new Integer(0);
                		}
                		Integer Int2;
                		try {
                			Int2 = new Integer(v2);
                		} catch(Exception ex) {
                			cat.debug("Couldn't parse value '"+v2+"' to integer.");
                			Int2 = new Integer(0);
                		}
                		cmp = Int1.compareTo(Int2);
                	}
                	else {
                		// Any datatype other than NUMBER, FLOAT or INTEGER, including the default
                		// TEXT, is compared case-insensitively.
                		cmp = v1.compareToIgnoreCase(v2);
                	}
                }
               
                // Reverse the comparison result if sorting in a descending order.
                if(((String)sortDirections.get(i)).equals("DESC")) {
                    // The negation also covers the null cases above, so a missing value sorts
                    // first when ascending and last when descending.
                    cmp = -cmp;
                }
                
                // Return the result if the values are different (i.e. result is non-zero)
                if(cmp != 0) {
                    return cmp;
                }
                
                // Otherwise, try the next property and repeat the test...

            }
            return 0;
        }
        
        public boolean equals(Object obj) {
            return compare(this,obj) == 0;
        }
    }    

	public Document transform(Document data, Map args, ViewEvent viewEvent) throws TransformerException {
        try {
        	boolean isDebugEnabled = cat.isDebugEnabled();
        	
	        Element dataElm = data.getRootElement();
	        // Without a root element named data, the document is returned unchanged and no sort is
	        // attempted.
	        if(dataElm == null || !"data".equals(dataElm.getName())) {
	        	cat.info("No <data> element found, returning.");
	            return data;
	        }
	        
	        // Get sorted elements into a List
	        List objects = dataElm.elements("object");
        	
        	// Create the comparator
        	ObjectElementComparator comparator = new ObjectElementComparator();
        
        	// Keep getting paremeter groups and adding them to the comparator.
        	// Finish when a property does not specify the name parameter.
        	int paramNum = 0;
        	// Numbering must be contiguous: with prop1 and prop3 set but no prop2, only prop1 is
        	// used. With no prop1_name at all, the comparator has no keys and every comparison
        	// returns 0.
        	while(true) {
        		paramNum++;
	        	String prefix = "prop"+Integer.toString(paramNum)+"_";
	        	String name = getArg(args,prefix+"name",null);
	        	if(name == null) {
	        		break;
	        	}
	        	// A missing order defaults to ASC and a missing datatype to TEXT; both are
	        	// upper-cased so that lower-case arguments still match.
	        	String order = getArg(args,prefix+"order","ASC").toUpperCase();
	        	String datatype = getArg(args,prefix+"datatype","TEXT").toUpperCase();
	            if(isDebugEnabled) 
	            	cat.debug("Found property ["+paramNum+"] with name='"+name+"', order='"+order+"', datatype='"+datatype+"'.");
	            comparator.addProperty(name,order,datatype);
        	}
        
	        // Sort the elements
            objects = shallowCloneList(objects);
	        // Collections.sort is stable, so objects that are equal on all keys keep their
	        // original relative order.
	        Collections.sort(objects,comparator);
	        // Remove all represented object elements
            Iterator objIt = objects.iterator();
	        while(objIt.hasNext()) {
                dataElm.remove((Element)objIt.next());
	        }
	        // Add them back in the new order
            objIt = objects.iterator();
	        while(objIt.hasNext()) {
                // add appends, so afterwards the object elements follow any other children of the
                // data element.
                dataElm.add((Element)objIt.next());
	        }
	        
	        return data;
        } catch(Exception ex) {
        	throw new TransformerException("Sort transform failed, exception message is "+ex.getMessage(),ex);
        }
    }

    private List shallowCloneList(List origList) {
        List clonedList = new ArrayList();
        for(int i=0, n=origList.size(); i < n; i++) {
            clonedList.add(origList.get(i));
        }
        return clonedList;
    }

    private String getArg(Map args, String name, String defaultValue) {
        String value = (String)args.get(name);
        if(value == null) {
        	return defaultValue;
        }
        return value;
    }

}
