package com.ec.pf.statusarea.model.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.FrontController;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.pf.screenlet.common.model.web.ScreenArgUtilsDbTest;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExecCheckGroupsActionTest {

    private static final String ACTION = ExecCheckGroupsAction.class.getName();

    @BeforeClass
    public static void rows() throws Exception {
        ScreenArgUtilsDbTest.exec("INSERT INTO CTRL_CHECK_GROUP VALUES ('/ECG/screen', 'ECG_WELLS')",
                "INSERT INTO CTRL_CHECK_GROUP VALUES ('/ECG/screen', 'ECG_TESTS')",
                "INSERT INTO CTRL_CHECK_GROUP VALUES ('/ECG/broken', NULL)");
    }

    private static String runs() throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection conn = ConnectionFactory.getConnection();
                ResultSet rs = conn.createStatement().executeQuery("SELECT CHECK_GROUP, DAYTIME FROM CHECK_GROUP_RUN"
                        + " WHERE CHECK_GROUP LIKE 'ECG%' ORDER BY CHECK_GROUP")) {
            while (rs.next()) {
                out.append(rs.getString(1)).append('@').append(rs.getTimestamp(2)).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void runsTheDayCheckOfEachGroupOfTheScreen() throws Exception {
        assertEquals("0 null", FrontController.run("action", ACTION, "screenId=/ECG/screen", "daytime=2024-03-05T13:30:00"));
        assertEquals("ECG_TESTS@2024-03-05 00:00:00.0 ECG_WELLS@2024-03-05 00:00:00.0", runs());
        assertEquals("0 null", FrontController.run("action", ACTION, "screenId=/ECG/none", "daytime=2024-03-05T13:30:00"));
    }

    @Test
    public void aFailingCallAnswersStatusTwo() throws Exception {
        String bad = FrontController.run("action", ACTION, "screenId=/ECG/screen", "daytime=2024-02-30T00:00:00");
        assertTrue(bad, bad.startsWith("2 ") && bad.contains("FEBRUARY 30") && !bad.contains("\n"));
        String nullGroup = FrontController.run("action", ACTION, "screenId=/ECG/broken", "daytime=2024-03-06T00:00:00");
        assertTrue(nullGroup, nullGroup.startsWith("2 ") && nullGroup.contains("CHECK_GROUP"));
    }
}
