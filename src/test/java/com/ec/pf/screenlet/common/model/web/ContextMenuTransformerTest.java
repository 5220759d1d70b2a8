/*
 * Tests ContextMenuTransformer against database rows that are inserted once for a test user: two
 * roles with access levels on one object path, a country customisation and translations. The menu
 * helper parses the menu XML, turns name/value arguments into a map, and uses that map both as the
 * transform arguments and as the view event's parameters. Each test sets or clears the ec.user
 * system property to choose the signed-in user. restoreUser runs after each test and puts back the
 * value read when the test instance was created.
 */
package com.ec.pf.screenlet.common.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.sql.TestRows;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContextMenuTransformerTest {
    /**
     * JUnit creates a new instance for each test method, so this holds ec.user as it was before
     * that test changed it.
     */
    private final String user = System.getProperty("ec.user");

    @BeforeClass
    public static void rows() throws Exception {
        // TESTCM_OTHER grants 90 but the user does not hold that role, so the user's highest level
        // stays 40. The GB row gives 'Test open' a text for the case with no user.
        TestRows.exec("INSERT INTO EC_USER VALUES ('testcm', 'TESTCM', NULL)",
                "INSERT INTO EC_USER_ROLE VALUES ('TESTCM', 'TESTCM_LOW')",
                "INSERT INTO EC_USER_ROLE VALUES ('TESTCM', 'TESTCM_HIGH')",
                "INSERT INTO EC_ROLE_ACCESS VALUES ('TESTCM_LOW', '/testcm/well', 10)",
                "INSERT INTO EC_ROLE_ACCESS VALUES ('TESTCM_HIGH', '/testcm/well', 40)",
                "INSERT INTO EC_ROLE_ACCESS VALUES ('TESTCM_OTHER', '/testcm/well', 90)",
                "INSERT INTO EC_CUSTOMISE_USER_VALUE VALUES ('/com/ec/eccore/locale/country', 'TESTCM', 'NO')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'Test well menu', 'Test brønnmeny')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'Test open', 'Test åpne')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'Test open it', 'Test åpne den')",
                "INSERT INTO EC_TRANSLATION VALUES ('NO', 'Test pick a row', 'Test velg en rad')",
                "INSERT INTO EC_TRANSLATION VALUES ('GB', 'Test open', 'Test open GB')");
    }

    @After
    public void restoreUser() {
        TestRows.restoreUser(user);
    }

    static String menu(String xml, String... args) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Arguments come as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at args[i + 1].
        for (int i = 0; i < args.length; i += 2) {
            map.put(args[i], args[i + 1]);
        }
        return new ContextMenuTransformer().transformToString(DocumentHelper.parseText(xml), map,
                new ViewEventImpl("menu", null, map));
    }

    /**
     * Thresholds 20, 40 and 41 are compared with level 40: 'open' (20) and 'edit' (40) stay, and
     * 'delete' (41) drops. 'divider' and 'help' have no conditions.
     */
    static final String MENU = "<menu title=\"Test well menu\">"
            + "<item id=\"open\" text=\"Test open\" mouseover=\"Test open it\"><conditions>"
            + "<objectAccess threshold=\"20\">/testcm/well</objectAccess>"
            + "<function message=\"Test pick a row\" show=\"disable\">return true;</function></conditions>"
            + "<action><arg name=\"url\" value=\"/w\"/></action></item>"
            + "<item id=\"edit\" text=\"Edit\"><conditions><objectAccess threshold=\"40\">/testcm/well</objectAccess></conditions></item>"
            + "<item id=\"delete\" text=\"Delete\"><conditions><objectAccess threshold=\"41\">/testcm/well</objectAccess></conditions></item>"
            + "<item id=\"divider\"/><item id=\"help\" text=\"Help\"/></menu>";

    /** The highest level over the user's roles (40) decides; texts are translated into the user's language. */
    @Test
    public void dropsItemsAboveTheUsersLevelAndTranslatesTheRest() throws Exception {
        System.setProperty("ec.user", "testcm");
        assertEquals("<script language=\"JavaScript\">\nvar tmpItem = null;var tmpAction = null;var tmpCondition = null;"
                + "myObject.contextmenu = new EcContextMenu(myObject, 'Test br\\u00f8nnmeny');"
                + "tmpItem = new EcContextMenuItem('open','Test \\u00e5pne','Test \\u00e5pne den');"
                + "tmpCondition = new EcContextMenuCondition('Test velg en rad','disable','return true;');"
                + "tmpItem.addCondition(tmpCondition);tmpAction = new EcContextMenuAction();tmpAction.add('url','/w');"
                + "tmpItem.addAction(tmpAction);myObject.contextmenu.add(tmpItem);"
                + "tmpItem = new EcContextMenuItem('edit','Edit','Edit');myObject.contextmenu.add(tmpItem);"
                + "myObject.contextmenu.add(new EcContextMenuDivider());"
                + "tmpItem = new EcContextMenuItem('help','Help','Help');myObject.contextmenu.add(tmpItem);\n</script>",
                menu(MENU));
        // outputformat xml returns the filtered menu as XML, with the translated texts as plain
        // characters.
        String xml = menu(MENU, "outputformat", "xml");
        assertTrue(xml, xml.contains("<menu title=\"Test brønnmeny\"><item id=\"open\" text=\"Test åpne\" mouseover=\"Test åpne den\">"));
        assertTrue(xml, xml.contains("message=\"Test velg en rad\"") && xml.contains("id=\"edit\"") && !xml.contains("id=\"delete\""));
    }

    /** No signed-in user: level 0 and the default language GB; an empty menu still gives the menu line. */
    @Test
    public void withoutUserOnlyOpenItemsRemainInGbAndAnEmptyMenuKeepsItsLine() throws Exception {
        System.clearProperty("ec.user");
        // With no user the level is 0, so 'open' and 'edit' drop. Help is renamed to 'Test open'
        // so that its GB translation shows.
        String js = menu(MENU.replace("text=\"Help\"", "text=\"Test open\""), "outputformat", "js");
        assertTrue(js, js.endsWith("EcContextMenu(myObject, 'Test well menu');myObject.contextmenu.add(new EcContextMenuDivider());"
                + "tmpItem = new EcContextMenuItem('help','Test open GB','Test open GB');myObject.contextmenu.add(tmpItem);\n</script>"));
        // A menu with no items still produces the header and the EcContextMenu line.
        assertEquals("<script language=\"JavaScript\">\nvar tmpItem = null;var tmpAction = null;var tmpCondition = null;"
                + "myObject.contextmenu = new EcContextMenu(myObject, 'Empty');\n</script>", menu("<menu title=\"Empty\"/>"));
    }
}
