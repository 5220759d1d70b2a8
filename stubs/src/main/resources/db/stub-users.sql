-- Stand-in for the framework's user, role, object access and customisation tables, with only the columns the
-- stand-ins read: ECSessionContext, UserBean, ObjectAccessInfo and CustomiseView. Run once by ConnectionFactory.

-- the users: the user id of each principal name and the day the password expires
CREATE TABLE IF NOT EXISTS EC_USER (
    PRINCIPAL_NAME VARCHAR2(240),
    USER_ID VARCHAR2(30),
    PASSWORD_EXPIRES DATE
);

-- the roles of each user
CREATE TABLE IF NOT EXISTS EC_USER_ROLE (
    USER_ID VARCHAR2(30),
    ROLE_ID VARCHAR2(30)
);

-- the access level of a role on an object url
CREATE TABLE IF NOT EXISTS EC_ROLE_ACCESS (
    ROLE_ID VARCHAR2(30),
    OBJECT_URL VARCHAR2(2000),
    ACCESS_LEVEL NUMBER
);

-- customise properties: system values in force from FROM_DATE on
CREATE TABLE IF NOT EXISTS EC_CUSTOMISE_VALUE (
    PROPERTY_PATH VARCHAR2(2000),
    FROM_DATE DATE NOT NULL,
    PROPERTY_VALUE VARCHAR2(4000)
);

-- customise properties: a user's own value, over the system one
CREATE TABLE IF NOT EXISTS EC_CUSTOMISE_USER_VALUE (
    PROPERTY_PATH VARCHAR2(2000),
    USER_ID VARCHAR2(30),
    PROPERTY_VALUE VARCHAR2(4000)
);
