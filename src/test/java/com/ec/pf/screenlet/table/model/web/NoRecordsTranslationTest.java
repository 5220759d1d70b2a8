/*
 * Checks that both the table and the form transformer render their empty-result line in the
 * current user's language. It inserts a user whose country setting is NL and an NL translation
 * row. It then sets the ec.user system property to that user for the rendering and puts the
 * previous value back in a finally block, so later tests see the original user even if an
 * assertion fails.
 */
package com.ec.pf.screenlet.table.model.web;

import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.util.sql.TestRows;
import com.ec.pf.screenlet.form.model.web.FormTransformer;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class NoRecordsTranslationTest {

    /** The table's and the form's "no records found..." line in the user's language. */
    @Test
    public void noRecordsTextIsTranslated() throws Exception {
        // The rows link login testnorec to user id TESTNOREC, that id to country NL, and NL to the
        // translated text. The data below has a class but no object, so both transformers produce
        // their no-records line.
        TestRows.exec("INSERT INTO EC_USER VALUES ('testnorec', 'TESTNOREC', NULL)",
                "INSERT INTO EC_CUSTOMISE_USER_VALUE VALUES ('/com/ec/eccore/locale/country', 'TESTNOREC', 'NL')",
                "INSERT INTO EC_TRANSLATION VALUES ('NL', 'no records found...', 'geen records gevonden...')");
        Map<String, String> args = new HashMap<String, String>();
        ViewEventImpl event = new ViewEventImpl("v", null, args);
        Document data = DocumentHelper.parseText("<data><class name=\"TESTNOREC\"><property name=\"RATE\" viewlabel=\"Rate\"/></class></data>");
        // Read before the override so that restoreUser in the finally block can reinstate it.
        String user = System.getProperty("ec.user");
        System.setProperty("ec.user", "testnorec");
        try {
            String table = new TableTransformer().transformToString(data, args, event);
            assertTrue(table, table.contains("<a name=\"no_records\"><tr><td style=\"width:4px;border:none;\" nowrap></td>"
                    + "<td nowrap style=\"border:none;\"><br>geen records gevonden...</td></tr></a>"));
            String form = new FormTransformer().transformToString(data, args, event);
            assertTrue(form, form.contains("<td nowrap><br>geen records gevonden...</td>"));
        } finally {
            TestRows.restoreUser(user);
        }
    }
}
