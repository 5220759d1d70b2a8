package com.ec.eccore.util;

/** Stand-in for the framework class WebServerHelper (not in this tree). */
public class WebServerHelper {
    public static java.util.List getDeployedECApps() {
        throw new UnsupportedOperationException("WebServerHelper.getDeployedECApps");
    }
    public static java.util.List getDeployedECModules(String ecAppName) {
        throw new UnsupportedOperationException("WebServerHelper.getDeployedECModules");
    }
    public static java.io.InputStream getResourceAsStream(javax.servlet.ServletContext ctx, String module, String resource) {
        throw new UnsupportedOperationException("WebServerHelper.getResourceAsStream");
    }
}
