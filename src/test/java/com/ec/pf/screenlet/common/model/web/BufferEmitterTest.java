package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class BufferEmitterTest {

    private static final String DATA = "<data><class name='WELL'>"
        + "<property name='A' viewtype='label' viewwidth='80'/><property name='B' viewwidth='40'/></class>"
        + "<object name='WELL' status='U' datarecordstatus='P' datacreatedby='ANNA'><id>W1</id>"
        + "<property name='A' datavalue='x&quot;y' vieweditable='false'/><property name='B' datavalue='2'/></object>"
        + "<object name='OTHER' key='9'/></data>";

    @Test
    public void gridScriptFromStylesheet() throws Exception {
        String out = XsltRun.run("xmlns:buf='java:com.ec.pf.screenlet.common.model.web.BufferEmitter'", "text",
            "<xsl:template match='/'><xsl:value-of select=\"buf:getValue(/data/class/property[@name='B'], 'WELL')\"/>"
            + "</xsl:template>", DATA);
        // B is the only listed property (column 1); A is unlisted and so column 0.
        assertTrue(out, out.startsWith("t.meta_0_name=\"A\";\nt.meta_0_viewtype=\"label\";\nt.meta_0_viewwidth=\"80\";\n"
            + "t.meta_1_name=\"B\";\nt.meta_1_viewwidth=\"40\";\n//objstart\n"));
        assertTrue(out, out.contains("t.obj_1_datarecordstatus=\"P\";\nt.obj_1_datacreatedby=\"ANNA\";\n"
            + "t.obj_1_status=\"U\";\nt.obj_1_status_shadow=\"\";\nt.obj_1_id=\"W1\";\n"
            + "t.obj_1_datavalue_0=\"x\\\"y\";\nt.obj_1_vieweditable_0=\"false\";\nt.obj_1_datavalue_1=\"2\";\n"
            + "t.obj_2_key=\"9\";\n//objend\nmyObject.setRowCount(2);\nmyObject.setColumnCount(2);\n"));
    }

    private static String dom(String... nameValues) throws Exception {
        Element data = DocumentHelper.parseText(DATA).getRootElement();
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        return BufferEmitter.getValue(data, data.element("class").elements("property"), params, "WELL");
    }

    @Test
    public void includeAndExcludeFiltering() throws Exception {
        String all = dom();
        assertTrue(all, all.contains("t.meta_1_viewwidth=\"80\";\n") && all.contains("t.obj_1_status=\"U\";\n")
            && all.contains("t.obj_1_id=\"W1\";\n") && all.contains("t.obj_1_datavalue_2=\"2\";\n"));
        // Only main-class objects are rows here.
        assertTrue(all, all.endsWith("myObject.setRowCount(1);\nmyObject.setColumnCount(2);\n") && !all.contains("key"));

        String out = dom("exclude", "status,layout", "excludeid", "true");
        assertFalse(out, out.contains("_status=") || out.contains("viewwidth") || out.contains("_id="));
        assertTrue(out, out.contains("t.obj_1_datarecordstatus=\"P\";\n") && out.contains("t.obj_1_datavalue_1="));

        out = dom("include", "datavalue");
        assertFalse(out, out.contains("status") || out.contains("datacreatedby") || out.contains("viewwidth"));
        assertTrue(out, out.contains("t.obj_1_datavalue_2=\"2\";\n"));

        // all in include keeps what exclude dropped; tokens are whole words.
        out = dom("include", "all", "exclude", "datavalue,recordstatus");
        assertFalse(out, out.contains("datavalue") || out.contains("datacreatedby"));
        assertTrue(out, out.contains("t.obj_1_status=\"U\";\n") && out.contains("t.obj_1_datarecordstatus=\"P\";\n"));

        // Property filters drop an object's values only, never the meta lines.
        out = dom("includeproperty", "labels");
        assertTrue(out, out.contains("t.obj_1_datavalue_1=") && out.contains("t.meta_2_name=\"B\";\n"));
        assertFalse(out, out.contains("_2=\"2\""));
        out = dom("includeproperty", "B", "excludeproperty", "B");
        assertTrue(out, out.contains("t.obj_1_datavalue_2=\"2\";\n") && !out.contains("datavalue_1"));
        out = dom("excludeproperty", "labels,B");
        assertFalse(out, out.contains("datavalue_"));
    }

    @Test
    public void javaScriptEscape() {
        assertEquals("a\\\"b\\'c\\\\\\n\\r\\u0009\\u00e9\\u20ac", BufferEmitter.javaScriptEscape("a\"b'c\\\n\r\t\u00e9\u20ac"));
        assertEquals("", BufferEmitter.javaScriptEscape(null));
    }
}
