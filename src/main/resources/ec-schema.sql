-- The tables the project's own SQL names, with only the columns that SQL uses (Oracle types; the stand-in
-- database runs them in H2's Oracle mode). Run once by ConnectionFactory when the first connection opens.

-- ScreenDefaultValueHelper: system attributes dated by FROM_DATE
CREATE TABLE IF NOT EXISTS TV_SYSTEM_ATTRIBUTE (
    ATTRIBUTE_TYPE VARCHAR2(32),
    FROM_DATE DATE,
    ATTRIBUTE_VALUE NUMBER,
    ATTRIBUTE_TEXT VARCHAR2(240)
);

-- ScreenArgUtils.getWellAttributeText: the well's date range
CREATE TABLE IF NOT EXISTS WELL (
    OBJECT_ID VARCHAR2(32),
    START_DATE DATE,
    END_DATE DATE
);

-- ScreenArgUtils.getTestDeviceId: the operational parent of a well or well hookup
CREATE TABLE IF NOT EXISTS GROUPS (
    OBJECT_ID VARCHAR2(32),
    GROUP_TYPE VARCHAR2(32),
    PARENT_OBJECT_ID VARCHAR2(32),
    PARENT_OBJECT_TYPE VARCHAR2(32)
);

-- ScreenArgUtils.getTestDeviceId: the default test device of a facility or collection point
CREATE TABLE IF NOT EXISTS TEST_DEVICE (
    OBJECT_ID VARCHAR2(32)
);

CREATE TABLE IF NOT EXISTS TEST_DEVICE_VERSION (
    OBJECT_ID VARCHAR2(32),
    DAYTIME DATE,
    END_DATE DATE,
    DEFAULT_FCTY_TEST_DEVICE VARCHAR2(1),
    OP_FCTY_CLASS_1_ID VARCHAR2(32),
    CP_COL_POINT_ID VARCHAR2(32)
);

-- ScreenArgUtils.getECCodeText: code texts
CREATE TABLE IF NOT EXISTS PROSTY_CODES (
    CODE_TYPE VARCHAR2(32),
    CODE VARCHAR2(32),
    CODE_TEXT VARCHAR2(240)
);

-- ExecCheckGroupsAction: the check groups of a screen
CREATE TABLE IF NOT EXISTS CTRL_CHECK_GROUP (
    EC_USER_OBJECT VARCHAR2(240),
    CHECK_GROUP VARCHAR2(32)
);

-- HintsTipsBusinessAction: help texts of screen objects
CREATE TABLE IF NOT EXISTS CTRL_CLIENT_HELP (
    EC_CLIENT_OBJ VARCHAR2(240),
    HELP_TYPE VARCHAR2(32),
    HELP_STR VARCHAR2(4000),
    LAST_UPDATED_BY VARCHAR2(30)
);

-- TreeView: the items of a tree view window
CREATE TABLE IF NOT EXISTS CTRL_TV_PRESENTATION (
    WINDOW_ID VARCHAR2(240),
    COMPONENT_ID VARCHAR2(240),
    PARENT_COMPONENT_ID VARCHAR2(240),
    SORT_NO NUMBER,
    COMPONENT_LABEL VARCHAR2(240),
    COMPONENT_EXT_NAME VARCHAR2(240),
    COMPONENT_TYPE VARCHAR2(32),
    COMPONENT_ATTR VARCHAR2(2000)
);
