/*
 * Builds the data document with the base Formatter, then applies to every object the same copy
 * rule as the copy business action. Where the condition property's datavalue equals the expected
 * value, ignoring case, the source property's datavalue is copied onto the destination property,
 * which is then marked modify. The property names and the expected value come from args when
 * present, otherwise from the static defaults.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.util.transform.TransformerException;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class CopyValueFormatter extends Formatter {

	private static final Logger log = Logger.getLogger(CopyValueFormatter.class);
	private static String SOURCE_VALUE_NAME = "PARAMETER_VALUE_POPUP";
	private static String DEST_VALUE_NAME = "PARAMETER_VALUE";
	private static String WHEN_VALUE_NAME = "PARAMETER_TYPE";
	private static String WHEN_EQUALS_VALUE="BASIC_TYPE";
	
	public CopyValueFormatter(){
		
	}
	
	@Override
	public Document transform(Document data, Map args)
			throws TransformerException {
		
		// Each setting falls back to its default only when its key is absent or mapped to null.
		// For example, args WHEN_EQUALS_VALUE=X copies when the condition datavalue is x or X.
		String srcName = args.get("SOURCE_VALUE_NAME")==null? SOURCE_VALUE_NAME : (String)args.get("SOURCE_VALUE_NAME");
		String destName = args.get("DEST_VALUE_NAME")==null? DEST_VALUE_NAME : (String)args.get("DEST_VALUE_NAME");
		String whenValName = args.get("WHEN_VALUE_NAME")==null? WHEN_VALUE_NAME : (String)args.get("WHEN_VALUE_NAME");
		String whenEqVal = args.get("WHEN_EQUALS_VALUE")==null? WHEN_EQUALS_VALUE : (String)args.get("WHEN_EQUALS_VALUE");
		
		Document retDoc = super.transform(data, args);
		if( log.isDebugEnabled() )
		{
			log.debug( "BEFORE MODIFY DOCUMENT : " + retDoc.asXML() );
			log.debug( "STARTING COPY VALUE LOOP" );
		}
		// Unlike the business action, this loop has no status filter, so every object in the
		// output is examined.
		for(Iterator objectIt=retDoc.selectNodes("/data/object").iterator(); objectIt.hasNext();){
			Element el = (Element)objectIt.next();
			Element whenValEl = (Element)el.selectSingleNode("property[@name='"+whenValName+"']");
			String whenVal = whenValEl.attributeValue("datavalue");
			if(null==whenVal){
				log.debug( "WHEN VALUE WAS NULL" );
				whenVal = "";
			}
			if(whenEqVal.equalsIgnoreCase(whenVal)){
				log.debug( "WHEN VALUE MATCHED" );
				Element srcValEl = (Element)el.selectSingleNode("property[@name='"+srcName+"']");
				Element destValEl = (Element)el.selectSingleNode("property[@name='"+destName+"']");
				if(null!=srcValEl&&null!=destValEl){
					destValEl.addAttribute("datavalue", srcValEl.attributeValue("datavalue"));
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
			log.debug( "AFTER MODIFY DOCUMENT : " + retDoc.asXML() );
		}
		return retDoc;
	}

}
