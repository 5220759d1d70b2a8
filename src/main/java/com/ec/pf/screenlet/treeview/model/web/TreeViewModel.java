package com.ec.pf.screenlet.treeview.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.view.web.ViewEventException;
import com.ec.pf.screenlet.treeview.model.ejb.TreeView;

import java.io.IOException;
import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;

public class TreeViewModel extends AbstractWebModel implements DocumentModel {

	static Logger log = Logger.getLogger(TreeViewModel.class);
	String windowID;
	TreeView treeView;

	public void init(ViewEvent viewEvent) throws WebModelInitException 
	{
		try {
            if( log.isDebugEnabled() ) log.debug("Init TreeViewModel");

            windowID = viewEvent.getParameter("WindowID");

            if( log.isDebugEnabled() ) log.debug( "WindowID: " + windowID );

            // A missing WindowID falls back to a fixed default window rather than failing.
            if( windowID == null ) windowID = "ENERGYX";

    		InitialContext ic = new InitialContext();
            treeView = (TreeView) ic.lookup(TreeView.JNDI_APP_NAME);

            viewEvent.setAttribute( "level", "0" );
        } catch (Exception e) {
            log.fatal("Failed to find or create 'TreeView'.", e );
            throw new WebModelInitException();
        }
	}
	
	public String toXml() throws ViewEventException {
        String xml = null;
        try {
            xml = XMLFormatHelper.toXml( toDocument() );
        } catch (IOException e) {
            throw new ViewEventException("Error parsing document", e);
        }
		return xml;
	}
	
	public Document toDocument() throws ViewEventException {
        try {
            return treeView.getXml(windowID);
        } catch (EJBException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        } catch (NamingException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        } catch (SQLException e) {
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }
	}
}
