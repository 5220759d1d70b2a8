/*
 * Checks the savehints request of HintsTipsBusinessAction, which writes the text hint of a client
 * object into CTRL_CLIENT_HELP together with the caller's user id. run feeds the action a minimal
 * UserEvent built from name=value strings, a fixed access level and the principal htb.anna.
 * helpRows lists the object's help rows with who last updated them. One test covers the access
 * threshold of 20, the other the exceptions for a missing type, a missing object or an unknown
 * type.
 */
package com.ec.pf.statusarea.model.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.sql.TestRows;
import java.security.Principal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

public class HintsTipsBusinessActionTest {

    @BeforeClass
    public static void rows() throws Exception {
        // One text and one TOOLTIP row with no updater, and an EC_USER row mapping principal
        // htb.anna to user id HTB_ANNA.
        TestRows.exec("INSERT INTO CTRL_CLIENT_HELP VALUES ('/HTB/Screen', 'text', 'Old hint', NULL)",
                "INSERT INTO CTRL_CLIENT_HELP VALUES ('/HTB/Screen', 'TOOLTIP', 'Old tip', NULL)",
                "INSERT INTO EC_USER (PRINCIPAL_NAME, USER_ID) VALUES ('htb.anna', 'HTB_ANNA')");
    }

    /** Runs the action for a caller of the access level with the name=value parameters. */
    private static UserEventResponse run(final int level, String... nameValues) throws Exception {
        final Map<String, String> params = new HashMap<String, String>();
        for (String nv : nameValues) {
            // Each string is split at its first '=', so a value may itself contain '='. A string
            // without '=' makes substring throw.
            params.put(nv.substring(0, nv.indexOf('=')), nv.substring(nv.indexOf('=') + 1));
        }
        HintsTipsBusinessAction action = new HintsTipsBusinessAction();
        action.init(new UserEvent() {
            // The action is given no document; it works from the parameters, access level and
            // principal alone.
            public Document getDocument() {
                return null;
            }
            public String getParameter(String name) {
                return params.get(name);
            }
            public int getAccessLevel() {
                return level;
            }
            public Principal getUserPrincipal() {
                return () -> "htb.anna";
            }
        });
        // execute is called with a null connection.
        return (UserEventResponse) action.execute(null);
    }

    private static String helpRows() throws Exception {
        StringBuilder out = new StringBuilder();
        // ORDER BY 1 sorts on HELP_TYPE, and the assertions expect TOOLTIP before text.
        try (Connection conn = ConnectionFactory.getConnection(); ResultSet rs = conn.createStatement().executeQuery(
                "SELECT HELP_TYPE, HELP_STR, LAST_UPDATED_BY FROM CTRL_CLIENT_HELP WHERE EC_CLIENT_OBJ = '/HTB/Screen' ORDER BY 1")) {
            while (rs.next()) {
                out.append(rs.getString(1)).append('=').append(rs.getString(2)).append('/').append(rs.getString(3)).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void savesTheTextHintWithTheUserIdFromAccessLevelTwenty() throws Exception {
        UserEventResponse denied = run(19, "type=savehints", "ec_client_obj=/htb/SCREEN", "value=New hint");
        assertEquals(2, denied.getStatusCode());
        assertEquals("Access denied.\nYou do not have access to perform this operation.", denied.getText());
        assertEquals("TOOLTIP=Old tip/null text=Old hint/null", helpRows());
        // At level 20 only the text row changes, and LAST_UPDATED_BY takes HTB_ANNA from the
        // principal through EC_USER.
        UserEventResponse response = run(20, "type=savehints", "ec_client_obj=/htb/SCREEN", "value=New hint");
        assertEquals(0, response.getStatusCode());
        assertEquals("TOOLTIP=Old tip/null text=New hint/HTB_ANNA", helpRows());
    }

    @Test
    public void refusedWithoutTypeOrObjectOrForAnotherType() throws Exception {
        String before = helpRows();
        // Each entry holds the expected message followed by the parameters. The type is matched
        // case-sensitively, so SAVEHINTS is unknown.
        String[][] refused = {{"No type specified", "ec_client_obj=/HTB/Screen"}, {"No ec_client_obj specified", "type=savehints"},
            {"Unknown type", "type=SAVEHINTS", "ec_client_obj=/HTB/Screen"}};
        for (String[] r : refused) {
            try {
                // Level 30 is above the threshold, so access is not the reason for the refusal.
                run(30, java.util.Arrays.copyOfRange(r, 1, r.length));
                fail(r[0]);
            } catch (BusinessActionExecuteException e) {
                assertEquals(r[0], e.getMessage());
            }
        }
        // None of the refused requests touched the table.
        assertEquals(before, helpRows());
    }
}
