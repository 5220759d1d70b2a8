/*
 * Static helpers for JSP pages: inline a CSS resource fetched by URL, read a max-age setting, and
 * set or reset HTTP response headers that control caching.
 */
package com.ec.pf.screenlet.common.model.web;

import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Very hacky way to put inline preliminary CSS code
 */
public class CommonJsp {
	private static Category cat = Category.getInstance (CommonJsp.class.getName ());

    /**
     * Copies in chunks of up to 20000 characters using the default charset; any failure is logged
     * at debug level and swallowed, possibly after partial output.
     */
    public static void importCssFile (String cssUrlName, Writer out) {
        char buf[] = new char[20000];
        try (InputStreamReader cssReader = new InputStreamReader (new URL (cssUrlName).openStream ())) {
            int size;
            while ((size = cssReader.read (buf)) > 0) {
                out.write (buf, 0, size);
            }
        } catch (Exception e) {
            cat.debug ("failed loading css");
        }
    }
    
    public static String getMaxAge () {
        // Returns "0" when the system property is unset.
        return System.getProperty ("com.ec.web.http.header.max.age", "0");
    }

    public static void setResponseNoCache (HttpServletResponse response) {
        response.setHeader("Pragma", "no-cache"); //HTTP 1.0
        response.setHeader("Cache-Control", "no-cache"); //HTTP 1.1
        // An Expires date in the past marks the response as already stale.
        response.setHeader("Expires", "Tue, 1 Jan 2002 00:00:00 GMT");
        cat.debug("Cache of JSP is disabled.");                    
    }
    public static void setResponseMaxAge (HttpServletResponse response, String maxAge) {
        // setHeader replaces any earlier Cache-Control value; maxAge is inserted verbatim.
        response.setHeader ("Cache-Control", "max-age="+maxAge); 
        if (cat.isDebugEnabled ()) {
            cat.debug("Cache of JSP is enabled with maxAge ["+maxAge+"]");
        }
    }
    
    public static void cleanHttpHeaders (HttpServletResponse response) {
        // Drops any default headers and sets a minimal set
        response.reset ();
        response.addHeader ("Content-type", "text/html;charset=ISO-8859-1");
        response.addDateHeader ("Date", System.currentTimeMillis ());
        response.addHeader ("Server", "EnergyComponents/1.0");
        response.addHeader ("X-XSS-Protection", "0");
    }
}
