/*
 * Renders a form as nested HTML tables: an outer table named maintable holds one row and cell per
 * group run, and each group is its own table whose rows hold one cell per field. init allocates
 * the tag codes that every other hook writes with, so it must run before any of them. Start and
 * end tags are split across paired hooks, such as emitMainHtmlBeforeGroupRun with
 * emitMainHtmlAfterGroupRun and emitGroupHtmlFieldStart with emitGroupHtmlFieldEnd. Each pair must
 * be called together for the markup to stay balanced.
 */
package com.ec.pf.screenlet.form.model.web;

import com.ec.pf.screenlet.common.model.web.SaxonEmitter;

import javax.xml.transform.TransformerException;

import org.dom4j.Element;

public class FormTransformer extends AbstractFormTransformer {

	/**
	 * Element codes from emitter.allocate, set in init and 0 until then.
	 */
	int tableCode = 0;
	int trCode = 0;
	int tdCode = 0;
	int aCode = 0;

	protected void emitMainHtmlStart(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {

		emitter.writeStartTag(tableCode);
		emitter.writeAttribute("name", "maintable");
		emitter.writeAttribute("border", "0");
		emitter.writeAttribute("class", "outer");
		emitter.writeAttribute("cellspacing", "0");
		emitter.writeAttribute("cellpadding", "0");
		emitter.writeAttribute("id", "myObject_form_id");
		emitter.writeAttribute("oncontextmenu", "return myObject.EcContextMenuClicked();");
	}

	protected void emitMainHtmlEnd(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {

		// The last_obj anchor is written inside the outer table, just before it closes.
		emitter.writeStartTag(aCode);
		emitter.writeAttribute("name", "last_obj");
		emitter.writeEndTag(aCode);

		emitter.writeEndTag(tableCode);
	}

	protected void emitMainHtmlNoRecords(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {

		emitter.writeStartTag(aCode);
		emitter.writeAttribute("name", "no_records");
		emitter.writeEndTag(aCode);
		// Opens a row with an 8px spacer cell and then a message cell; the message cell and row
		// are closed by reusing emitMainHtmlAfterGroupRun at the end.
		emitter.writeStartTag(trCode);
		emitter.writeStartTag(tdCode);
		emitter.writeAttribute("style", "width:8px;");
		emitter.writeEndTag(tdCode);
		emitter.writeStartTag(tdCode);
		emitter.writeAttribute("nowrap", "nowrap");
		int brCode = emitter.writeStartTag("br");
		emitter.writeEndTag(brCode);
		emitter.writeContent(emitter.translate("no records found..."));
		emitMainHtmlAfterGroupRun(emitter, null);
	}

	protected void emitMainHtmlBeforeGroupRun(SaxonEmitter emitter, String groupId)
	throws javax.xml.transform.TransformerException {
		emitter.writeStartTag(aCode);
		emitter.writeAttribute("name", "obj_1");
		emitter.writeEndTag(aCode);
		emitter.writeStartTag(trCode);
		emitter.writeStartTag(tdCode);
	}

	protected void emitMainHtmlAfterGroupRun(SaxonEmitter emitter, String groupId)
	throws javax.xml.transform.TransformerException {
		emitter.writeEndTag(tdCode);
		emitter.writeEndTag(trCode);
	}

	protected void emitGroupHtmlStart(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
		emitter.writeStartTag(tableCode);
		emitter.writeAttribute("border", "0");
		emitter.writeAttribute("cellspacing", "0");
		emitter.writeAttribute("cellpadding", "0");
	}

	protected void emitGroupHtmlEnd(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
		emitter.writeEndTag(tableCode);
	}

	protected void emitGroupHtmlEmptyRows(SaxonEmitter emitter, int emptyLines)
	throws javax.xml.transform.TransformerException {

		// Each empty line is a 25-pixel-high row with one empty cell; zero or a negative count
		// writes nothing.
		for (int i = 0; i < emptyLines; i++) {
			emitter.writeStartTag(trCode);
			emitter.writeAttribute("height", "25");
			emitter.writeStartTag(tdCode);
			emitter.writeEndTag(tdCode);
			emitter.writeEndTag(trCode);
		}
	}

	protected void emitGroupHtmlRowStart(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
		emitter.writeStartTag(trCode);
	}

	protected void emitGroupHtmlRowEnd(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {
		emitter.writeEndTag(trCode);
	}

	protected void emitGroupHtmlEmptyCols(SaxonEmitter emitter, int emptyCols)
	throws javax.xml.transform.TransformerException {

		emitter.writeStartTag(tdCode);
		// One cell covers all the empty columns, and colspan is written only above 1, so 3 gives
		// colspan="3" while 1 gives a plain cell.
		if (emptyCols > 1)
			emitter.writeAttribute("colspan", Integer.toString(emptyCols));
		emitter.writeEndTag(tdCode);
	}

	protected void emitGroupHtmlFieldStart(SaxonEmitter emitter,
			Element classSubElement, boolean isnowrap, String colspan, String rowspan)
	throws javax.xml.transform.TransformerException {

		emitter.writeStartTag(tdCode);
		if (isnowrap)
			emitter.writeAttribute("nowrap", "nowrap");

		// Spans that are undefined or 1 are left out, since 1 is the HTML default.
		if (isDef(colspan) && !"1".equals(colspan))
			emitter.writeAttribute("colspan", colspan);
		if (isDef(rowspan) && !"1".equals(rowspan))
			emitter.writeAttribute("rowspan", rowspan);

		return;
	}

	protected void emitGroupHtmlFieldEnd(SaxonEmitter emitter)
	throws javax.xml.transform.TransformerException {

		// Closes only the cell opened by emitGroupHtmlFieldStart; the row is closed separately by
		// emitGroupHtmlRowEnd.
		emitter.writeEndTag(tdCode);
		return;
	}

	protected void init(SaxonEmitter emitter) {
		tableCode = emitter.allocate("table");
		trCode = emitter.allocate("tr");
		tdCode = emitter.allocate("td");
		aCode = emitter.allocate("a");
	}
}
