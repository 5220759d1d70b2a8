/*
 * Tests the servlet helpers in CommonJsp. They copy a CSS file from a URL into a writer, reset
 * response headers to a fixed set, mark a response uncacheable, and set a max-age read from a
 * system property.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class CommonJspTest {

    @Test
    public void importCssFile() throws Exception {
        File css = File.createTempFile("common", ".css");
        Files.write(css.toPath(), "td { color: red; }\n".getBytes("UTF-8"));
        StringWriter out = new StringWriter();
        CommonJsp.importCssFile(css.toURI().toURL().toString(), out);
        // The file is deleted here so the second call below reads a missing file.
        css.delete();
        assertEquals("td { color: red; }\n", out.toString());
        // A missing file writes nothing and throws nothing.
        CommonJsp.importCssFile(css.toURI().toURL().toString(), out);
        assertEquals("td { color: red; }\n", out.toString());
    }

    @Test
    public void headers() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setHeader("X-Old", "1");
        // Clearing drops headers set earlier, then sets the content type, the server name, XSS
        // protection 0 and a Date header.
        CommonJsp.cleanHttpHeaders(response);
        assertFalse(response.containsHeader("X-Old"));
        assertEquals("text/html;charset=ISO-8859-1", response.getHeader("Content-Type"));
        assertEquals("EnergyComponents/1.0", response.getHeader("Server"));
        assertEquals("0", response.getHeader("X-XSS-Protection"));
        assertTrue(response.containsHeader("Date"));
        CommonJsp.setResponseNoCache(response);
        assertEquals("no-cache", response.getHeader("Pragma"));
        assertEquals("no-cache", response.getHeader("Cache-Control"));
        assertEquals("Tue, 1 Jan 2002 00:00:00 GMT", response.getHeader("Expires"));

        // With com.ec.web.http.header.max.age unset, the max age is 0. The property is cleared in
        // finally so a failure does not leak 3600 into other tests.
        assertEquals("0", CommonJsp.getMaxAge());
        System.setProperty("com.ec.web.http.header.max.age", "3600");
        try {
            CommonJsp.setResponseMaxAge(response, CommonJsp.getMaxAge());
        } finally {
            System.clearProperty("com.ec.web.http.header.max.age");
        }
        assertEquals("max-age=3600", response.getHeader("Cache-Control"));
    }
}
