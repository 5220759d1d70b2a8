/*
 * Tests AboutModel, which either reports the deployed modules with their release tags or, with
 * links=true, the logged-in user, their roles and admin links. Modules are folders two levels down
 * in the directory named by the ec.deploy.dir system property, and the first level is the
 * application. The @Before step builds that tree in a temporary folder and points the property at
 * it; @After puts ec.user and ec.deploy.dir back as they were. about runs the model on a config
 * and an optional module parameter and returns its XML. row and module build the expected object
 * rows.
 */
package com.ec.pf.mainframe.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.sql.TestRows;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AboutModelTest {
    @Rule
    public TemporaryFolder deploy = new TemporaryFolder();
    /**
     * These are captured at construction, before any test changes them, so restoreSettings can put
     * them back.
     */
    private final String user = System.getProperty("ec.user");
    private final String deployDir = System.getProperty("ec.deploy.dir");

    /**
     * A null saved value means the property was unset, so it is cleared rather than set.
     */
    static void restore(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    @Before
    public void deployments() throws Exception {
        // Each entry gives the application, the module and the content of its release.properties;
        // null writes no file. The content is written as ISO-8859-1, the encoding Properties uses
        // when reading a byte stream.
        for (String[] module : new String[][] {{"EC", "core", "module.release.tag=12.1\n"}, {"EC", "well", "build=7\n"},
                {"EC", "admin", null}, {"REPORTS", "report", "module.release.tag=3.0\n"}}) {
            File dir = new File(deploy.getRoot(), module[0] + "/" + module[1]);
            dir.mkdirs();
            if (module[2] != null) {
                Files.write(new File(dir, "release.properties").toPath(), module[2].getBytes("ISO-8859-1"));
            }
        }
        System.setProperty("ec.deploy.dir", deploy.getRoot().getPath());
    }

    @After
    public void restoreSettings() {
        restore("ec.user", user);
        restore("ec.deploy.dir", deployDir);
    }

    static String about(String args, String module) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        if (module != null) {
            params.put("RetrieveArgs.mainmodules.module", module);
        }
        AboutModel model = new AboutModel();
        model.setConfiguration(DocumentHelper.parseText("<config>" + args + "</config>").getRootElement());
        model.init(new ViewEventImpl("about", null, params));
        return model.toDocument().asXML();
    }

    static String row(String id, String module) {
        return "<object name=\"modules\"><id>" + id + "</id><property name=\"module\" datavalue=\"" + module + "\"/>";
    }

    static String module(String module, String tag) {
        return row(module, module) + "<property name=\"version\" datavalue=\"" + tag + "\"/></object>";
    }

    /** Tags from each module's release.properties; master mode lists the apps; one app chosen by the parameter. */
    @Test
    public void listsModulesWithReleaseTags() throws Exception {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data><class name=\"modules\">"
                + "<property name=\"module\" viewlabel=\"Module\" datatype=\"STRING\" viewtype=\"label\"/>";
        String version = "<property name=\"version\" viewlabel=\"Version\" datatype=\"STRING\" viewtype=\"label\"/></class>";
        // A module without release.properties reads Not a release, and one whose file lacks
        // module.release.tag reads NOT-FOUND. List all takes every application, while REPORTS
        // takes only its own modules. Master mode instead lists the choices List all, EC and
        // REPORTS.
        assertEquals(head + version + module("admin", "Not a release") + module("core", "12.1")
                + module("well", "NOT-FOUND") + module("report", "3.0") + "</data>", about("", "List all"));
        assertEquals(head + version + module("report", "3.0") + "</data>", about("", "REPORTS"));
        assertEquals(head + "</class>" + row("all", "List all") + "</object>" + row("EC", "EC") + "</object>"
                + row("REPORTS", "REPORTS") + "</object></data>",
                about("<arg name=\"master\" value=\"true\"/>", "REPORTS"));
    }

    /** With links=true: the user, the roles and a link per admin role held. */
    @Test
    public void showsUserRolesAndAdminLinks() throws Exception {
        // Only the first user holds roles; the second user checks the empty roles line and that no
        // links appear.
        TestRows.exec("INSERT INTO EC_USER VALUES ('testabout', 'TESTABOUT', NULL)",
                "INSERT INTO EC_USER_ROLE VALUES ('TESTABOUT', 'SYST.ADM')",
                "INSERT INTO EC_USER_ROLE VALUES ('TESTABOUT', 'JBossAdmin')",
                "INSERT INTO EC_USER VALUES ('testabout2', 'TESTABOUT2', NULL)");
        String links = "<arg name=\"links\" value=\"true\"/><arg name=\"master\" value=\"true\"/>";
        System.setProperty("ec.user", "testabout");
        // Roles are listed sorted and joined by a comma and a space, and each admin role held adds
        // its own link.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<table width=\"460\"><tr><td>Logged in user: testabout<br/>"
                + "Roles: JBossAdmin, SYST.ADM<br/><a href=\"/about.jsp\" style=\"text-decoration: underline\" target=\"_blank\">"
                + "More technical information</a><br/><a href=\"/jmx-console\" style=\"text-decoration: underline\" "
                + "target=\"_blank\">JMX Console</a><br/></td></tr></table>", about(links, null));
        System.setProperty("ec.user", "testabout2");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<table width=\"460\"><tr><td>Logged in user: testabout2<br/>"
                + "Roles: <br/></td></tr></table>", about(links, null));
    }
}
