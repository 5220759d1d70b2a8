/*
 * Checks the HTML that GraphImage emits for a graph view: a div around an img that first shows a
 * waiting picture and, once loaded, switches its source to the view path under the front
 * controller with where=img.
 */
package com.ec.frmw.pf.screenlet.graph.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.event.ViewEventImpl;
import java.util.HashMap;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class GraphImageTest {

    @Test
    public void imgTagLoadsTheGraphOfTheViewWithItsSize() throws Exception {
        ViewEventImpl event = new ViewEventImpl("/xhtml/pages/graphWindow/graph", null, new HashMap<String, String>());
        event.setAttribute("width", "600");
        // The empty height produces no height attribute, while width 600 is copied onto the img.
        event.setAttribute("height", "");
        String html = new GraphImage().transformToString(DocumentHelper.parseText("<data/>"), new HashMap(), event);
        assertEquals("<div class=\"theGraphImg\"><img onload=\"this.onload=null;"
                + "this.src='/FrontController/xhtml/pages/graphWindow/graph?where=img'\" "
                + "src=\"/skin/images/background/graph/waiting.png\" width=\"600\"></div>", html);
    }
}
