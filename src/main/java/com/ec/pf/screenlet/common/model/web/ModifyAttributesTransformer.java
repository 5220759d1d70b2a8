/*
 * Sets attributes on property elements of a dom4j document, but only when every condition given in
 * args holds. transform first reads the numbered condition entries check1_, check2_ and so on, and
 * returns the document untouched at the first one that fails. It then reads numbered property and
 * attribute entries and, for each one, calls doUpdate for class properties, object properties or
 * both, as the two flags allow. Both loops stop at the first index whose keys are absent, so
 * numbering must run without gaps from 1. Any failure becomes a TransformerException.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modifies view attributes based on previous returned values.
 * 
 * This transformer can be used to set additional attributes on properties based on previous
 * values in the request.
 * 
 */

public class ModifyAttributesTransformer implements IDocumentTransformer {

    private Category cat = Category.getInstance(ModifyAttributesTransformer.class.getName());
    
    public Document transform(Document data, Map args, ViewEvent viewEvent) throws TransformerException {
        try {
            cat.debug("ModifyAttributes transform started");

            // Both flags default to true; only the exact string "false" turns one off, so a
            // missing key or "FALSE" still updates.
            boolean updateClass = !"false".equals(args.get("update_class"));
            boolean updateObject = !"false".equals(args.get("update_object"));

            if (cat.isDebugEnabled()) {
                cat.debug("Update class: " + updateClass + " update object: " + updateObject);
            }
            
            // This loop has no bound; it ends at the first index where both values are missing.
            // For example, with check1 and check2 set and check3 absent, exactly two checks run.
            for (int i = 0; ; i++) {
                
                String prefix = Integer.toString(i + 1);

                Object val1 = args.get("check" + prefix + "_value1");
                Object val2 = args.get("check" + prefix + "_value2");

                if (val1 == null && val2 == null) {
                	//If all values matches left part and right part of the operators, continue transformation. 
                    cat.debug("All  values matches operators, continuing transform.");
                    break;
                }

                String op = (String) args.get("check" + prefix + "_operator");
                
                // Both-null has already broken out above, so eq here needs two non-null values
                // that are equal under equals; one null and one set counts as not equal.
                boolean eq = (val1 == null && val2 == null) || (val1 != null && val2 != null && val1.equals(val2));

                if (cat.isDebugEnabled()) {
                    cat.debug(" " + prefix + ": " + 
                            "val1='" + val1 + "', val2='" + val2 + "', op='" + op + "', eq=" + eq);
                }

                // Any operator other than "notequal" (ignoring case), including a missing one, is
                // treated as "equal".
                if (op != null && op.equalsIgnoreCase("notequal")) {
                    if (eq) {
                        cat.info(" values are equal and operator is 'not equal', skipping transform.");
                        return data;
                    }
                } else {
                    if (!eq) {
                        cat.info(" values are not equal and operator is 'equal', skipping transform.");
                        return data;
                    }
                }
                
            }
            
            int numUpdates = 0;
            // Ends at the first index with no property name, so entries after a gap are never
            // read.
            for (int i = 0; ; i++) {
                
                String prefix = Integer.toString(i + 1);

                String propName = (String) args.get("property" + prefix + "_name");
                String attrName = (String) args.get("attribute" + prefix + "_name");
                String attrValue = (String) args.get("attribute" + prefix + "_value");
                
                // A missing value still writes the attribute, as an empty string.
                attrValue = attrValue == null ? "" : attrValue;
                
                if (propName == null) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("ModifyAttributes transform completed, " + numUpdates + " attributes modified");
                    }
                    break;
                }

                // A missing or empty attribute name aborts the transform. Attributes already set
                // for earlier indexes stay in the document, because it is changed in place.
                if (attrName == null || attrName.length() == 0) {
                    throw new Exception("Missing or empty attribute" +prefix+ "_name in ModifyAttributes.");    
                }
                
                // "%" selects every property; any other name becomes a predicate, e.g. weight
                // gives [@name='weight'].
                String propertyQualifier = propName.equals("%") ? "" : "[@name='" + propName + "']";
                
                if (updateClass) {
                    numUpdates += doUpdate(data, "class", propertyQualifier, attrName, attrValue);
                }
                
                if (updateObject) {
                    numUpdates += doUpdate(data, "object", propertyQualifier, attrName, attrValue);
                }
                
            }

            return data;
            
        } catch (Exception ex) {
            throw new TransformerException("ModifyAttributes transform failed, exception message is " + ex.getMessage(), ex);
        }
    }

    private int doUpdate(Document data, String nodeType, String propertyQualifier, String attrName, String attrValue) {
        int numUpdates = 0;
        
        // The path is absolute, so only property children of class or object elements directly
        // under a root named data match, e.g. /data/object/property[@name='weight'].
        String xpath = "/data/" + nodeType + "/property" + propertyQualifier;

        if (cat.isDebugEnabled()) {
            cat.debug("Using xpath " + xpath);
        }
        
        List list = data.selectNodes(xpath);
        
        Iterator iter = list.iterator();
        
        while (iter.hasNext()) {
            Element prop = (Element) iter.next();
            if (cat.isDebugEnabled()) {
                cat.debug("Found property '" + prop.attributeValue("name") + "', setting " + attrName + "=" + attrValue);
            }
            // dom4j replaces an existing attribute of the same name. The count is the number of
            // elements touched, not the number of new attributes.
            prop.addAttribute(attrName, attrValue);
            numUpdates++;
        }
        return numUpdates;
    }
    
}
