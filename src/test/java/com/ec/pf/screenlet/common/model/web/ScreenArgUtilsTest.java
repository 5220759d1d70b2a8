/*
 * Checks the string helpers of ScreenArgUtils, both through a stylesheet run by XsltRun and by
 * direct calls. The static helpers are called with the class prefix. nvl, isNull and
 * ConvertInUpperCase need an instance, which the stylesheet makes with sau:new().
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ScreenArgUtilsTest {

    @Test
    public void stringHelpersFromStylesheet() throws Exception {
        // nvl, isNull and ConvertInUpperCase are instance methods: the object comes first.
        String out = XsltRun.run("xmlns:sau='java:com.ec.pf.screenlet.common.model.web.ScreenArgUtils'", "text",
            "<xsl:template match='/o'><xsl:variable name='u' select='sau:new()'/>"
            + "<xsl:value-of select=\"sau:decodeCases(string(@code), 'AB=1;B=2', 'none')\"/>,"
            + "<xsl:value-of select=\"sau:decodeCases('y', '|x:ex|y:why|', '-', ':', '|')\"/>,"
            + "<xsl:value-of select=\"sau:replaceString(string(@name), 'l', 'L')\"/>,"
            + "<xsl:value-of select=\"sau:nvl($u, @missing, '', 'three')\"/>,"
            + "<xsl:value-of select=\"sau:isNull($u, @missing)\"/>,"
            + "<xsl:value-of select=\"sau:ConvertInUpperCase($u, string(@name))\"/>,"
            + "<xsl:value-of select=\"sau:buildOptionalArg(string(@code), 'c=$')\"/></xsl:template>",
            "<o name='well' code='B'/>");
        // Tracing the stylesheet: code B gives 2; 'y' with ':' and '|' separators gives why;
        // "well" becomes weLL; nvl skips the missing and empty arguments to reach three; the
        // missing attribute counts as null; the name is upper-cased; and $ becomes B.
        assertEquals("2,why,weLL,three,true,WELL,c=B", out);
    }

    @Test
    public void stringRules() {
        // Keys match whole, at the start of a pair; no value or no match gives the default.
        assertEquals("1", ScreenArgUtils.decodeCases("AB", "AB=1;B=2", "d"));
        // "A" only prefixes the key AB, so it does not match and the default is returned.
        assertEquals("d", ScreenArgUtils.decodeCases("A", "AB=1;B=2", "d"));
        assertEquals("d", ScreenArgUtils.decodeCases("", "=1", "d"));
        assertNull(ScreenArgUtils.decodeCases(null, "A=1", null));
        // A key that is present with an empty value gives "", not the default.
        assertEquals("", ScreenArgUtils.decodeCases("A", "A=;B=2", "d"));
        assertEquals("two words", ScreenArgUtils.decodeCases("k", "k->two words##j->x", "d", "->", "##"));
        // Matches are replaced from the left without overlap: "aa" becomes "b" and the last "a" is
        // kept.
        assertEquals("ba", ScreenArgUtils.replaceString("aaa", "aa", "b"));
        assertEquals("x", ScreenArgUtils.replaceString("x", "y", "z"));
        // Every $ is replaced; a null template gives "".
        assertEquals("a=X or X", ScreenArgUtils.buildOptionalArg("X", "a=$ or $"));
        assertEquals("", ScreenArgUtils.buildOptionalArg("X", null));

        ScreenArgUtils u = new ScreenArgUtils();
        // nvl returns the first non-empty argument. When every argument is empty, it returns the
        // last one, as the next line ("") and the ten-empty case (null) show.
        assertEquals("c", u.nvl(null, "", "c", "d"));
        assertEquals("", u.nvl(null, ""));
        assertEquals("e", u.nvl("", null, "", "", "e"));
        assertEquals("f", u.nvl("", "", "", "", "", "f"));
        assertEquals("b", u.nvl("", "b", "", "", "", "", ""));
        assertNull(u.nvl("", "", "", "", "", "", "", "", "", "", null));
        assertEquals("k", u.nvl("", "", "", "", "", "", "", "", "", "", "k"));
        // The result is the string "true" or "false"; a single space does not count as empty.
        assertEquals("true", u.isNull(""));
        assertEquals("false", u.isNull(" "));
        assertEquals("ABC", u.ConvertInUpperCase("aBc"));
    }
}
