-- Stand-in for the framework's class metadata (read by DaoMetaClassEJB and the DAO): one row per class attribute.
-- IS_KEY 'Y' marks a key attribute; SORT_ORDER orders the attributes; DATA_UNIT/VIEW_UNIT name the units of numbers.
CREATE TABLE IF NOT EXISTS DAO_CLASS_ATTRIBUTE (
    CLASS_NAME     VARCHAR2(32) NOT NULL,
    ATTRIBUTE_NAME VARCHAR2(32) NOT NULL,
    DATA_TYPE      VARCHAR2(16),
    IS_KEY         VARCHAR2(1),
    SORT_ORDER     NUMBER,
    VIEW_LABEL     VARCHAR2(64),
    DATA_UNIT      VARCHAR2(32),
    VIEW_UNIT      VARCHAR2(32),
    PRIMARY KEY (CLASS_NAME, ATTRIBUTE_NAME)
);
