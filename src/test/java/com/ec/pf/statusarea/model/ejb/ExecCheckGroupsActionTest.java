/*
 * Checks ExecCheckGroupsAction, which records a run of each check group linked to a screen in
 * CTRL_CHECK_GROUP for the day of the given daytime. run starts the action through FrontController
 * with an empty event document and screenId and daytime parameters, and returns the first output
 * line, a status followed by text. runs lists the recorded CHECK_GROUP_RUN rows, and sessions
 * counts open database sessions so that a connection left open would show.
 */
package com.ec.pf.statusarea.model.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.FrontController;
import com.ec.eccore.controller.event.UserEventImpl;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.sql.TestRows;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecCheckGroupsActionTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    /** Runs the action from the host with the request parameters screenId and daytime; the first line it prints. */
    private static String run(String screenId, String daytime) throws Exception {
        // The event file lives in the class rule's temporary folder, which is removed after the
        // class.
        File event = dir.newFile();
        Files.write(event.toPath(), "<data/>".getBytes("UTF-8"));
        // Only the first output line is returned, as split at the newlines.
        return FrontController.run("action", ExecCheckGroupsAction.class.getName(), event.getPath(), "screenId=" + screenId,
                "daytime=" + daytime).split("\n")[0];
    }

    @BeforeClass
    public static void rows() throws Exception {
        // Two groups belong to /ECG/screen; no group belongs to /ECG/none.
        TestRows.exec("INSERT INTO CTRL_CHECK_GROUP VALUES ('/ECG/screen', 'ECG_WELLS')",
                "INSERT INTO CTRL_CHECK_GROUP VALUES ('/ECG/screen', 'ECG_TESTS')");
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
        // 13:30 is cut to midnight of the same day, and both groups get a run. The action answers
        // status 0 with a null text.
        assertEquals("0 null", run("/ECG/screen", "2024-03-05T13:30:00"));
        assertEquals("ECG_TESTS@2024-03-05 00:00:00.0 ECG_WELLS@2024-03-05 00:00:00.0", runs());
        // A screen without groups still answers status 0.
        assertEquals("0 null", run("/ECG/none", "2024-03-05T13:30:00"));
    }

    private static int sessions() throws Exception {
        try (Connection conn = ConnectionFactory.getConnection();
                ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void releasesTheConnectionItOpensInPlaceOfAClosedOne() throws Exception {
        // Closed before it is handed over, so the action must open a connection of its own; the
        // unchanged session count shows that connection is closed again.
        Connection closed = ConnectionFactory.getConnection();
        closed.close();
        int before = sessions();
        ExecCheckGroupsAction action = new ExecCheckGroupsAction();
        action.init(new UserEventImpl(DocumentHelper.parseText("<data/>"),
                Map.of("screenId", "/ECG/none", "daytime", "2024-03-05T13:30:00"), "/ECG/none"));
        action.execute(closed);
        assertEquals(before, sessions());
    }

    @Test
    public void aFailingCallAnswersStatusTwo() throws Exception {
        // February 30 is not a date, so the call fails with status 2 and a message naming the
        // date.
        String bad = run("/ECG/screen", "2024-02-30T00:00:00");
        assertTrue(bad, bad.startsWith("2 ") && bad.contains("FEBRUARY 30"));
    }
}
