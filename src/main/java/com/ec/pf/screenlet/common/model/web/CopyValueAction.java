/*
 * Copies a popup parameter value into the main parameter value on each created or modified object
 * of the event's XML document, where the object's PARAMETER_TYPE property is BASIC_TYPE. init must
 * run first, because it stores the UserEvent that execute reads. execute then edits that document
 * in place and returns an empty UserEventResponse, so callers see the result in the event's
 * document, not in the response.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.BusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class CopyValueAction implements BusinessAction{

	private static final Logger log = Logger.getLogger(CopyValueAction.class);
	/**
	 * Set only by init; execute reads it without a null check, so init must come first.
	 */
	private UserEvent ue = null;
	private static String SOURCE_VALUE_NAME = "PARAMETER_VALUE_POPUP";
	private static String DEST_VALUE_NAME = "PARAMETER_VALUE";
	private static String COPY_CONDITION_ATTRIBUTE = "PARAMETER_TYPE";
	private static String COPY_CONDITION_VALUE = "BASIC_TYPE";
	
	public CopyValueAction(){
		
	}
	
	public Object execute(Connection conn) throws BusinessActionExecuteException {
		UserEventResponse response = new UserEventResponse();
		
		Document doc = ue.getDocument();
		
		if( log.isDebugEnabled() )
		{
			log.debug( "BEFORE MODIFY DOCUMENT : " + doc.asXML() );
			log.debug( "STARTING COPY VALUE LOOP" );
		}
		
		// Only objects whose status attribute is modify or create are examined; other objects keep
		// their values.
		List<Element> list = doc.selectNodes("/data/object[@status = 'modify' or @status = 'create']");
		for(Element el: list){
			Element whenValEl = (Element)el.selectSingleNode("property[@name='"+COPY_CONDITION_ATTRIBUTE+"']");
			String whenVal = (whenValEl == null) ? null : whenValEl.attributeValue("datavalue");
			// A missing condition property or datavalue becomes the empty string, which never
			// equals BASIC_TYPE, so such objects are skipped.
			if(null==whenVal){
				log.debug( "WHEN VALUE WAS NULL" );
				whenVal = "";
			}
			if(COPY_CONDITION_VALUE.equalsIgnoreCase(whenVal)){
				log.debug( "WHEN VALUE MATCHED" );
				Element srcValEl = (Element)el.selectSingleNode("property[@name='"+SOURCE_VALUE_NAME+"']");
				Element destValEl = (Element)el.selectSingleNode("property[@name='"+DEST_VALUE_NAME+"']");
				if(null!=srcValEl&&null!=destValEl){
					destValEl.addAttribute("datavalue", srcValEl.attributeValue("datavalue"));
					// The destination is flagged modify so that its status reflects its newly
					// copied value.
					destValEl.addAttribute("status", "modify");
					log.debug( "COPIED VALUE" );
				}else{
					log.debug( "SRC OR DEST WAS NULL" );
				}
			}
		}
		
		if( log.isDebugEnabled() )
		{
			log.debug( "END COPY VALUE LOOP" );
			log.debug( "AFTER MODIFY DOCUMENT : " + doc.asXML() );
		}
		
		return response;
	}

	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		ue = userEvent;
		if (log.isDebugEnabled()) {
			try {
				log.debug("xml  = \n"
						+ XMLFormatHelper.toXml(ue.getDocument()));
			} catch (IOException e) {
				// The document is formatted only when debug logging is on, so this failure can
				// arise only in that mode.
				throw new UnableToMakeBusinessAction("Error parsing document.");
			}
		}

	}
}
