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
 * Transformer to add default values to a datainput object.
 *
 * <p>For each /data/object/property element the datavalue is set from the argument
 * "DefaultValues." + property name, if that argument is given and not empty.
 */
public class AddDefaultValuesTransformer implements IDocumentTransformer {
  private Category cat = Category.getInstance(AddDefaultValuesTransformer.class.getName());
  /*
   * Transformer transform method implementation
   *
   */
  public Document transform(Document data, Map args, ViewEvent viewEvent)
      throws TransformerException {
    cat.info("AddDefaultValuesTransformer transform started");

    // Read once so debug strings are built only when debug logging is on.
    boolean isDebugEnabled = cat.isDebugEnabled();
    if (isDebugEnabled) {
      Iterator tmp = args.keySet().iterator();
      while (tmp.hasNext()) {
        // Show me the arguments
        String key = (String) tmp.next();
        cat.debug("Found arg '" + key + "' value '" + args.get(key) + "'");
      }
    }

    try {
      int numChanged = 0;
      // Only property children of object elements directly under the root data element are
      // changed.
      List objects = data.selectNodes("/data/object");
      Iterator objectIt = objects.iterator();
      while (objectIt.hasNext()) {
        // Loop thru all object nodes
        Element objectElement = (Element) objectIt.next();

        List propList = objectElement.selectNodes("property");
        Iterator propIt = propList.iterator();
        while (propIt.hasNext()) {
          // Loop thru all properties
          Element propElement = (Element) propIt.next();
          String propName = propElement.attributeValue("name");
          if (isDebugEnabled) {
            cat.debug("Found property with name = '" + propName + "'");
          }

          // Check, if we have an argument for this property
          Object defValueObj = args.get("DefaultValues." + propName);
          // Values that are not strings are turned into text with toString. An empty value counts
          // as absent, so the existing datavalue is kept.
          String defValue = defValueObj == null ? null : defValueObj.toString();
          // Overwrite datavalue, if a default value is given
          if (defValue != null && defValue.length() > 0) {
            // Replaces any existing datavalue. For example DefaultValues.amount = "5" sets
            // datavalue="5".
            propElement.addAttribute("datavalue", defValue);
            if (isDebugEnabled) {
              cat.debug("Overwrote datavalue for property '" + propName + "' with value '" + defValue + "'");
            }
            numChanged++;
          }

        }
      }
      cat.info("AddDefaultValuesTransformer transform completed, " + numChanged + " elements changed.");

      // The same document instance that was passed in is returned.
      return data; // I transform in place
    } catch (Exception ex) {
      // Any failure, including a non-Element node, is wrapped so callers get a
      // TransformerException.
      throw new TransformerException("AddDefaultValuesTransformer transform failed, exception message is " + ex.getMessage(), ex);
    }
  }

}
