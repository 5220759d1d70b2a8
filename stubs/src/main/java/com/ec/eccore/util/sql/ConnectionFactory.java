package com.ec.eccore.util.sql;

import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the framework's ConnectionFactory and its Oracle data source: an in-process H2 database in Oracle
 * mode at ec.db.url. The first connection in a JVM creates the tables and packages that are missing, then runs the
 * ec.db.data script when it is set.
 */
public class ConnectionFactory {
    /** The project's tables first, then the stand-in packages and the stand-ins' own tables. */
    private static final String[] SCRIPTS = {"ec-schema.sql", "db/stub-packages.sql", "db/stub-users.sql", "db/stub-dao.sql"};
    private static boolean created;

    public static synchronized Connection getConnection() throws javax.naming.NamingException {
        try {
            Connection conn = DriverManager.getConnection(
                    System.getProperty("ec.db.url", "jdbc:h2:mem:ec;MODE=Oracle;DB_CLOSE_DELAY=-1"));
            if (!created) {
                created = true;
                try (Statement stmt = conn.createStatement()) {
                    for (String script : SCRIPTS) {
                        stmt.execute("RUNSCRIPT FROM 'classpath:/" + script + "'");
                    }
                    if (System.getProperty("ec.db.data") != null) {
                        stmt.execute("RUNSCRIPT FROM '" + System.getProperty("ec.db.data").replace("'", "''") + "'");
                    }
                }
            }
            return conn;
        } catch (SQLException e) {
            javax.naming.NamingException ne = new javax.naming.NamingException("No database connection: " + e.getMessage());
            ne.setRootCause(e);
            throw ne;
        }
    }

    public static Connection getConnection(Principal principal) {
        try {
            return getConnection();
        } catch (javax.naming.NamingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void cleanUp(Connection conn) {
        cleanUp(conn, null, null);
    }

    public static void cleanUp(Statement stmt, ResultSet rs) {
        cleanUp(null, stmt, rs);
    }

    public static void cleanUp(Connection conn, Statement stmt, ResultSet rs) {
        for (AutoCloseable c : new AutoCloseable[] {rs, stmt, conn}) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                // nothing left to release
            }
        }
    }
}
