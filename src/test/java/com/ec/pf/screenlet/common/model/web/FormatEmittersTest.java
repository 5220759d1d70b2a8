package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** DateFormatEmitter, InchFormatEmitter, NumberFormatEmitter and CommonFormatEmitter's long path. */
public class FormatEmittersTest {

    @Test
    public void formatsFromStylesheet() throws Exception {
        String out = XsltRun.run("xmlns:df='java:com.ec.pf.screenlet.common.model.web.DateFormatEmitter' "
            + "xmlns:nf='java:com.ec.pf.screenlet.common.model.web.NumberFormatEmitter' "
            + "xmlns:inch='java:com.ec.pf.screenlet.common.model.web.InchFormatEmitter'", "text",
            "<xsl:template match='/p'><xsl:variable name='in' select='inch:new()'/>"
            + "<xsl:value-of select=\"df:format(string(@d), 'd MMM yyyy h:mm a')\"/>|"
            + "<xsl:value-of select=\"nf:formatFloat(nf:new(',', ' '), '#,##0.00', number(@n))\"/>|"
            + "<xsl:value-of select=\"inch:formatFloat($in, string(@m), string(@n))\"/>|"
            + "<xsl:value-of select=\"inch:formatLong($in, 'inch:x:I.DD', number(@n))\"/></xsl:template>",
            "<p d='2024-03-05T00:07:09' n='-1234.53' m=\"inch:x:f'ft 'i n/16 'in'\"/>");
        assertEquals("5 Mar 2024 12:07 am|-1 234,53|-102ft 10 1/2 in|-1234.00", out);
    }

    @Test
    public void dateTokens() {
        String d = "2024-12-05T13:07:09";
        assertEquals("05/12/24 13:07:09", DateFormatEmitter.format(d, "dd/MM/yy HH:mm:ss"));
        assertEquals("5.12.2024 1:7:9 pm Dec", DateFormatEmitter.format(d, "d.M.yyyy h:m:s a MMM"));
        // 12-hour clock: 00 is 12 am, 12 is 12 pm; unknown letters and separators are copied.
        assertEquals("12 am, 12 pm, 01 pm T--", DateFormatEmitter.format("2024-01-01T00:00:00", "hh a, ")
            + DateFormatEmitter.format("2024-01-01T12:00:00", "h a, ") + DateFormatEmitter.format(d, "hh a T--"));
        assertEquals("02024", DateFormatEmitter.format(d, "yyyyy"));
        assertEquals("", DateFormatEmitter.format("", "dd"));
    }

    @Test
    public void inchMasks() {
        InchFormatEmitter f = new InchFormatEmitter();
        // Fractions are rounded to the divisor and reduced by powers of two; none is written for a whole number.
        assertEquals("2ft 1 3/4in", f.formatFloat("inch:x:f'ft 'i n/16'in'", 25.74));
        assertEquals("1 1/32", f.formatFloat("inch:x:I n/32", 1.03));
        assertEquals("3", f.formatFloat("inch:x:I n/8", 2.97));
        assertEquals("-2ft 6 in", f.formatFloat("inch:x:f'ft 'i' in'", -30));
        // Without whole feet the text before the inches is dropped.
        assertEquals("7in", f.formatFloat("inch:x:f'ft 'i'in'", 7.25));
        // Decimal inches and decimal feet; letters in quotes are text; '' writes a quote.
        assertEquals("12.35 Dd", f.formatFloat("inch:x:I.DD' Dd'", 12.346));
        assertEquals("1.50 ft'", f.formatFloat("inch:x:f.dd' ft'''", 18));
        assertEquals("-0.5", f.formatFloat("inch:x:I.D", -0.5));
        assertEquals("ERROR: missing : in format mask", f.formatFloat("inch:I", 1));
        assertEquals("1 MISSING /", f.formatFloat("inch:x:I n", 1.5));
    }

    @Test
    public void numberSeparatorsAndLongPath() {
        NumberFormatEmitter n = new NumberFormatEmitter("', ", ".");
        assertEquals("1.234.567'891", n.formatFloat("#,##0.000", 1234567.8912));
        assertEquals("1.234'568", n.formatFloat(null, 1234.5678));
        assertEquals("-0'5", n.formatFloat("0.0", "-0.5"));
        assertEquals("NOTYET", n.formatLong("0", 5));
        n = new NumberFormatEmitter("", null);
        assertEquals('.', n.getDecimalSeparator());
        assertEquals("1,234.5", n.formatFloat("#,##0.0", 1234.5));
        // The long path: a long goes through its text to formatFloat(String, double).
        InchFormatEmitter inch = new InchFormatEmitter();
        assertEquals("2ft 6", inch.formatLong("inch:x:f'ft 'i", 30L));
        assertEquals("", inch.formatFloat("inch:x:I", ""));
    }
}
