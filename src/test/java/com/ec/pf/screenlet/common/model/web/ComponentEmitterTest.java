/*
 * Checks the HTML that ComponentEmitter's static methods write through a SaxonEmitter, both when
 * an XSLT stylesheet calls them as extension functions and when Java calls them directly. The
 * stylesheet test sends one data document through every component kind and compares the whole
 * form, so attribute order matters. The emit helper wraps one component in a p element opened and
 * closed on its own emitter. The second test uses it to check how the editable flag, an empty
 * value and the status become readonly, disabled, mandatory and status classes.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import javax.xml.transform.stream.StreamResult;
import org.junit.Test;

public class ComponentEmitterTest {

    @Test
    public void fieldsFromStylesheet() throws Exception {
        // The stylesheet creates one SaxonEmitter with se:new() and passes it to setContext. Each
        // p element then picks a component by its t attribute. The otherwise branch passes t as
        // the input type, so 'text' and 'password' become input types, and sub='textarea' gives a
        // textarea. Calls made inside xsl:if tests add nothing to the output but their own writes.
        String out = XsltRun.run("xmlns:se='java:com.ec.pf.screenlet.common.model.web.SaxonEmitter' "
            + "xmlns:ce='java:com.ec.pf.screenlet.common.model.web.ComponentEmitter' exclude-result-prefixes='se ce'", "html",
            "<xsl:template match='/data'><xsl:variable name='e' select='se:new()'/><form>"
            + "<xsl:value-of select='se:setContext($e)'/><xsl:for-each select='p'><p><xsl:choose>"
            + "<xsl:when test=\"@t='label'\"><xsl:if test=\"ce:emitLabel($e, string(@v), 'ok', 'checked')\"/></xsl:when>"
            + "<xsl:when test=\"@t='date'\"><xsl:if test=\"ce:emitDate($e, 'D', string(@v), '', 'dd.MM.yy', '90px', '', '1', '', '3', '', '')\"/>"
            + "<xsl:value-of select=\"ce:emitPopupDatePicker($e, false(), '1', '4', '')\"/></xsl:when>"
            + "<xsl:when test=\"@t='number'\"><xsl:if test=\"ce:emitNumber($e, 'N', string(@v), '', '#0', '', 'false', '', true(), '2', '', '', '', '')\"/></xsl:when>"
            + "<xsl:when test=\"@t='checkbox'\"><xsl:if test=\"ce:emitCheckbox($e, 'C', string(@v), '', '2', '', 'warn', 'see')\"/></xsl:when>"
            + "<xsl:otherwise><xsl:if test=\"ce:emitString($e, 'S', string(@v), string(@t), '80px', '', '20', string(@sub), '40', '1', "
            + "false(), '1', 'true', '', '', '')\"/></xsl:otherwise></xsl:choose></p></xsl:for-each></form></xsl:template>",
            "<data><p t='label' v='North'/><p t='text' v='a'/><p t='text' sub='textarea' v=''/><p t='password' v='pw'/>"
            + "<p t='date' v='2024-03-05T14:30:00'/><p t='number' v='-2'/><p t='checkbox' v='Y'/></data>");
        // Expected traces: the date 2024-03-05T14:30:00 with mask dd.MM.yy becomes 05.03.24. The
        // number emitted with editable 'false' gets class "number disabled" and readonly. The
        // checkbox value Y adds checked, and status 'warn' becomes warn_underline. The empty
        // textarea is marked mandatory.
        assertEquals("<form><p class=\"ok\" title=\"checked\">North</p>"
            + "<p><input name=\"S\" id=\"myObject_S\" value=\"a\" onfocus=\"myObject.ECClickRowField('S',false)\" "
            + "style=\"text-align:left;width:80px\" maxlength=\"20\" type=\"text\"></p>"
            + "<p><textarea name=\"S\" id=\"myObject_S\" onfocus=\"myObject.ECClickRowField('S',false)\" maxlength=\"20\" "
            + "cols=\"40\" rows=\"1\" class=\"popup mandatory\"></textarea></p>"
            + "<p><input name=\"S\" id=\"myObject_S\" value=\"pw\" onfocus=\"myObject.ECClickRowField('S',false)\" "
            + "style=\"text-align:left;width:80px\" maxlength=\"20\" type=\"password\"></p>"
            + "<p><input name=\"D\" id=\"myObject_D\" onfocus=\"myObject.ECClickRowField('D',false)\" value=\"05.03.24\" "
            + "style=\"width:90px\" tabindex=\"3\"><a onmouseover=\"setStatusText('Click to select a new value');\" "
            + "onmouseout=\"clearStatusText();\" href=\"javascript:;\" onclick=\"myObject.EcDateClicked(1,4)\">"
            + "<img alt=\"Click to select a new value\" class=\"function\" src=\"/skin/images/icons/cal.gif\" border=\"0\"></a></p>"
            + "<p><input name=\"N\" onfocus=\"myObject.ECClickRowField('N',true)\" class=\"number disabled\" value=\"-2\" "
            + "maxlength=\"42\" readonly></p>"
            + "<p><input type=\"checkbox\" name=\"C\" value=\"Y\" onfocus=\"myObject.ECClickRowField('C',false)\" checked "
            + "title=\"see\" class=\"chk warn_underline\"></p></form>", out);
    }

    /** Writes one component into a p element through a SaxonEmitter on a plain result. */
    private static String emit(String kind, String value, String editable, String status) throws Exception {
        StringWriter w = new StringWriter();
        SaxonEmitter e = new SaxonEmitter(new StreamResult(w));
        // writeStartTag returns a handle, and writeEndTag takes it back to close the same p.
        int p = e.writeStartTag("p");
        if (kind.equals("string")) {
            ComponentEmitter.emitString(e, "S", value, "", "", editable, "", "", "", "", false, "2", "true", "", status, "");
        } else if (kind.equals("label")) {
            // Differs from the string case only in passing 'hiddentext' as the subtype. Instead of
            // an input, this writes the value as the text of the enclosing p with the status as
            // its class.
            ComponentEmitter.emitString(e, "S", value, "", "", editable, "", "hiddentext", "", "", false, "2", "true", "", status, "");
        } else if (kind.equals("date")) {
            ComponentEmitter.emitDate(e, "D", value, "", "", "", editable, "2", "true", "", status, "");
        } else if (kind.equals("number")) {
            ComponentEmitter.emitNumber(e, "N", value, "", "", "", editable, "", false, "2", "true", "", status, "");
        } else {
            ComponentEmitter.emitCheckbox(e, "C", value, editable, "2", "", status, "");
        }
        e.writeEndTag(p);
        return w.toString();
    }

    @Test
    public void editableMandatoryAndStatusClasses() throws Exception {
        // Empty and required: mandatory, unless disabled or read-only by popup/calendar; empty value underlines the status.
        assertEquals("<p><input name=\"S\" onfocus=\"myObject.ECClickRowField('S',false)\" style=\"text-align:left;\" "
            + "class=\"bad_underline mandatory\" type=\"text\"></p>", emit("string", "", "true", "bad"));
        // A 'popup' editable value makes the field readonly and drops the mandatory class even
        // when the value is empty. An empty status adds no class.
        assertEquals("<p><input name=\"S\" onfocus=\"myObject.ECClickRowField('S',false)\" style=\"text-align:left;\" "
            + "readonly type=\"text\"></p>", emit("string", "", "popup", ""));
        // A label carries the status as a plain class, without the _underline suffix.
        assertEquals("<p class=\"bad\">x</p>", emit("label", "x", "false", "bad"));
        assertEquals("<p><input name=\"D\" onfocus=\"myObject.ECClickRowField('D',false)\" readonly></p>",
            emit("date", "", "calendar", ""));
        // With no mask, the date keeps its ISO order with a space in place of the T. Editable
        // 'false' adds readonly and the disabled class.
        assertEquals("<p><input name=\"D\" onfocus=\"myObject.ECClickRowField('D',false)\" value=\"2024-03-05 14:30:00\" "
            + "readonly class=\"disabled\"></p>", emit("date", "2024-03-05T14:30:00", "false", ""));
        // Numbers: popup stays mandatory; no mask keeps up to ten decimals.
        assertEquals("<p><input name=\"N\" onfocus=\"myObject.ECClickRowField('N',false)\" class=\"number mandatory\" "
            + "maxlength=\"42\" readonly></p>", emit("number", "", "popup", ""));
        // (The decimal separator is the customised one.)
        String number = emit("number", "0.12345678912", "", "ok");
        // Replacing '.' with [.,] lets either decimal separator match, since the separator comes
        // from customisation. The only dot in the pattern is the decimal point, and the
        // parentheses are escaped for the regex. 0.12345678912 is cut to ten decimals,
        // 0.1234567891.
        assertTrue(number, number.matches("<p><input name=\"N\" onfocus=\"myObject.ECClickRowField\\('N',false\\)\" "
            + "class=\"number ok\" value=\"0.1234567891\" maxlength=\"42\"></p>".replace(".", "[.,]")));
        // Value N gives no checked attribute. Editable 'false' gives disabled, and status ok
        // becomes ok_underline.
        assertEquals("<p><input type=\"checkbox\" name=\"C\" value=\"N\" onfocus=\"myObject.ECClickRowField('C',false)\" "
            + "disabled class=\"chk ok_underline\"></p>", emit("checkbox", "N", "false", "ok"));
    }
}
