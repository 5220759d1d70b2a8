package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.controller.FrontController;
import java.io.File;
import java.nio.file.Files;

/** Runs a stylesheet through the host's xslt mode, the stylesheet and data written to temp files. */
public final class XsltRun {

    private XsltRun() {
    }

    /** ns: extra namespace declarations; body: the templates; method: the xsl:output method. */
    public static String run(String ns, String method, String body, String xml, String... params) throws Exception {
        String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform' " + ns + ">"
            + "<xsl:output method='" + method + "' indent='no'/><xsl:param name='viewEvent'/>" + body + "</xsl:stylesheet>";
        File x = File.createTempFile("xslt", ".xsl");
        File d = File.createTempFile("xslt", ".xml");
        try {
            Files.write(x.toPath(), xsl.getBytes("UTF-8"));
            Files.write(d.toPath(), xml.getBytes("UTF-8"));
            String[] argv = new String[params.length + 3];
            argv[0] = "xslt";
            argv[1] = x.getPath();
            argv[2] = d.getPath();
            System.arraycopy(params, 0, argv, 3, params.length);
            return FrontController.run(argv);
        } finally {
            x.delete();
            d.delete();
        }
    }
}
