/*
 * Produces HTML markup rather than a transformed document: a div holding an img that first shows a
 * waiting picture and then fetches the graph for the current view. The input document and args are
 * not read.
 */
package com.ec.frmw.pf.screenlet.graph.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentToStringTransformer;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.pf.screenlet.common.model.web.SaxonEmitter;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;

/**
 * Transformer that will place an asynchronic IMG tag in the DOM where the
 * graph will be displayed
 */
public class GraphImage implements IDocumentToStringTransformer {

	public String transformToString(Document data, Map args,
			ViewEvent viewEvent) throws TransformerException {

		// URL of the current view with where=img, which is loaded once the placeholder has
		// rendered.
		String url = "/FrontController" + viewEvent.getViewID() + "?where="
				+ "img";

		StringWriter sw = new StringWriter(8192);
		StreamResult sr = new StreamResult(sw);

		try {
			SaxonEmitter emitter = new SaxonEmitter(sr);
			int divTag = emitter.writeStartTag("div");
			emitter.writeAttribute("class", "theGraphImg");
			int imgTag = emitter.writeStartTag("img");
			// Clearing onload first stops the handler from firing again when the graph image
			// itself finishes loading.
			emitter.writeAttribute("onload", "this.onload=null;this.src='"
					+ url + "'");
			emitter.writeAttribute("src",
					"/skin/images/background/graph/waiting.png");
			// The size comes from string attributes of the view event.
			emitter.writeAttribute("width", (String) viewEvent.getAttribute("width"));
			emitter.writeAttribute("height",
					(String) viewEvent.getAttribute("height"));
			emitter.writeEndTag(imgTag);
			emitter.writeEndTag(divTag);
		} catch (javax.xml.transform.TransformerException e) {
			throw new TransformerException(e.getMessage(), e);
		}

		return sw.toString();
	}
}
