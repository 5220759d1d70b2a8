/*
 * Appends property elements to every /data/class and /data/object element of a dom4j document,
 * driven by numbered arguments prop1_, prop2_ and so on. transform edits the document in place and
 * returns the same instance; getArg supplies a default for each attribute argument that is
 * missing.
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
 * Transformer to add properties
 */
public class AddPropertiesTransformer implements IDocumentTransformer {
  /**
   * isDebugEnabled is checked once per transform, so the debug message is built only when debug
   * logging is on.
   */
  private Category cat = Category.getInstance(AddPropertiesTransformer.class.getName());

  /**
   * Transformer transform method implementation
   *
   * <p>Arguments prefixed by propN_ (N = 1, 2, ... until no propN_name is found) are used to add a
   * property element to every class and object of the document. Class properties get: name,
   * datatype, dataunit, viewlabel, datarequired. Object properties get: name, datavalue, status,
   * datadaytime, datalastupdateddate, dataenddate. Example: prop1_name = tradingdesk,
   * prop1_datavalue = abc, prop1_viewlabel = tradingdesk <br>
   */
  public Document transform(Document data, Map args, ViewEvent viewEvent)
      throws TransformerException {
    cat.info("AddProperties transform started");

    boolean isDebugEnabled = cat.isDebugEnabled();

    try {

      // Both lists are selected once before the loop, so each propN is added to the same classes
      // and objects whatever was appended earlier.
      List classes = data.selectNodes("/data/class");
      List objects = data.selectNodes("/data/object");
      int paramNum = 0;
      // Counts every element added, for example 2 properties over 3 classes and 4 objects give (3
      // + 4) * 2 = 14.
      int numAdded = 0;
      // Stops at the first missing propN_name, so with prop1 and prop3 given, only prop1 is added.
      while (true) {
        // Loop through all propN_name arguments, until not found
        paramNum++;
        String prefix = "prop" + Integer.toString(paramNum) + "_";
        String name = getArg(args, prefix + "name", null);
        if (name == null) {
          break; // Exit from loop
        } else {
          // Missing attributes default to empty strings, except datarequired ("false") and status
          // ("unchanged").
          String datatype = getArg(args, prefix + "datatype", "");
          String datavalue = getArg(args, prefix + "datavalue", "");
          String dataunit = getArg(args, prefix + "dataunit", "");
          String datarequired = getArg(args, prefix + "datarequired", "false");
          String viewlabel = getArg(args, prefix + "viewlabel", "");
          String status = getArg(args, prefix + "status", "unchanged");
          String datadaytime = getArg(args, prefix + "datadaytime", "");
          String datalastupdateddate = getArg(args, prefix + "datalastupdateddate", "");
          String dataenddate = getArg(args, prefix + "dataenddate", "");
          if (isDebugEnabled) {
            cat.debug(
                new StringBuilder()
                    .append("Adding property [")
                    .append(paramNum)
                    .append("] with name='")
                    .append(name)
                    .append("', datatype='")
                    .append(datatype)
                    .append("', dataunit='")
                    .append(dataunit)
                    .append("', ")
                    .append("datarequired='")
                    .append(datarequired)
                    .append("', viewlabel='")
                    .append(viewlabel)
                    .append("', status='")
                    .append(status)
                    .append("', ")
                    .append("datadaytime='")
                    .append(datadaytime)
                    .append("', datalastupdateddate='")
                    .append(datalastupdateddate)
                    .append("', ")
                    .append("dataenddate='")
                    .append(dataenddate)
                    .append("'.")
                    .toString());
          }

          // add to all classes
          Iterator classIt = classes.iterator();
          while (classIt.hasNext()) {
            // Loop through all class elements
            Element classElement = (Element) classIt.next();
            // Class properties carry only descriptive attributes; datavalue and the date
            // attributes go only to objects.
            Element prop = classElement.addElement("property");
            prop.addAttribute("name", name);
            prop.addAttribute("datatype", datatype);
            prop.addAttribute("dataunit", dataunit);
            prop.addAttribute("viewlabel", viewlabel);
            prop.addAttribute("datarequired", datarequired);
            numAdded++;
          }

          // add datavalue to all objects
          Iterator objectIt = objects.iterator();
          while (objectIt.hasNext()) {
            // Loop through all object elements
            Element objectElement = (Element) objectIt.next();
            // Every object receives the same datavalue and status for this property.
            Element prop = objectElement.addElement("property");
            prop.addAttribute("name", name);
            prop.addAttribute("datavalue", datavalue);
            prop.addAttribute("status", status);
            prop.addAttribute("datadaytime", datadaytime);
            prop.addAttribute("datalastupdateddate", datalastupdateddate);
            prop.addAttribute("dataenddate", dataenddate);
            numAdded++;
          }
        }
      }
      cat.info("AddProperties transform completed, " + numAdded + " elements added.");
      return data; // we transform in place
    } catch (Exception ex) {
      // Any failure, including a non-String argument value, becomes a TransformerException
      // carrying the original message.
      throw new TransformerException(
          "AddProperties transform failed, exception message is " + ex.getMessage(), ex);
    }
  }

  /**
   * The value is cast to String, and only null falls back to the default, so an empty prop1_name
   * still adds a property whose name is empty.
   */
  private String getArg(Map args, String name, String defaultValue) {
    // Get named argument value
    String value = (String) args.get(name);
    if (value == null) {
      return defaultValue;
    } else {
      return value;
    }
  }
}
