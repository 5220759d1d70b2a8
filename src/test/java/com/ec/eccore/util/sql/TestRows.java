package com.ec.eccore.util.sql;

import java.sql.Connection;
import java.sql.Statement;

/** Runs SQL statements on the stand-in database for tests, and puts back the signed-in user a test changed. */
public class TestRows {

    public static void exec(String... sql) throws Exception {
        try (Connection conn = ConnectionFactory.getConnection(); Statement stmt = conn.createStatement()) {
            for (String s : sql) {
                stmt.execute(s);
            }
        }
    }

    public static void restoreUser(String saved) {
        if (saved == null) {
            System.clearProperty("ec.user");
        } else {
            System.setProperty("ec.user", saved);
        }
    }
}
