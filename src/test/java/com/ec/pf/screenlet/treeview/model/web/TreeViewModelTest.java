/*
 * Checks that TreeViewModel reads a window's tree from CTRL_TV_PRESENTATION and keeps only the
 * items the current user may reach. The rows give one user a role with access levels on three
 * urls. The tree has nested folders and URL items with levels 6, 5 and 60, one relative url and
 * one url without an access row. xml builds the model from a request that may carry WindowID, and
 * ids lists the object ids of its XML in order.
 */
package com.ec.pf.screenlet.treeview.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.sql.TestRows;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.BeforeClass;
import org.junit.Test;

public class TreeViewModelTest {

    @BeforeClass
    public static void rows() throws Exception {
        // Shared INSERT prefix; each tree row below appends its own values.
        String tv = "INSERT INTO CTRL_TV_PRESENTATION (WINDOW_ID, COMPONENT_ID, PARENT_COMPONENT_ID, SORT_NO, COMPONENT_LABEL, "
                + "COMPONENT_EXT_NAME, COMPONENT_TYPE) VALUES ";
        // Levels 6 and 60 are kept and 5 is removed, and /testtv/none has no access row at all.
        TestRows.exec("INSERT INTO EC_USER VALUES ('testtv', 'TESTTV', NULL)",
                "INSERT INTO EC_USER_ROLE VALUES ('TESTTV', 'TESTTV_ROLE')",
                "INSERT INTO EC_ROLE_ACCESS VALUES ('TESTTV_ROLE', '/testtv/six', 6)",
                "INSERT INTO EC_ROLE_ACCESS VALUES ('TESTTV_ROLE', '/testtv/five', 5)",
                "INSERT INTO EC_ROLE_ACCESS VALUES ('TESTTV_ROLE', '/testtv/rel', 60)",
                tv + "('TESTTV', 'F1', NULL, 1, 'Top', NULL, 'FOLDER')",
                tv + "('TESTTV', 'F2', 'F1', 1, 'Inner', NULL, 'FOLDER')",
                tv + "('TESTTV', 'U5', 'F2', 1, 'Five', '/testtv/five', 'URL')",
                tv + "('TESTTV', 'F3', NULL, 2, 'Kept', NULL, 'FOLDER')",
                tv + "('TESTTV', 'U6', 'F3', 1, 'Six', '/testtv/six', 'URL')",
                tv + "('TESTTV', 'UR', 'F3', 2, 'Relative', '../testtv/rel', 'URL')",
                tv + "('TESTTV', 'U0', 'F3', 3, 'None', '/testtv/none', 'URL')",
                tv + "('ENERGYX', 'TESTTV_E', NULL, 1, 'Six', '/testtv/six', 'URL')");
    }

    static String xml(String windowId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Without a window id the parameter is left out rather than set to null.
        if (windowId != null) {
            params.put("WindowID", windowId);
        }
        TreeViewModel model = new TreeViewModel();
        model.init(new ViewEventImpl("tv", null, params));
        return model.toXml();
    }

    static List<String> ids(String windowId) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Object id : DocumentHelper.parseText(xml(windowId)).selectNodes("/data/object/id")) {
            ids.add(((Node) id).getText());
        }
        return ids;
    }

    /**
     * Items at level 5 or below go (U5, U0), the relative url is cut to /testtv/rel; F2 is left empty and goes in one
     * pass, F1 then in the next. Without WindowID the ENERGYX window is read.
     */
    @Test
    public void removesItemsWithoutAccessAndEmptyFoldersRepeatedly() throws Exception {
        String user = System.getProperty("ec.user");
        System.setProperty("ec.user", "testtv");
        try {
            // F3 keeps U6 and UR in sort order, while F2 and then F1 are removed once they have no
            // children left.
            assertEquals("[F3, U6, UR]", ids("TESTTV").toString());
            assertTrue(ids(null).contains("TESTTV_E"));
            String xml = xml("TESTTV");
            // The XML keeps the stored ../testtv/rel even though access was checked on
            // /testtv/rel, and COMPONENT_ATTR is written as an empty property.
            assertTrue(xml, xml.contains("<object><id>UR</id><property name=\"PARENT_COMPONENT_ID\" datavalue=\"F3\"/>"
                    + "<property name=\"SORT_NO\" datavalue=\"2\"/><property name=\"COMPONENT_LABEL\" datavalue=\"Relative\"/>"
                    + "<property name=\"COMPONENT_EXT_NAME\" datavalue=\"../testtv/rel\"/><property name=\"COMPONENT_ID\" datavalue=\"UR\"/>"
                    + "<property name=\"COMPONENT_TYPE\" datavalue=\"URL\"/><property name=\"COMPONENT_ATTR\"/></object>"));
            // With no current user, no item passes the access check and the tree is empty.
            System.clearProperty("ec.user");
            assertEquals("[]", ids("TESTTV").toString());
        } finally {
            TestRows.restoreUser(user);
        }
    }
}
