-- Stand-in for the framework's PL/SQL packages in the Oracle database: each package is an H2 schema, each function
-- an alias to a static method of com.ec.eccore.util.sql.OraclePackages that computes its answer from the rows below.
-- Only the tables those functions read, with only the columns they need. Run after ec-schema.sql.

-- ec_prosty_codes.alt_code(code, code_type): the code's alternative code
ALTER TABLE PROSTY_CODES ADD COLUMN IF NOT EXISTS ALT_CODE VARCHAR2(240);
CREATE SCHEMA IF NOT EXISTS EC_PROSTY_CODES;
CREATE ALIAS IF NOT EXISTS EC_PROSTY_CODES.ALT_CODE FOR "com.ec.eccore.util.sql.OraclePackages.altCode";

-- EcDp_ProductionDay.findSubDailyFreq(class_name, object_id, daytime): the object's sub-daily frequency code
-- (a METER_FREQ code) in force at daytime
CREATE TABLE IF NOT EXISTS SUB_DAILY_FREQ (
    CLASS_NAME VARCHAR2(32),
    OBJECT_ID VARCHAR2(32),
    DAYTIME DATE,
    FREQ_CODE VARCHAR2(32)
);
CREATE SCHEMA IF NOT EXISTS ECDP_PRODUCTIONDAY;
CREATE ALIAS IF NOT EXISTS ECDP_PRODUCTIONDAY.FINDSUBDAILYFREQ FOR "com.ec.eccore.util.sql.OraclePackages.findSubDailyFreq";

-- ec_well_version.<column>(object_id, daytime, '<='): the column of the well's version in force at daytime
-- (the latest DAYTIME not after it); the two columns the code names
CREATE TABLE IF NOT EXISTS WELL_VERSION (
    OBJECT_ID VARCHAR2(32),
    DAYTIME DATE,
    TEST_DEVICE_ID VARCHAR2(32),
    CHOKE_UOM VARCHAR2(32)
);
CREATE SCHEMA IF NOT EXISTS EC_WELL_VERSION;
CREATE ALIAS IF NOT EXISTS EC_WELL_VERSION.TEST_DEVICE_ID FOR "com.ec.eccore.util.sql.OraclePackages.wellTestDeviceId";
CREATE ALIAS IF NOT EXISTS EC_WELL_VERSION.CHOKE_UOM FOR "com.ec.eccore.util.sql.OraclePackages.wellChokeUom";

-- ECDP_PERFORMANCE_TEST: the test device of a test result; the data class names of a test device's version in force
CREATE TABLE IF NOT EXISTS TEST_RESULT (
    RESULT_NO VARCHAR2(32),
    TEST_DEVICE_ID VARCHAR2(32)
);
ALTER TABLE TEST_DEVICE_VERSION ADD COLUMN IF NOT EXISTS RESULT_CLASS_NAME VARCHAR2(32);
ALTER TABLE TEST_DEVICE_VERSION ADD COLUMN IF NOT EXISTS SINGLE_CLASS_NAME VARCHAR2(32);
ALTER TABLE TEST_DEVICE_VERSION ADD COLUMN IF NOT EXISTS SAMPLE_CLASS_NAME VARCHAR2(32);
CREATE SCHEMA IF NOT EXISTS ECDP_PERFORMANCE_TEST;
CREATE ALIAS IF NOT EXISTS ECDP_PERFORMANCE_TEST.GETTESTDEVICEIDFROMRESULT FOR "com.ec.eccore.util.sql.OraclePackages.getTestDeviceIdFromResult";
CREATE ALIAS IF NOT EXISTS ECDP_PERFORMANCE_TEST.GETRESULTDATACLASSNAME FOR "com.ec.eccore.util.sql.OraclePackages.getResultDataClassName";
CREATE ALIAS IF NOT EXISTS ECDP_PERFORMANCE_TEST.GETSINGLEDATACLASSNAME FOR "com.ec.eccore.util.sql.OraclePackages.getSingleDataClassName";
CREATE ALIAS IF NOT EXISTS ECDP_PERFORMANCE_TEST.GETSAMPLEDATACLASSNAME FOR "com.ec.eccore.util.sql.OraclePackages.getSampleDataClassName";

-- ecdp_objects.GetObjName(object_id, daytime), GetObjStartDate(object_id): an object's name in force at daytime and
-- the DAYTIME of its first version
CREATE TABLE IF NOT EXISTS OBJECTS_VERSION (
    OBJECT_ID VARCHAR2(32),
    DAYTIME DATE,
    NAME VARCHAR2(240)
);
CREATE SCHEMA IF NOT EXISTS ECDP_OBJECTS;
CREATE ALIAS IF NOT EXISTS ECDP_OBJECTS.GETOBJNAME FOR "com.ec.eccore.util.sql.OraclePackages.getObjName";
CREATE ALIAS IF NOT EXISTS ECDP_OBJECTS.GETOBJSTARTDATE FOR "com.ec.eccore.util.sql.OraclePackages.getObjStartDate";

-- EcDp_System_Key.assignNextNumber(table_name, OUT number): the next number of the table, kept here. H2 reads a
-- call's OUT values from the columns of the row the function returns (column 2 is the number).
CREATE TABLE IF NOT EXISTS SYSTEM_KEY (
    TABLE_NAME VARCHAR2(32) PRIMARY KEY,
    LAST_NUMBER NUMBER NOT NULL
);
CREATE SCHEMA IF NOT EXISTS ECDP_SYSTEM_KEY;
CREATE ALIAS IF NOT EXISTS ECDP_SYSTEM_KEY.ASSIGNNEXTNUMBER FOR "com.ec.eccore.util.sql.OraclePackages.assignNextNumber";

-- ecdp_unit: the database and view units of a measurement type, a unit's label, and value conversion by
-- to-value = from-value * MULT_FACTOR + ADD_OFFSET (EC_UNIT_CONVERSION is also read by XMLFormatHelper.postProcess)
CREATE TABLE IF NOT EXISTS MEASUREMENT_UNIT (
    MEASUREMENT_TYPE VARCHAR2(32),
    DB_UNIT VARCHAR2(32),
    VIEW_UNIT VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS UNIT_LABEL (
    UNIT VARCHAR2(32),
    LABEL VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS EC_UNIT_CONVERSION (
    FROM_UNIT VARCHAR2(32),
    TO_UNIT VARCHAR2(32),
    MULT_FACTOR NUMBER,
    ADD_OFFSET NUMBER
);
CREATE SCHEMA IF NOT EXISTS ECDP_UNIT;
CREATE ALIAS IF NOT EXISTS ECDP_UNIT.GETUNITFROMLOGICAL FOR "com.ec.eccore.util.sql.OraclePackages.getUnitFromLogical";
CREATE ALIAS IF NOT EXISTS ECDP_UNIT.GETVIEWUNITFROMLOGICAL FOR "com.ec.eccore.util.sql.OraclePackages.getViewUnitFromLogical";
CREATE ALIAS IF NOT EXISTS ECDP_UNIT.GETUNITLABEL FOR "com.ec.eccore.util.sql.OraclePackages.getUnitLabel";
CREATE ALIAS IF NOT EXISTS ECDP_UNIT.CONVERTVALUE FOR "com.ec.eccore.util.sql.OraclePackages.convertValue";

-- ec_class_attr_presentation.uom_code(class_name, attribute_name): the attribute's unit of measure
CREATE TABLE IF NOT EXISTS CLASS_ATTR_PRESENTATION (
    CLASS_NAME VARCHAR2(32),
    ATTRIBUTE_NAME VARCHAR2(32),
    UOM_CODE VARCHAR2(32)
);
CREATE SCHEMA IF NOT EXISTS EC_CLASS_ATTR_PRESENTATION;
CREATE ALIAS IF NOT EXISTS EC_CLASS_ATTR_PRESENTATION.UOM_CODE FOR "com.ec.eccore.util.sql.OraclePackages.uomCode";

-- ecdp_language.translate(text, language): the text in that language, else the text itself (TextResourceHelper
-- reads the same rows)
CREATE TABLE IF NOT EXISTS EC_TRANSLATION (
    LANGUAGE_CODE VARCHAR2(16),
    SOURCE_TEXT VARCHAR2(4000),
    TRANSLATED_TEXT VARCHAR2(4000)
);
CREATE SCHEMA IF NOT EXISTS ECDP_LANGUAGE;
-- TRANSLATE is also a built-in function of H2: the alias needs the override (unqualified TRANSLATE stays H2's own);
-- a file database opened again needs it in its URL too (;BUILTIN_ALIAS_OVERRIDE=TRUE), as the README says
SET BUILTIN_ALIAS_OVERRIDE TRUE;
CREATE ALIAS IF NOT EXISTS ECDP_LANGUAGE.TRANSLATE FOR "com.ec.eccore.util.sql.OraclePackages.translate";

-- pck_gen_check.run_day_check(day, null, null, check_group): runs the group's checks for the day, recorded here
CREATE TABLE IF NOT EXISTS CHECK_GROUP_RUN (
    DAYTIME DATE NOT NULL,
    CHECK_GROUP VARCHAR2(32) NOT NULL
);
CREATE SCHEMA IF NOT EXISTS PCK_GEN_CHECK;
CREATE ALIAS IF NOT EXISTS PCK_GEN_CHECK.RUN_DAY_CHECK FOR "com.ec.eccore.util.sql.OraclePackages.runDayCheck";

-- ecdp_date_time.local2utc(daytime, summer_time_flag): a local time (zone ec.timezone) in UTC.
-- EcDp_Date_Time.getCurrentSysdate: the SQL calls it without brackets, which H2 reads only as a schema constant,
-- so it is a constant, made anew each time these scripts run (the first connection of each run): the time of the
-- run's first connection, also in a file database (not a clock that moves during the run).
CREATE SCHEMA IF NOT EXISTS ECDP_DATE_TIME;
CREATE ALIAS IF NOT EXISTS ECDP_DATE_TIME.LOCAL2UTC FOR "com.ec.eccore.util.sql.OraclePackages.local2utc";
DROP CONSTANT IF EXISTS ECDP_DATE_TIME.GETCURRENTSYSDATE;
CREATE CONSTANT ECDP_DATE_TIME.GETCURRENTSYSDATE VALUE CURRENT_TIMESTAMP;

-- TO_NUMBER(text): Oracle's built-in, missing in H2
CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR "com.ec.eccore.util.sql.OraclePackages.toNumber";
