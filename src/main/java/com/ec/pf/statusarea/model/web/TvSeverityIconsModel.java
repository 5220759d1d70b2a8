/*
 * Produces a JavaScript string by having a session bean run a configured SQL statement. init looks
 * up the TvSeverityIconsBean through JNDI and must succeed before toXml is called, because toXml
 * calls that bean. toXml walks the configuration's arg elements and handles each one named sqlXml,
 * ignoring case. For each one it loads an XML document from a URL resolved against the current
 * view event and reads the statement from that document's sql element. It then resolves the nested
 * arg values into a bind list and passes the statement and list to getJs.
 */
package com.ec.pf.statusarea.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;
import com.ec.pf.statusarea.model.ejb.TvSeverityIconsBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class TvSeverityIconsModel extends AbstractWebModel {

    Logger cat = Logger.getLogger(TvSeverityIconsModel.class);

    private TvSeverityIconsBean tvSeverityIcons = null;

    /**
     * @see com.ec.eccore.model.IWebModel#init(com.ec.eccore.controller.event.ViewEvent)
     */
    public void init(ViewEvent viewEvent) throws WebModelInitException {
        super.init(viewEvent);

        try {
            //get the remote session bean to be able to call functions
            tvSeverityIcons = (TvSeverityIconsBean) InitialContext.doLookup(TvSeverityIconsBean.JNDI_APP_NAME);
        } catch (NamingException e) {
            // If the lookup fails, tvSeverityIcons stays null and this model cannot serve toXml.
            throw new WebModelInitException();
        }
    }

    /**
     * @see com.ec.eccore.model.IXmlModel#toXml()
     */
    public String toXml() throws ViewEventException {
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        String js = null;
        
        try {
            Iterator i = getConfiguration().selectNodes("arg").iterator();
            while (i.hasNext())
            {
                
                Element param = (Element) i.next();
                if ("sqlXml".equalsIgnoreCase(param.attributeValue("name"))) {
                    XMLFormatHelper queryXml = new XMLFormatHelper();
                    // The arg's resolved value is used as a URL, and the document loaded from it
                    // must have an sql element under its root.
                    queryXml.getDocumentFromUrl((String)xmlResolveArgs.resolveArgumentValue(param,getViewEvent()));
                    String sqlStmt = queryXml.getDocument().getRootElement().selectSingleNode("sql").getText();
                    List argList = new ArrayList();
                    // Nested args are resolved in document order, so their order sets the
                    // positional order of the statement's bind values.
                    Iterator j = param.selectNodes("arg").iterator();
                    while(j.hasNext())
                    {
                        Element arg = (Element) j.next();
                        String name = arg.attributeValue("name");
                        Object value = xmlResolveArgs.resolveArgumentValue(arg, getViewEvent());
                        cat.debug("Resolving param: [" + name + "], old value [" + arg.attributeValue("value")
                                + "] with new value [" + value + "]");
                        argList.add(value);
                    }
                    cat.debug("Calling TvSeverityIcons bean, with query:\n" + sqlStmt);
                    // Each sqlXml arg overwrites js, so only the last match's result is returned.
                    js = tvSeverityIcons.getJs(sqlStmt,argList);
                    cat.debug("TvSeverityIcons has returned: \n" + js);
                }
            }
        } catch (SQLException | DocumentException e) {
            cat.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(),e);
        }
        
        // If no sqlXml arg was found or the bean returned null, callers get an empty string.
        return (js == null ? "" : js);
    }
}
