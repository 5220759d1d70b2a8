/*
 * Wraps a Saxon Outputter so that callers write tags, attributes and text by name instead of by
 * name code. Its Controller, NamePool and Outputter come either from a running transformation
 * Context or from a new Controller pointed at a Result. The no-argument constructor leaves them
 * unset, so setContext must be called before any write. allocate caches name codes per instance,
 * so each name goes to the pool once. Helpers are created lazily and reused: the text translator,
 * the translated popup message in raw and JavaScript-escaped form, and one number formatter for
 * each kind of mask.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.icl.saxon.Context;
import com.icl.saxon.Controller;
import com.icl.saxon.om.NamePool;
import com.icl.saxon.output.Outputter;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;

/**
 * Wrapper around Saxon output.
 */

public class SaxonEmitter {

    /**
     * Maps a name to its pool code. Codes are allocated with an empty prefix and URI, so only
     * unqualified names are written.
     */
    private Map allocateTable = new HashMap();

    private Controller controller;

    private NamePool pool;

    private Outputter out;

    public SaxonEmitter(Context ctx) {
        setContext(ctx);
    }

    public SaxonEmitter() {
    }    
    
    public SaxonEmitter(Result result)
        throws TransformerException {
        // Defaults are HTML output, no indentation and no explicit encoding.
        this(result, "html", "no", null);
    }

    public SaxonEmitter(Result result, String method, String indent, String encoding)
            throws TransformerException {
        controller = new Controller();
        Properties properties = new Properties();
        properties.setProperty("method", method);
        properties.setProperty("indent", indent);
        // Encoding is set only when one is given; otherwise Saxon's default applies.
        if (encoding != null) {
            properties.setProperty("encoding", encoding);
        }
        controller.changeOutputDestination(properties, result);
        pool = controller.getNamePool();        
        // The outputter is read after the destination change, so it is the one that writes to
        // result.
        out = controller.getOutputter();
    }

    public void setContext(Context ctx) {
        // Replaces the outputter, controller and pool with those of the running transformation.
        out = ctx.getOutputter();
        controller = ctx.getController();
        pool = controller.getNamePool();
    }

    public int allocate(String name) {
        Integer cachedCode = (Integer) allocateTable.get(name);
        if (cachedCode == null) {
            // Only the first request for a name reaches the pool; later calls return the cached
            // code.
            int code = pool.allocate("", "", name);
            allocateTable.put(name, new Integer(code));
            return code;
        } else {
            return cachedCode.intValue();
        }
    }
    
    public int writeStartTag(String name)
            throws TransformerException {
        // The code is returned so that the caller can pass it to writeEndTag(int) to close the
        // same element.
        int code = allocate(name);
        writeStartTag(code);
        return code;
    }

    public void writeStartTag(int code)
            throws TransformerException {        
        out.writeStartTag(code);
    }

    public void writeEndTag(int code)
            throws TransformerException {
        out.writeEndTag(code);
    }

    
    /**
     * Write a string as is, without escaping. The txt should 
     * be valid html.
     */
    public void writeContentNoEscape(String txt)
        throws TransformerException {
            out.setEscaping(false);
            out.writeContent(txt);
            // Escaping is switched back on for later writes; if writeContent throws, it stays off.
            out.setEscaping(true);
    }
    
    public void writeNonBreakingSpace() throws TransformerException {
        // Sent unescaped so the entity reaches the output as &nbsp; and not &amp;nbsp;.
        writeContentNoEscape("&nbsp;");
    }
    
    public void writeContent(String txt)
            throws TransformerException {
        out.writeContent(txt);
    }

    public void writeContentEnter()
            throws TransformerException {
        // Writes a CR LF pair as ordinary text.
        out.writeContent("\r\n");
    }

    public void writeComment(String txt)
            throws TransformerException {
        out.writeComment(txt);
    }
    
    public void writeAttribute(String name, String value)
            throws TransformerException {
        // A null or empty value writes no attribute, and the name is not allocated.
        if (isDef(value)) {
            int code = allocate(name);
            out.writeAttribute(code, value);
        }
    }
    
    public void writeAttributeWithDefault(String name, String value, String defaultValue)
            throws TransformerException {
        int code = allocate(name);
        // The attribute is always written; an undefined value falls back to defaultValue.
        if (isDef(value)) {
            out.writeAttribute(code, value);
        } else {
            out.writeAttribute(code, defaultValue);
        }
    }
    
    public static final boolean isDef(String txt) {
        return txt != null && txt.length() > 0;
    }

    /**
     * Translates a string.
     * 
     * @param text String to translate
     * 
     * @return Translated text
     */
    public String translate(String text) {
        return getTextResourceHelper().doTranslation(text);
    }    
    
    private TextResourceHelper textResourceHelper = null;

    private TextResourceHelper getTextResourceHelper() {
        // Created on first use and then kept for the life of this emitter.
        if (textResourceHelper == null) {
            textResourceHelper = new TextResourceHelper();
        }
        return textResourceHelper;
    }
    
    private String popupMessageRaw = null;
    
    public String getPopupMessageRaw() {
        if (popupMessageRaw == null) {
            // Translated once; later calls return the cached text.
            popupMessageRaw = translate("Click to select a new value");
        }
        return popupMessageRaw;            
    }
    
    private String popupMessageJs = null;
        
    public String getPopupMessageJs() {
        if (popupMessageJs == null) {
            // Built from the raw message, so it also triggers the translation if that has not
            // happened yet.
            popupMessageJs = BufferEmitter.javaScriptEscape(getPopupMessageRaw());
        }
        return popupMessageJs;    
    }
    
    private ViewEvent viewEvent = null;
    
    public void setViewEvent(ViewEvent viewEvent) {
        this.viewEvent = viewEvent;
    }
    
    public ViewEvent getViewEvent() {
        return viewEvent;
    }
    
    private NumberFormatEmitter decimalNumberFormatEmitter;

    private InchFormatEmitter inchFormatEmitter;
    
    public CommonFormatEmitter getNumberFormatEmitter(String formatMask) {
        // Masks starting with "inch:" get the inch emitter; any other mask, including null, gets
        // the number emitter, whose no-argument constructor reads its separators from
        // customisation properties. Each is created once per SaxonEmitter and reused.
        if (formatMask != null && formatMask.startsWith("inch:")) {
            if (inchFormatEmitter == null) {
                inchFormatEmitter = new InchFormatEmitter();
            }
            return inchFormatEmitter;
        } else {
            if (decimalNumberFormatEmitter == null) {
                decimalNumberFormatEmitter = new NumberFormatEmitter();
            }
            return decimalNumberFormatEmitter;
        }
    }

}
