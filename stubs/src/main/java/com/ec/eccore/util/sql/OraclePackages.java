package com.ec.eccore.util.sql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the framework's PL/SQL packages in the Oracle database: the functions the project's SQL calls, as
 * static methods that db/stub-packages.sql makes H2 aliases of (package = schema). Each answers from the rows of
 * its tables through the caller's own connection. Dates are the database's local times.
 */
public class OraclePackages {

    /** ec_prosty_codes.alt_code: the alternative code of a code of a code type. */
    public static String altCode(Connection conn, String code, String codeType) throws SQLException {
        return (String) first(conn, "SELECT ALT_CODE FROM PROSTY_CODES WHERE CODE = ? AND CODE_TYPE = ?", code, codeType);
    }

    /** EcDp_ProductionDay.findSubDailyFreq: the object's sub-daily frequency code in force at daytime. */
    public static String findSubDailyFreq(Connection conn, String className, String objectId, LocalDateTime daytime)
            throws SQLException {
        return (String) first(conn, "SELECT FREQ_CODE FROM SUB_DAILY_FREQ WHERE CLASS_NAME = ? AND OBJECT_ID = ?"
                + " AND DAYTIME <= ? ORDER BY DAYTIME DESC FETCH FIRST 1 ROWS ONLY", className, objectId, daytime);
    }

    /** ec_well_version.test_device_id; compare is '<=' as the callers pass it: the version in force at daytime. */
    public static String wellTestDeviceId(Connection conn, String objectId, LocalDateTime daytime, String compare)
            throws SQLException {
        return (String) inForce(conn, "WELL_VERSION", "TEST_DEVICE_ID", objectId, daytime);
    }

    /** ec_well_version.choke_uom, as wellTestDeviceId. */
    public static String wellChokeUom(Connection conn, String objectId, LocalDateTime daytime, String compare)
            throws SQLException {
        return (String) inForce(conn, "WELL_VERSION", "CHOKE_UOM", objectId, daytime);
    }

    /** ECDP_PERFORMANCE_TEST.getTestDeviceIDFromResult: the test device of a test result. */
    public static String getTestDeviceIdFromResult(Connection conn, String resultNo) throws SQLException {
        return (String) first(conn, "SELECT TEST_DEVICE_ID FROM TEST_RESULT WHERE RESULT_NO = ?", resultNo);
    }

    /** ECDP_PERFORMANCE_TEST.getResultDataClassName: the result data class of the test device at daytime. */
    public static String getResultDataClassName(Connection conn, String objectId, LocalDateTime daytime)
            throws SQLException {
        return (String) inForce(conn, "TEST_DEVICE_VERSION", "RESULT_CLASS_NAME", objectId, daytime);
    }

    /** ECDP_PERFORMANCE_TEST.getSingleDataClassName: the single result data class of the test device at daytime. */
    public static String getSingleDataClassName(Connection conn, String objectId, LocalDateTime daytime)
            throws SQLException {
        return (String) inForce(conn, "TEST_DEVICE_VERSION", "SINGLE_CLASS_NAME", objectId, daytime);
    }

    /** ECDP_PERFORMANCE_TEST.getSampleDataClassName: the sample data class of the test device at daytime. */
    public static String getSampleDataClassName(Connection conn, String objectId, LocalDateTime daytime)
            throws SQLException {
        return (String) inForce(conn, "TEST_DEVICE_VERSION", "SAMPLE_CLASS_NAME", objectId, daytime);
    }

    /** ecdp_objects.GetObjName: the object's name in force at daytime. */
    public static String getObjName(Connection conn, String objectId, LocalDateTime daytime) throws SQLException {
        return (String) inForce(conn, "OBJECTS_VERSION", "NAME", objectId, daytime);
    }

    /** ecdp_objects.GetObjStartDate: the daytime of the object's first version. */
    public static LocalDateTime getObjStartDate(Connection conn, String objectId) throws SQLException {
        Timestamp start = (Timestamp) first(conn, "SELECT MIN(DAYTIME) FROM OBJECTS_VERSION WHERE OBJECT_ID = ?", objectId);
        return start == null ? null : start.toLocalDateTime();
    }

    /**
     * EcDp_System_Key.assignNextNumber(table_name, OUT number): the table's next number, kept in SYSTEM_KEY. H2 reads
     * a call's OUT values from the columns of the row returned, so the row holds the two parameters. H2 first calls
     * the function for its column list only (on a "jdbc:columnlist:connection"), which must assign nothing.
     */
    public static ResultSet assignNextNumber(Connection conn, String tableName, Integer number) throws SQLException {
        SimpleResultSet row = new SimpleResultSet();
        row.addColumn("TABLE_NAME", Types.VARCHAR, 32, 0);
        row.addColumn("NEXT_NUMBER", Types.INTEGER, 10, 0);
        if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
            return row;
        }
        if (update(conn, "UPDATE SYSTEM_KEY SET LAST_NUMBER = LAST_NUMBER + 1 WHERE TABLE_NAME = ?", tableName) == 0) {
            update(conn, "INSERT INTO SYSTEM_KEY (TABLE_NAME, LAST_NUMBER) VALUES (?, 1)", tableName);
        }
        Number next = (Number) first(conn, "SELECT LAST_NUMBER FROM SYSTEM_KEY WHERE TABLE_NAME = ?", tableName);
        row.addRow(tableName, next.intValue());
        return row;
    }

    /** ecdp_unit.getunitfromlogical: the database unit of a measurement type. */
    public static String getUnitFromLogical(Connection conn, String measurementType) throws SQLException {
        return (String) first(conn, "SELECT DB_UNIT FROM MEASUREMENT_UNIT WHERE MEASUREMENT_TYPE = ?", measurementType);
    }

    /** ecdp_unit.getviewunitfromlogical: the unit a measurement type is shown in. */
    public static String getViewUnitFromLogical(Connection conn, String measurementType) throws SQLException {
        return (String) first(conn, "SELECT VIEW_UNIT FROM MEASUREMENT_UNIT WHERE MEASUREMENT_TYPE = ?", measurementType);
    }

    /** ecdp_unit.GetUnitLabel: the label of a unit, null when it has none. */
    public static String getUnitLabel(Connection conn, String unit) throws SQLException {
        return (String) first(conn, "SELECT LABEL FROM UNIT_LABEL WHERE UNIT = ?", unit);
    }

    /**
     * ecdp_unit.convertValue: value * MULT_FACTOR + ADD_OFFSET of the EC_UNIT_CONVERSION row from one unit to the
     * other; a value in its own unit stays as it is; an error when no row converts between the two units.
     */
    public static BigDecimal convertValue(Connection conn, BigDecimal value, String fromUnit, String toUnit)
            throws SQLException {
        if (value == null || fromUnit.equals(toUnit)) {
            return value;
        }
        try (PreparedStatement pst = conn.prepareStatement(
                "SELECT MULT_FACTOR, ADD_OFFSET FROM EC_UNIT_CONVERSION WHERE FROM_UNIT = ? AND TO_UNIT = ?")) {
            pst.setString(1, fromUnit);
            pst.setString(2, toUnit);
            try (ResultSet rs = pst.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No unit conversion from " + fromUnit + " to " + toUnit);
                }
                BigDecimal result = value.multiply(rs.getBigDecimal(1)).add(rs.getBigDecimal(2)).stripTrailingZeros();
                return result.scale() < 0 ? result.setScale(0) : result;
            }
        }
    }

    /** ec_class_attr_presentation.uom_code: the unit of measure an attribute of a class is shown in. */
    public static String uomCode(Connection conn, String className, String attributeName) throws SQLException {
        return (String) first(conn, "SELECT UOM_CODE FROM CLASS_ATTR_PRESENTATION WHERE CLASS_NAME = ? AND ATTRIBUTE_NAME = ?",
                className, attributeName);
    }

    /** ecdp_language.translate: the text in the language, or the text itself when it has no translation. */
    public static String translate(Connection conn, String text, String language) throws SQLException {
        String translated = (String) first(conn,
                "SELECT TRANSLATED_TEXT FROM EC_TRANSLATION WHERE SOURCE_TEXT = ? AND LANGUAGE_CODE = ?", text, language);
        return translated == null ? text : translated;
    }

    /**
     * pck_gen_check.run_day_check: runs the check group's checks for the day, which here records the run in
     * CHECK_GROUP_RUN. The two arguments the callers leave null are not read.
     */
    public static void runDayCheck(Connection conn, LocalDateTime day, String second, String third, String checkGroup)
            throws SQLException {
        update(conn, "INSERT INTO CHECK_GROUP_RUN (DAYTIME, CHECK_GROUP) VALUES (?, ?)", day, checkGroup);
    }

    /**
     * ecdp_date_time.local2utc: a local time of the zone ec.timezone (default the JVM's) in UTC. In the hour that
     * repeats when summer time ends, flag 'Y' takes the summer-time offset, any other the winter-time one. No
     * time gives null, as in Oracle.
     */
    public static LocalDateTime local2utc(LocalDateTime daytime, String summerTime) {
        if (daytime == null) {
            return null;
        }
        ZoneId zone = ZoneId.of(System.getProperty("ec.timezone", ZoneId.systemDefault().getId()));
        ZonedDateTime local = ZonedDateTime.of(daytime, zone);
        local = "Y".equals(summerTime) ? local.withEarlierOffsetAtOverlap() : local.withLaterOffsetAtOverlap();
        return local.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    /** TO_NUMBER(text): Oracle's built-in, which H2 lacks. */
    public static BigDecimal toNumber(String text) {
        return text == null ? null : new BigDecimal(text.trim());
    }

    /** The column of the object's version in force at daytime: the latest DAYTIME not after it. */
    private static Object inForce(Connection conn, String table, String column, String objectId, LocalDateTime daytime)
            throws SQLException {
        return first(conn, "SELECT " + column + " FROM " + table + " WHERE OBJECT_ID = ? AND DAYTIME <= ?"
                + " ORDER BY DAYTIME DESC FETCH FIRST 1 ROWS ONLY", objectId, daytime);
    }

    private static Object first(Connection conn, String sql, Object... args) throws SQLException {
        try (PreparedStatement pst = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                pst.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = pst.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    private static int update(Connection conn, String sql, Object... args) throws SQLException {
        try (PreparedStatement pst = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                pst.setObject(i + 1, args[i]);
            }
            return pst.executeUpdate();
        }
    }
}
