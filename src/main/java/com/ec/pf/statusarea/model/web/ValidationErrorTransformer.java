/*
 * Replaces each non-empty LOG_MESSAGE datavalue in a result document with its translation from
 * TextResourceHelper. The document is changed in place and returned, and a null document is
 * returned unchanged.
 */
package com.ec.pf.statusarea.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class ValidationErrorTransformer implements IDocumentTransformer {

	@Override
	public Document transform(Document resultDoc, Map args, ViewEvent viewEvent) throws TransformerException {
		TextResourceHelper helper = new TextResourceHelper();
		
	    if(resultDoc != null){
	        // The // path finds LOG_MESSAGE property elements at any depth, not just directly
	        // under the root.
	        List<Element> errorElements = resultDoc.selectNodes("//property[@name='LOG_MESSAGE']");
	        for (Element propertyElement : errorElements){
	            String dataValue = propertyElement.attributeValue("datavalue");
	            if(dataValue != null && !dataValue.isEmpty())
	                propertyElement.addAttribute("datavalue",helper.doTranslation(dataValue));
	        }
	    }
	
	    return resultDoc;
	}

}
