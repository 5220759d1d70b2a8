/*
 * Checks that TvSeverityIconsModel, run through FrontController's model mode, writes one script
 * line per query row with its args bound in order, and that TvSeverityIconsBean binds each
 * caller's own date when many threads call it at once. The class rule gives every run fresh
 * temporary files for the query and the screen config. The class setup inserts the WELL_VERSION
 * rows once, and both tests read them.
 */
package com.ec.pf.statusarea.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.FrontController;
import com.ec.eccore.util.sql.TestRows;
import com.ec.eccore.view.web.ViewEventException;
import com.ec.pf.statusarea.model.ejb.TvSeverityIconsBean;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TvSeverityIconsModelTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void rows() throws Exception {
        // TSI_W1 has two versions, and only the January one has DAYTIME on or before the request's
        // 2024-01-15 daytime, so the February AMBER row drops out and W1 shows GREEN.
        TestRows.exec("INSERT INTO WELL_VERSION VALUES ('TSI_W2', DATE '2024-01-01', NULL, 'RED')",
                "INSERT INTO WELL_VERSION VALUES ('TSI_W1', DATE '2024-01-01', NULL, 'GREEN')",
                "INSERT INTO WELL_VERSION VALUES ('TSI_W1', DATE '2024-02-01', NULL, 'AMBER')");
    }

    /** Runs the model from the host with the query and the args (XML) given, the request parameter daytime set. */
    private static String run(String sql, String args) throws Exception {
        File query = dir.newFile();
        // The SQL goes into the XML as raw text, which is why callers write &lt; for a less-than
        // sign.
        Files.write(query.toPath(), ("<query><sql>" + sql + "</sql></query>").getBytes("UTF-8"));
        File config = dir.newFile();
        // SQLXML names the query file by its URI, and the args inside it become the bind values in
        // document order; the arg named other sits ahead of it in the screen.
        Files.write(config.toPath(), ("<screen><arg name='other' value='x'/><arg name='SQLXML' value='" + query.toURI()
                + "'>" + args + "</arg></screen>").getBytes("UTF-8"));
        // This resolves to files [model class, config path] and to the request parameter daytime,
        // which an arg with parameter='daytime' picks up.
        return FrontController.run("model", TvSeverityIconsModel.class.getName(), config.getPath(), "daytime=2024-01-15T10:00:00");
    }

    @Test
    public void oneScriptLinePerRowWithTheArgsBoundInOrder() throws Exception {
        // day binds 2024-01-15T10:00:00 and like binds TSI%, so W1 (GREEN) and W2 (RED) qualify in
        // OBJECT_ID order, and each row's single column becomes one line ending in \n.
        assertEquals("<script language='JavaScript'>icon('TSI_W1','GREEN');\nicon('TSI_W2','RED');\n</script>",
                run("SELECT 'icon(''' || OBJECT_ID || ''',''' || CHOKE_UOM || ''');' FROM WELL_VERSION"
                        + " WHERE DAYTIME &lt;= ? AND OBJECT_ID LIKE ? ORDER BY OBJECT_ID",
                        "<arg name='day' parameter='daytime'/><arg name='like' value='TSI%'/>"));
        // no rows: the empty script
        assertEquals("<script language='JavaScript'></script>",
                run("SELECT OBJECT_ID FROM WELL_VERSION WHERE OBJECT_ID = ?", "<arg name='id' value='TSI_NONE'/>"));
        // An unknown column makes the query fail, and the model must surface that as a
        // ViewEventException rather than an empty script.
        try {
            run("SELECT NO_SUCH FROM WELL_VERSION", "");
            fail();
        } catch (ViewEventException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not execute query successfully"));
        }
    }

    @Test
    public void beansBindTheirDatesRightWhenCalledAtOnce() throws Exception {
        // 4 threads share 400 calls, so many calls to separate beans overlap in time.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<String>> days = new ArrayList<Future<String>>();
            for (int i = 0; i < 400; i++) {
                // i % 20 gives days 10 to 29, so calls that overlap bind different dates; i = 25,
                // for example, gives 2024-01-15.
                String day = "2024-01-" + (10 + i % 20);
                // CAST(? AS VARCHAR) echoes the bound value, and the expected text is the day
                // without the T00:00:00 passed in, so getJs converts the argument before binding
                // it.
                days.add(pool.submit(() -> new TvSeverityIconsBean().getJs("SELECT CAST(? AS VARCHAR) FROM DUAL",
                        List.of(day + "T00:00:00"))));
            }
            for (int i = 0; i < days.size(); i++) {
                // Results are checked in submit order, so a date bound to the wrong call shows up
                // as a mismatch at that index.
                assertEquals("<script language='JavaScript'>2024-01-" + (10 + i % 20) + "\n</script>", days.get(i).get());
            }
        } finally {
            // Shutting down in finally stops the pool threads even when an assertion fails.
            pool.shutdown();
        }
    }
}
