package com.ec.eccore.util.sql;

import java.sql.Connection;
import java.sql.Statement;

/** Runs SQL statements on the stand-in database for tests. */
public class TestRows {

    public static void exec(String... sql) throws Exception {
        try (Connection conn = ConnectionFactory.getConnection(); Statement stmt = conn.createStatement()) {
            for (String s : sql) {
                stmt.execute(s);
            }
        }
    }
}
