package com.ec.pf.statusarea.model.ejb;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.event.UserEventImpl;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.sql.TestRows;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class HintsTipsAccessTest {

    static UserEventResponse save(String user) throws Exception {
        String saved = System.getProperty("ec.user");
        System.setProperty("ec.user", user);
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "savehints");
            params.put("ec_client_obj", "I4HINTSCREEN");
            params.put("value", "saved by " + user);
            HintsTipsBusinessAction action = new HintsTipsBusinessAction();
            action.init(new UserEventImpl(null, params, HintsTipsBusinessAction.class.getName()));
            return (UserEventResponse) action.execute(null);
        } finally {
            TestRows.restoreUser(saved);
        }
    }

    /** The highest level over the user's roles must reach 20; the row then carries the user id. */
    @Test
    public void savesOnlyAtAccessLevelTwenty() throws Exception {
        String url = HintsTipsBusinessAction.class.getName();
        TestRows.exec("INSERT INTO EC_USER VALUES ('i4ht', 'I4HT', NULL)",
                "INSERT INTO EC_USER VALUES ('i4ht_low', 'I4HT_LOW', NULL)",
                "INSERT INTO EC_USER_ROLE VALUES ('I4HT', 'I4HT_SAVE')", "INSERT INTO EC_USER_ROLE VALUES ('I4HT', 'I4HT_READ')",
                "INSERT INTO EC_USER_ROLE VALUES ('I4HT_LOW', 'I4HT_READ')",
                "INSERT INTO EC_ROLE_ACCESS VALUES ('I4HT_SAVE', '" + url + "', 20)",
                "INSERT INTO EC_ROLE_ACCESS VALUES ('I4HT_READ', '" + url + "', 19)",
                "INSERT INTO CTRL_CLIENT_HELP (EC_CLIENT_OBJ, HELP_TYPE, HELP_STR) VALUES ('I4HintScreen', 'TEXT', 'old')");
        UserEventResponse low = save("i4ht_low");
        assertEquals(2, low.getStatusCode());
        assertEquals("Access denied.\nYou do not have access to perform this operation.", low.getText());
        assertEquals(0, save("i4ht").getStatusCode());
        try (Connection conn = ConnectionFactory.getConnection(); Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT HELP_STR, LAST_UPDATED_BY FROM CTRL_CLIENT_HELP WHERE EC_CLIENT_OBJ = 'I4HintScreen'")) {
            rs.next();
            assertEquals("saved by i4ht I4HT", rs.getString(1) + " " + rs.getString(2));
        }
    }
}
