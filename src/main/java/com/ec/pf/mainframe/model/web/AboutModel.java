package com.ec.pf.mainframe.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.WebServerHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Get information about EC, versions, etc. */
public class AboutModel extends AbstractWebModel implements DocumentModel {
  /**
   * Used only to log a module whose release properties could not be read.
   */
  private static final Logger log = Logger.getLogger(AboutModel.class);

  /**
   * Set by the configuration arg master=true: the list then has one row per deployed application
   * plus a leading "List all" row, and no version column.
   */
  private boolean onlyMaster = false;
  private boolean displayLinks = false;
  /**
   * Null means every application is listed; otherwise it is compared with application names and
   * with "List all" in showModuleList.
   */
  private String onlyOneChild = null; // Only display this entity

  /** Get configuration values */
  @Override
  public void init(ViewEvent viewEvent) throws WebModelInitException {
    // Called first so that getConfiguration returns this view's configuration before its arg
    // elements are scanned.
    super.init(viewEvent);
    // Only the exact value "true" sets a flag, and nothing here sets one back to false.
    Iterator i = getConfiguration().selectNodes("arg").iterator();
    while (i.hasNext()) {
      Element param = (Element) i.next();
      if ("master".equals(param.attributeValue("name"))
          && "true".equals(param.attributeValue("value"))) {
        onlyMaster = true;
      }
      if ("links".equals(param.attributeValue("name"))
          && "true".equals(param.attributeValue("value"))) {
        displayLinks = true;
      }
    }
    // Read on every init; a missing parameter leaves the field null, which keeps all applications.
    onlyOneChild = viewEvent.getParameter("RetrieveArgs.mainmodules.module");
  }

  /** Create dom4j document of the user links or the module list */
  public Document toDocument() throws ViewEventException {
    // Links win: when both flags are set, onlyMaster has no effect.
    if (displayLinks) return showLinks();

    return showModuleList();
  }

  /**
   * Returns a single-cell table 460 wide holding the user name, a comma-separated role list and up
   * to two links.
   */
  private Document showLinks() {
    Document doc = DocumentHelper.createDocument();

    Element tableElement = doc.addElement("table");
    tableElement.addAttribute("width", "460");

    Element trElement = tableElement.addElement("tr");
    Element tdElement = trElement.addElement("td");
    Principal principal = getViewEvent().getUserPrincipal();
    boolean isSysadmin = false;
    boolean isJBossAdmin = false;
    tdElement.addText("Logged in user: " + principal.getName());
    tdElement.addElement("br");

    // Display role list
    StringBuffer roleText = new StringBuffer();
    // One pass over the session roles both builds the text and detects the two roles that unlock
    // links.
    Set roles = ECSessionContext.getUserRoles();
    Iterator rolesIt = roles.iterator();
    while (rolesIt.hasNext()) {
      String role = rolesIt.next().toString();
      // The separator goes before every role but the first, so roles A and B give "A, B".
      if (roleText.length() > 0) roleText.append(", ");
      roleText.append(role);

      if ("JBossAdmin".equals(role)) isJBossAdmin = true;

      if ("SYST.ADM".equals(role)) isSysadmin = true;
    }

    tdElement.addText("Roles: " + roleText);
    tdElement.addElement("br");

    /* LINKS */

    if (isSysadmin) {
      // Shown only to users holding SYST.ADM.
      Element aElement = tdElement.addElement("a");
      aElement.addAttribute("href", "/about.jsp");
      aElement.addAttribute("style", "text-decoration: underline");
      aElement.addAttribute("target", "_blank");
      aElement.addText("More technical information");
      tdElement.addElement("br");
    }

    if (isJBossAdmin) {
      // Shown only to JBossAdmin users; a user holding both roles gets both links.
      Element aElement = tdElement.addElement("a");
      aElement.addAttribute("href", "/jmx-console");
      aElement.addAttribute("style", "text-decoration: underline");
      aElement.addAttribute("target", "_blank");
      aElement.addText("JMX Console");
      tdElement.addElement("br");
    }

    return doc;
  }

  /**
   * Builds a data/class/object structure: the class element describes the columns, and each object
   * element is one row.
   */
  private Document showModuleList() {
    Document doc = DocumentHelper.createDocument();
    Element dataElement = doc.addElement("data");

    Element classElement = dataElement.addElement("class");
    classElement.addAttribute("name", "modules");

    Element propertyElement = classElement.addElement("property");
    propertyElement.addAttribute("name", "module");
    propertyElement.addAttribute("viewlabel", "Module");
    propertyElement.addAttribute("datatype", "STRING");
    propertyElement.addAttribute("viewtype", "label");

    // In master mode a first row with id "all" and the label "List all" comes before the
    // application rows.
    if (onlyMaster) {
      Element objectElement = dataElement.addElement("object");
      objectElement.addAttribute("name", "modules");
      objectElement.addElement("id").addText("all");

      propertyElement = objectElement.addElement("property");
      propertyElement.addAttribute("name", "module");
      propertyElement.addAttribute("datavalue", "List all");
    } else {
      // The version column exists only in the detailed list.
      propertyElement = classElement.addElement("property");
      propertyElement.addAttribute("name", "version");
      propertyElement.addAttribute("viewlabel", "Version");
      propertyElement.addAttribute("datatype", "STRING");
      propertyElement.addAttribute("viewtype", "label");
    }

    // Each deployed application becomes either one row (master mode) or one row per module.
    Iterator i = WebServerHelper.getDeployedECApps().iterator();
    while (i.hasNext()) {
      String ecAppName = (String) i.next();

      if (onlyMaster) {
        Element objectElement = dataElement.addElement("object");
        objectElement.addAttribute("name", "modules");
        objectElement.addElement("id").addText(ecAppName);

        propertyElement = objectElement.addElement("property");
        propertyElement.addAttribute("name", "module");
        propertyElement.addAttribute("datavalue", ecAppName);
      } else {
        // With onlyOneChild "x", only application x is expanded; null or "List all" expands every
        // application.
        if (onlyOneChild != null
            && !onlyOneChild.equals("List all")
            && !onlyOneChild.equals(ecAppName)) continue;

        Iterator j = WebServerHelper.getDeployedECModules(ecAppName).iterator();
        while (j.hasNext()) {
          // Declared per module so the catch block can close a stream left open by a failing load.
          InputStream in = null;
          String module = (String) j.next();
          String modContent = "";
          String relTag = "";
          String relTag1 = "";
          String relTag2 = "";
          try {
            in =
                WebServerHelper.getResourceAsStream(
                    getViewEvent().getSession().getServletContext(),
                    module,
                    "release.properties");
            Properties prop = new Properties();
            // Without release.properties, relTag1 stays empty and the version becomes "Not a
            // release"; with the file but no module.release.tag, it reads "NOT-FOUND".
            if (in != null) {
              prop.load(in);

              modContent += "war";

              relTag1 = prop.getProperty("module.release.tag", "NOT-FOUND");

              in.close();
            }

            // Compare
            if (relTag1.length() > 0) {
              // For example, module.release.tag=R1 gives the version "R1".
              relTag = relTag1;
              if (relTag2.length() > 0 && !relTag2.equals(relTag1)) relTag += "/" + relTag2;
            } else if (relTag2.length() > 0) relTag = relTag2;
            else relTag = "Not a release";

            // The row is added only after the properties loaded. Any exception in this block is
            // logged, drops the module's row and goes on with the next module.
            Element objectElement = dataElement.addElement("object");
            objectElement.addAttribute("name", "modules");
            objectElement.addElement("id").addText(module);

            propertyElement = objectElement.addElement("property");
            propertyElement.addAttribute("name", "module");
            propertyElement.addAttribute("datavalue", module);

            propertyElement = objectElement.addElement("property");
            propertyElement.addAttribute("name", "version");
            propertyElement.addAttribute("datavalue", relTag);
          } catch (Exception ex) {
            // Closing errors are ignored here; the loop then moves on to the next module.
            log.error("Could not read the release of module " + module, ex);
            if (in != null) {
              try {
                in.close();
              } catch (IOException e) {
              }
            }
          }
        }
      }
    }

    // With no deployed applications, the document holds only the column description, plus the
    // "List all" row in master mode.
    return doc;
  }

  /** Create XML string from document */
  public String toXml() throws ViewEventException {
    String xml = null;
    try {
      xml = XMLFormatHelper.toXml(toDocument());
    } catch (IOException e) {
      throw new ViewEventException("Error parsing document", e);
    }
    return xml;
  }
}
