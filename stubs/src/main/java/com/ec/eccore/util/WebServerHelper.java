package com.ec.eccore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's WebServerHelper: the server's deployments are the folders under ec.deploy.dir, one
 * folder per deployed app holding one folder per module (<app>/<module>/release.properties).
 */
public class WebServerHelper {
    /** The app names, in name order; none when ec.deploy.dir is not set. */
    public static java.util.List getDeployedECApps() {
        return folders(System.getProperty("ec.deploy.dir") == null ? null : new File(System.getProperty("ec.deploy.dir")));
    }

    /** The module names of an app, in name order. */
    public static java.util.List getDeployedECModules(String ecAppName) {
        return folders(new File(System.getProperty("ec.deploy.dir"), ecAppName));
    }

    /** Opens a file of a deployed module, null when no app has that module or the module has no such file. */
    public static java.io.InputStream getResourceAsStream(javax.servlet.ServletContext ctx, String module, String resource) {
        for (Object app : getDeployedECApps()) {
            try {
                return new FileInputStream(new File(new File(new File(System.getProperty("ec.deploy.dir"), (String) app), module), resource));
            } catch (FileNotFoundException e) {
                // not in this app
            }
        }
        return null;
    }

    private static List<String> folders(File dir) {
        List<String> names = new ArrayList<String>();
        File[] files = dir == null ? null : dir.listFiles(File::isDirectory);
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        names.sort(null);
        return names;
    }
}
