package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseProperty;
import com.ec.eccore.util.customise.model.ejb.CustomiseView;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Static helpers that read single values from the database for screen arguments, plus string
 * helpers. Each database helper opens its own connection and always releases it in a finally
 * block.
 */
public class ScreenArgUtils {

   private static final Logger log = Logger.getLogger(ScreenArgUtils.class);

    //
    // Description: Method to make equivalent of Oracle's DECODE function on
    // two-column data.
    // Arguments  : value           : String to search for in first column of
    //                                cases string.
    //              cases           : The string with the cases.
    //              defaultValue    : If value is not found as first value in
    //                                a pair of elements in the cases string,
    //                                then defaultValue will be returned.
    //              value_delimiter : String or character that delimits
    //                                (separates) the first and second
    //                                elements of a pair in cases.
    //              case_delimiter  : String or character that delimits
    //                                (separates) the pairs in cases.
    // Returns    : Second element in pair if value is found, otherwise the
    //              default value.
    //
    // Note: The function assumes all spaces in arguments are to be significant.
    //
    public static String decodeCases(String value,                   String cases,           String defaultValue,
                                    String value_delimiter,         String case_delimiter) {
        log.debug("decodeCases starting, value='"+value+"', cases='"+cases+"', vdel='"+
                  value_delimiter+"', cdel='"+case_delimiter+"'");

        // A null or empty value never searches and always returns defaultValue.
        if ( (value == null) || (value.length() == 0) ) {
            log.debug("Invalid value, returning default ('"+defaultValue+"')");
            return defaultValue;
        }

        // Find the correct case:
        cases = case_delimiter + cases + case_delimiter;
        // The search starts with the case delimiter and ends with the value delimiter, so a key
        // only matches as a whole key at the start of a pair. With "AB=1;B=2", value "B" matches
        // ";B=" and gives "2", not the "B" inside "AB".
        String search = case_delimiter+value+value_delimiter;
        int i = cases.indexOf(search);
        if(i<0) {
            log.debug("Couldn't find value in cases, returning default ('"+defaultValue+"')");
            return defaultValue;
        }

        // Find the extent of the value in cases:
        i += search.length();
        // The trailing case delimiter added above means a closing delimiter always follows the
        // found value. Example: value "B" in "A=1;B=2" becomes ";A=1;B=2;"; ";B=" is found at 4, i
        // moves to 7, end is 8, and "2" is returned.
        int end = cases.indexOf(case_delimiter, i);

        // extract the return value:
        String retVal = cases.substring(i, end);
        log.debug("Found case value to be '"+retVal+"'");
        return retVal;
    }

    public static String decodeCases(String value, String cases, String defaultValue) {
        return decodeCases(value, cases, defaultValue, "=", ";");
    }

    // Description: Method to get an attribute from the well_version table in the
    //              database.
    //
    // Arguments  : objectId  : The object_id of the well
    //              daytime   : The daytime to read the attribute at. If empty, the
    //                          current date/time is used, limited to the start/end
    //                          date range of the well.
    //              AttributeType: The attribute type to read
    //
    // Returns    : The value of attribute 'AttributeType' for objectId at the selected daytime.
    //
    public static String getWellAttributeText(String objectId, String daytime, String attributeType) throws SQLException, NamingException{
        // daytime may be empty. In that case it is derived below from the well's date range.
        log.debug("In getWellAttributeText, objectId='"+objectId+"', attrType="+attributeType);
        // Handle well db connection:
        Connection conn = null;
        String retVal = null;
        try {
            conn = ConnectionFactory.getConnection();
            // If no well row is found, daytime stays null or empty and is passed to TO_DATE
            // unchanged.
            if(daytime==null || daytime.length()==0) {
                log.debug("daytime is NULL, trying to figure out a daytime to use...");
                // An unset start or end date falls back to the current system date. One second
                // (1/(3600*24) of a day) is subtracted from the end date so the chosen time lies
                // before it. With a null end_date the result is the current time minus one second.
                String sql = "SELECT nvl(start_date,EcDp_Date_Time.getCurrentSysdate) as start_date,"+
                             "nvl(end_date,EcDp_Date_Time.getCurrentSysdate)-1/(3600*24) as end_date,"+
                             "EcDp_Date_Time.getCurrentSysdate as cur_date from well where object_id=?";
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setString(1, objectId);
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            // Use the current date/time; if it's outside the start/end date range of the well,
                            // use the end date (minus one second) or the start date instead:
                            Date tmp = rs.getTimestamp("cur_date");
                            // The current time is clamped into the well's range. It is replaced by
                            // the adjusted end date if later, or by the start date if earlier.
                            if (tmp.after(rs.getTimestamp("end_date"))) {
                                tmp = rs.getTimestamp("end_date");
                            } else if (tmp.before(rs.getTimestamp("start_date"))) {
                                tmp = rs.getTimestamp("start_date");
                            }
                            daytime = DateHelper.toIsoDate(tmp);
                        }
                    }
                }
            }
            log.debug("Using daytime: "+daytime);
            // attributeType is part of the function name, so only plain identifiers are accepted
            if (attributeType == null || !attributeType.matches("\\w+")) {
                throw new SQLException("Invalid attribute type: " + attributeType);
            }
            // daytime must match the TO_DATE mask: year-month-day, a literal T, then 24-hour time
            // to the second.
            String sql = "SELECT ec_well_version."+attributeType+"(?,TO_DATE(?,'YYYY-MM-DD\"T\"HH24:MI:SS'),'<=') from dual" ;
            try (PreparedStatement pst = conn.prepareStatement(sql)) {
                pst.setString(1, objectId);
                pst.setString(2, daytime);
                log.debug("Running query "+sql+" insering ["+objectId+","+daytime+"]");
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        retVal = rs.getString(1);
                    }
                }
            }
        }finally{
            //clean up
            ConnectionFactory.cleanUp(conn);
        }
        log.debug("getWellAttributeText done, returning "+retVal);
        return retVal;
    }

    // Description: Method to get test_device_id for selected result.
    //
    // Arguments  : resultNo
    //
    // Returns    : The value of test_device_id for selected result.
    //
    public static String getTestDeviceId(String resultNo) throws SQLException, NamingException{
        String retVal = null;
        // An empty resultNo skips the query and returns null.
        if (resultNo == null || resultNo.length() ==0){
            log.debug("resultNo is empty, no query performed");
        }else{

        Connection conn = null;
        try {
            conn = ConnectionFactory.getConnection();
            // Prepared statement is used not to inject some bad code from args
            String sql = "select ECDP_PERFORMANCE_TEST.getTestDeviceIDFromResult(?) from dual" ;
            try (PreparedStatement pst = conn.prepareStatement(sql)) {
                pst.setString(1, resultNo);
                log.debug("Running query "+sql+" insering ["+resultNo+"]");
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        retVal = rs.getString(1);
                    }
                }
            }
        } finally {
            //clean up
            ConnectionFactory.cleanUp(conn);
        }


        }
        log.debug("getTestDeviceId done, returning "+retVal);
        return retVal;
    }

    // Description: Method to get the default test device of a well, facility or collection point
    //              at the given daytime. If a well has no test device, the operational parent
    //              of the well is tried instead.
    //
    // Arguments  : objectId - actualClassName - daytime
    //
    // Returns    : The test device object_id, or null if none is found.
    //
    public static String getTestDeviceId(String objectId, String actualClassName, String daytime) throws SQLException, NamingException{

        Connection conn = null;
        String sql = null;
        String retVal = null;
        try {
            conn = ConnectionFactory.getConnection();
            // This loop runs a second time only for a WELL whose own test device is null or empty.
            // The search then moves to the well's operational parent and retries under that
            // parent's class.
            do {
                if (objectId == null || objectId.length() == 0) {
                    log.debug("Object Id is empty, no query performed");
                    break;
                }
                //if actualClassName is "WELL_HOOKUP", it is possible that this well_hookup is well_hookup of operation sum group.
                //which means this well_hookup is the actual well_hookup of an fcty_class.
                //if fcty_class is different for this operation sum group in different date, we should get test_device by daytime and fcty_class.
                if ("WELL_HOOKUP".equalsIgnoreCase(actualClassName)) {
                    // A hookup is resolved to its operational parent, which is then queried as
                    // FCTY_CLASS_1. If no group row exists, objectId keeps the hookup id.
                    actualClassName = "FCTY_CLASS_1";
                    sql = "select parent_object_id "
                            + "from groups where object_id = ? and lower(group_type) = 'operational' ";

                    try (PreparedStatement pst = conn.prepareStatement(sql)) {
                        pst.setString(1, objectId);
                        try (ResultSet rs = pst.executeQuery()) {
                            if (rs.next()) {
                                objectId = rs.getString(1);
                            }
                        }
                    }
                }
                List<String> values = new ArrayList<>(4);
                if ("WELL".equalsIgnoreCase(actualClassName)) {
                    sql = "select ec_well_version.test_device_id(?,to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'), '<=') from dual";
                    values.add(objectId);
                    values.add(daytime);
                } else if ("FCTY_CLASS_1".equalsIgnoreCase(actualClassName)) {
                    // Only versions flagged as the default facility test device count. max() picks
                    // one object_id when several match.
                    sql = "select max(td.object_id) "
                            + "from test_device td, test_device_version tdv "
                            + "where td.object_id = tdv.object_id and tdv.default_fcty_test_device='Y' "
                            + "and tdv.op_fcty_class_1_id = ? and tdv.daytime <= to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') "
                            + "and nvl(tdv.end_date, to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')+1)"
                            + "> to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') ";
                    // The binds follow the placeholder order: the object id, then daytime three
                    // times for the start check, the nvl fallback and the end check.
                    values.add(objectId);
                    values.add(daytime);
                    values.add(daytime);
                    values.add(daytime);
                } else if ("COLLECTION_POINT".equalsIgnoreCase(actualClassName)) {
                    sql = "select max(td.object_id) "
                            + "from test_device td, test_device_version tdv "
                            + "where td.object_id = tdv.object_id and tdv.default_fcty_test_device='Y' "
                            + "and tdv.cp_col_point_id = ? and tdv.daytime <= to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') "
                            + "and nvl(tdv.end_date, to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')+1)"
                            + "> to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') ";
                    values.add(objectId);
                    values.add(daytime);
                    values.add(daytime);
                    values.add(daytime);
                }

                log.debug("Running query " + sql + " insering [" + objectId + " : " + daytime + "]");
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    // Bind positions are 1-based, so list index i goes to parameter i + 1.
                    for (int i = 0; i < values.size(); i++) {
                        pst.setString(i + 1, values.get(i));
                    }
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            retVal = rs.getString(1);
                        }
                    }
                }
                // now we will consider to get test_device by fcty_class_1.
                // get well's fcty_class_1 and date range when get well's test_device failed
                if (("WELL".equalsIgnoreCase(actualClassName))
                        && ("".equalsIgnoreCase(retVal) || retVal == null)) {
                    // This is the default when the well has no operational group row. The next
                    // pass then queries facility devices with the well's own id.
                    actualClassName = "FCTY_CLASS_1";
                    sql = "select parent_object_id, parent_object_type from groups where object_id = ? "
                            + " and lower(group_type) = 'operational' ";
                    try (PreparedStatement pst1 = conn.prepareStatement(sql)) {
                        pst1.setString(1, objectId);
                        try (ResultSet rs = pst1.executeQuery()) {
                            if (rs.next()) {
                                objectId = rs.getString(1);
                                actualClassName = rs.getString(2);
                            }
                        }
                    }
                } else {
                    break;
                }
            } while (true);
        } catch (SQLException e) {
            // SQL errors are logged and not rethrown. The caller gets null, or the value found
            // before the error, and never a SQLException from this method.
            log.error("sql failed: " + sql, e);
        } finally {
            //clean up
           ConnectionFactory.cleanUp(conn);
        }
        log.debug("getTestDeviceId done, returning "+retVal);
        return retVal;
    }
    // Description: Method to get object_name for selected object_id / daytime.
    //
    // Arguments  : objectId -daytime
    //
    // Returns    : The value of Object Name for selected object id / daytime.
    //
    public static String getObjectName(String objectId,String daytime) throws SQLException, NamingException{
        String retVal = null;
        // An empty objectId skips the query and returns null.
        if (objectId == null || objectId.length() ==0){
            log.debug("Object Id is empty, no query performed");
        }else{
            Connection conn = null;
            try {
                conn = ConnectionFactory.getConnection();
                // Prepared statement is used not to inject some bad code from args
                String sql = "select ecdp_objects.GetObjName(?,to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')) from dual" ;
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setString(1, objectId);
                    pst.setString(2, daytime);
                    log.debug("Running query "+sql+" select get object name ["+objectId+" : "+daytime+"]");
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            retVal = rs.getString(1);
                        }
                    }
                }
            } finally {
                //clean up
               ConnectionFactory.cleanUp(conn);
            }
        }
        log.debug("getObjectName done, returning "+retVal);
        return retVal;
    }

    // Description: Method to get class_name of data result for selected object_id / daytime.
    //
    // Arguments  : objectId -daytime
    //
    // Returns    : class_name of data result for selected object_id / daytime.
    //
    public static String getDataTestResultClass(String objectId, String daytime) throws SQLException, NamingException{
        String retVal = null;
        if (objectId == null || objectId.length() ==0){
            //Using TDEV_RESULT_1 as default value.
            log.debug("ObjectId is TDEV_RESULT_1");
            // An empty objectId gives this fixed class name without a query. getDataResultClass
            // runs the same SQL but returns null when objectId is empty.
            retVal = "TDEV_RESULT_1";
        }else{
            Connection conn = null;
            try {
                conn = ConnectionFactory.getConnection();
                // Prepared statement is used not to inject some bad code from args
                String sql = "select ECDP_PERFORMANCE_TEST.getResultDataClassName(?, to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')) from dual" ;
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setString(1, objectId);
                    pst.setString(2, daytime);
                    log.debug("Running query "+sql+" insering ["+objectId+"]");
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            retVal = rs.getString(1);
                        }
                    }
                }
            } finally {
                //clean up
               ConnectionFactory.cleanUp(conn);
            }
        }
        log.debug("getDataResultClass done, returning "+retVal);
        return retVal;
    }

    /**Retrieves the single data result class name for the given object and daytime,
     * using a util function in plsql.
     * @param objectId
     * @param daytime
     * @return the single data result class name, TDEV_PT_0013_1 if objectId is empty
     * @throws SQLException
     * @throws NamingException
     */
    public static String getSingleTestResultClass(String objectId, String daytime) throws SQLException, NamingException {
        String retVal = null;
        if (objectId == null || objectId.length() == 0) {
            //Using TDEV_PT_0013_1 as default value.
            log.debug("ObjectId is TDEV_PT_0013_1");
            // An empty objectId gives this fixed class name without a query.
            retVal = "TDEV_PT_0013_1";
        } else {
            Connection conn = null;
            try {
                conn = ConnectionFactory.getConnection();
                // Prepared statement is used not to inject some bad code from args
                String sql = "select ECDP_PERFORMANCE_TEST.getSingleDataClassName(?, to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')) from dual";
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setString(1, objectId);
                    pst.setString(2, daytime);
                    log.debug("Running query " + sql + " insering [" + objectId + "]");
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            retVal = rs.getString(1);
                        }
                    }
                }
            } finally {
                //clean up
                ConnectionFactory.cleanUp(conn);
            }
        }
        log.debug("getSingleResultClass done, returning "+retVal);
        return retVal;
    }


    //
    // Description: Method to assign the next number from EcDp_System_Key for a table.
    //
    // Arguments  : tableName
    //
    // Returns    : The assigned number
    //
    public static String getNewSequenceNumber(String tableName) throws SQLException, NamingException{
        String sql = "call EcDp_System_Key.assignNextNumber(?, ?)";
        String assignId = "";
        ResultSet rs = null;
        Connection conn = null;
        CallableStatement cstmt = null;
        try {
            conn = ConnectionFactory.getConnection();

            cstmt = conn.prepareCall("{"+sql+"}");
            cstmt.setString(1, tableName);
            // Parameter 2 is the OUT value. It is read after execution, and a SQL NULL there is
            // returned as "0" because getInt maps NULL to 0.
            cstmt.registerOutParameter(2, Types.INTEGER);
            rs = cstmt.executeQuery();
            assignId = Integer.toString(cstmt.getInt(2));
        } catch (SQLException e) {
            log.error("sql failed: "+sql,e);
            throw e;
        } catch (NamingException e) {
            log.error("NamingException : "+sql,e);
            throw e;
        } finally {
            ConnectionFactory.cleanUp(conn, cstmt, rs);
        }
        return assignId;
    }

    // Description: Method to get sample data for the corresponding Test Device.
    //
    // Arguments  : objectId of Test Device
    //
    // Returns    : The sample data class_name
    //
    public static String getDataSampleClass(String objectId) throws SQLException, NamingException{
        String retVal = null;
        if (objectId == null || objectId.length() ==0){
            log.debug("ObjectId is empty no query performed");
        }else{
            Connection conn = null;
            try {
                conn = ConnectionFactory.getConnection();
                // Prepared statement is used not to inject some bad code from args
                String sql = "select ECDP_PERFORMANCE_TEST.getSampleDataClassName(?, ecdp_objects.GetObjStartDate(?)) from dual" ;
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setString(1, objectId);
                    pst.setString(2, objectId);
                    log.debug("Running query "+sql+" insering ["+objectId+"]");
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            retVal = rs.getString(1);
                        }
                    }
                }
            } finally {
                //clean up
               ConnectionFactory.cleanUp(conn);
            }
        }
        log.debug("getDataSampleClass done, returning "+retVal);
        return retVal;
    }

    // Description: Method to get data Result for the corresponding Test Device.
    //
    // Arguments  : objectId of Test Device
    //
    // Returns    : The ResultData class_name
    //
    public static String getDataResultClass(String objectId, String daytime) throws SQLException, NamingException{
        String retVal = null;
        // Unlike getDataTestResultClass, an empty objectId returns null here, not a default class.
        if (objectId == null || objectId.length() ==0){
            log.debug("ObjectId is empty no query performed");
        }else{
            Connection conn = null;
            try {
                conn = ConnectionFactory.getConnection();
                // Prepared statement is used not to inject some bad code from args
                String sql = "select ECDP_PERFORMANCE_TEST.getResultDataClassName(?, to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')) from dual" ;
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.setString(1, objectId);
                    pst.setString(2, daytime);
                    log.debug("Running query "+sql+" inserting ["+objectId+"]");
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            retVal = rs.getString(1);
                        }
                    }
                }
            } finally {
                //clean up
               ConnectionFactory.cleanUp(conn);
            }
        }
        log.debug("getDataResultClass done, returning "+retVal);
        return retVal;
    }

    // Description: Method to get data Unit for selected measurement_tpye.
    //
    // Arguments  : measurement_type
    //
    // Returns    : The value of data Unit for selected measurement_tpye.
    //
    public static String getDataUnit(String measurement_type) throws SQLException, NamingException{

        String retVal = null;

        Connection conn = null;
        String sql = "SELECT ecdp_unit.getunitfromlogical(?) from dual" ;
        try {
            conn = ConnectionFactory.getConnection();
            try (PreparedStatement pst = conn.prepareStatement(sql)) {
                pst.setString(1, measurement_type);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        retVal = rs.getString(1);
                    }
                }
            }
        } finally {
            //clean up
           ConnectionFactory.cleanUp(conn);
        }
        log.debug("Query "+sql+" ? --> ["+measurement_type+"] has returned: "+retVal);

        return retVal;
    }

    // Description: Method to get view Unit for selected measurement_tpye.
    //
    // Arguments  : measurement_type
    //
    // Returns    : The value of view Unit for selected measurement_tpye.
    //
    public static String getViewUnit(String measurement_type) throws SQLException, NamingException{

        String retVal = null;

        Connection conn = null;
        String sql = "SELECT ecdp_unit.getviewunitfromlogical(?) from dual" ;
        try {
            conn = ConnectionFactory.getConnection();
            try (PreparedStatement pst = conn.prepareStatement(sql)) {
                pst.setString(1, measurement_type);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        retVal = rs.getString(1);
                    }
                }
            }
        } finally {
            //clean up
           ConnectionFactory.cleanUp(conn);
        }
        log.debug("Query "+sql+" ? --> ["+measurement_type+"] has returned: "+retVal);

        return retVal;
    }

    //
    // Description: Method to get unit label for selected measurement_tpye.
    //
    // Arguments  : measurement_type
    //
    // Returns    : The value of unit label for selected measurement_tpye.
    //
    public static String getUnitLabel(String measurement_type) throws SQLException, NamingException{

        String retVal = "";

        Connection conn = null;
        // nvl turns a missing label into 'none'. The empty initial value is returned only when no
        // row comes back.
        String sql = "SELECT nvl(ecdp_unit.GetUnitLabel(ecdp_unit.getviewunitfromlogical(?)),'none') from dual" ;
        try {
            conn = ConnectionFactory.getConnection();
            try (PreparedStatement pst = conn.prepareStatement(sql)) {
                pst.setString(1, measurement_type);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        retVal = rs.getString(1);
                    }
                }
            }
        } finally {
            //clean up
           ConnectionFactory.cleanUp(conn);
        }
        log.debug("Query "+sql+" ? --> ["+measurement_type+"] has returned: "+retVal);

        return retVal;
    }

    // Description: Method to get UOM of an attribute selected.
    //
    // Arguments  : className
    //				attributeName
    //
    // Returns    : The value of UOM for selected attributeName.
    //
    public static String getAttributeUOM(String className, String attributeName) throws SQLException, NamingException{
        Connection conn = null;
        CallableStatement cstmt=null;
        String s_uom = "";

        try {
    		conn = ConnectionFactory.getConnection();
    		// Parameter 1 is the function's return value, so the two inputs bind at positions 2
    		// and 3.
    		cstmt=conn.prepareCall("{? = call ec_class_attr_presentation.uom_code(?,?)}");
    		cstmt.registerOutParameter(1, Types.VARCHAR);
    		cstmt.setString(2, className);
    		cstmt.setString(3, attributeName);
     		log.debug("className: "+className);
    		log.debug("attributeName: "+attributeName);

    		cstmt.executeQuery();

    		s_uom = cstmt.getString(1);

    		// A null UOM is returned as an empty string, so callers always get a non-null value.
    		if (s_uom==null){
    			s_uom ="";
    		}

     		log.debug("s_uom: "+s_uom);

    	} catch(SQLException sqle){
     		log.debug("Errors occur when reading the uom of " + attributeName + " in getAttributeUOM(): " + sqle.getMessage());
     		throw sqle;
    	} finally {
            ConnectionFactory.cleanUp(conn, cstmt, null);
		}

    	return s_uom;
    }

    // Description: Method to get choke_uom of an choke_size selected.
    //
    // Arguments  : W/B ObjectID
    //				daytime
    //				className
    //
    // Returns    : The value of choke_uom for selected choke_size.
    //
    public static String getChokeUom(String object_id,String daytime,String className) throws SQLException, NamingException{
        // An empty string is returned only when the query yields no row.
        String retVal = "";
        Connection conn = null;
        // className is part of the package name, so only plain identifiers are accepted
        if (className == null || !className.matches("\\w+")) {
            throw new SQLException("Invalid class name: " + className);
        }
        String sql = "SELECT ec_"+className+"_version.choke_uom(?, to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'), '<=') from dual" ;
        try {
            conn = ConnectionFactory.getConnection();
            try (PreparedStatement pst = conn.prepareStatement(sql)) {
                pst.setString(1, object_id);
                pst.setString(2, daytime);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        retVal = rs.getString(1);
                    }
                }
            }
        } finally {
            //clean up
           ConnectionFactory.cleanUp(conn);
        }
        log.debug("Query "+sql+" ? --> ["+object_id+","+daytime+"] has returned: "+retVal);
        return retVal;
    }

    // Description: Function to build the string for an optional parameter.
    //
    // Arguments  : strToTest: The string to check for content.
    //              resultIfOK: If strToTest has valid content, this will
    //                          be the return value, with all occurrences
    //                          of '$' replaced with strToTest.
    // Returns    : '' if strToTest is NULL or an empty string,
    //              otherwise a copy of 'resultIfOK' with all occurrences of
    //              '$' replaced with strToTest.
    //
    @Deprecated
    public static String buildOptionalArg(String strToTest, String resultIfOK) { 
    	// Every call logs at error level before doing any work.
    	log.error("This function is obsoleted due to security reason. Ref ECPD-34056");
        log.debug("buildOptionalArg - Checking string '"+strToTest+"'.");
        // Null or empty strToTest, or a null template, gives "" and no substitution is done.
        if ((strToTest == null) || (strToTest.length() == 0) || (resultIfOK == null)) {
                log.debug("buildOptionalArg - Null or empty string, returning ''.");
                return "";
        }

        StringBuffer sb = new StringBuffer(resultIfOK.length()+20);
        // Every '$' is replaced, and there is no escape for a literal dollar sign. Example:
        // strToTest "X", resultIfOK "a=$ or $" gives "a=X or X".
        for(int p=0; p<resultIfOK.length(); p++) {
                char c = resultIfOK.charAt(p);
                if(c == '$') {
                        sb.append(strToTest);
                        continue;
                } else {
                        sb.append(c);
                        continue;
                }
        }
        String res = sb.toString();

        log.debug("buildOptionalArg - Valid string, returning '"+res+"'.");
        return res;
    }

   /**
    *
    * @param parameter
    * @return "true" if parameter is null or empty, otherwise "false"
    */
   public String isNull(String parameter){
       // The answer is returned as the text "true" or "false", not as a boolean. An empty string
       // counts as null.
       if(parameter != null && !parameter.equals("") ) return "false";
       return "true";
   }

   /**
    * Returns the first argument unless it is null or empty. The second is returned unchecked, so
    * the result may itself be null or empty.
    */
   public String nvl(String first, String second){
       if(first != null && !first.equals("") ) return first;
       return second;
   }

   public String nvl(String first, String second, String third){
       if(first != null && !first.equals("") ) return first;
       if(second != null && !second.equals("") ) return second;
       return third;
   }

   public String nvl(String first, String second, String third, String fourth){
       // Composing two-argument nvl calls keeps left-to-right order: the first non-empty of the
       // four is returned, otherwise the fourth. Example: (null, "", "c", "d") gives "c".
       String twoFirst = nvl(first, second);
       String twoLast = nvl(third, fourth);
       return nvl(twoFirst, twoLast);
   }

   public String nvl(String first, String second, String third, String fourth, String fifth){
       String threeFirst = nvl(first, second, third);
       String twoLast = nvl(fourth, fifth);
       return nvl(threeFirst, twoLast);
   }

   public String nvl(String first, String second, String third, String fourth, String fifth, String sixth){
       String threeFirst = nvl(first, second, third);
       String threeLast = nvl(fourth, fifth, sixth);
       return nvl(threeFirst, threeLast);
   }

   /**
    * The longer overloads chain on the shorter ones, so the leftmost non-empty argument always
    * wins and the last argument is the final fallback.
    */
   public String nvl(String first, String second, String third, String fourth, String fifth, String sixth, String seventh){
       String sixFirst = nvl(first, second, third, fourth, fifth, sixth);
       return nvl(sixFirst, seventh);
   }

   public String nvl(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth){
       String sevenFirst = nvl(first, second, third, fourth, fifth, sixth, seventh);
       return nvl(sevenFirst, eighth);
   }

   public String nvl(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth, String ninth){
       String eightFirst = nvl(first, second, third, fourth, fifth, sixth, seventh, eighth);
       return nvl(eightFirst, ninth);
   }

   public String nvl(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth, String ninth, String tenth){
       String nineFirst = nvl(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth);
       return nvl(nineFirst, tenth);
   }

   public String nvl(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth, String ninth, String tenth, String eleventh){
       String tenFirst = nvl(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth);
       return nvl(tenFirst, eleventh);
   }

   public static String getLanguage(){
       String language = null;
       try{
        CustomiseView view = CustomiseMgr.getCustomiseView();
        // The value comes from the country property. Any exception during the lookup is ignored.
        CustomiseProperty property = view.getProperty("/com/ec/eccore/locale/country");
        language = property.getUserValueString();
       }catch(Exception e){
       }

       // Only null falls back to "GB"; an empty user value is returned as is.
       if(language == null) language = "GB";

       return language;
   }

   public static String getECCodeText(String code_type, String code){
        return getECCodeText(code_type, code, true);
   }

   public static String getECCodeText(String code_type, String code, boolean translate){
       Connection conn = null;
       PreparedStatement stmt = null;
       ResultSet rset = null;
       String sql = null;
       String text = "";
       try{
           conn = ConnectionFactory.getConnection();
           if(translate){
                sql = "SELECT ecdp_language.translate(code_text, ?) FROM prosty_codes WHERE code_type=? AND code=?";
           }else{
                sql = "SELECT code_text FROM prosty_codes WHERE code_type=? AND code=?";
           }
           stmt = conn.prepareStatement(sql);
            // When translating, the language is bound first because its placeholder comes first in
            // that SQL. The code placeholders then shift by one.
            int param = 1;
            if(translate){
                stmt.setString(param++, getLanguage());
            }
            stmt.setString(param++, code_type);
            stmt.setString(param++, code);
            rset = stmt.executeQuery();
            // If several rows match, the last one read wins. A NULL code_text yields null, not "".
            while(rset.next()){
                text = rset.getString(1);
            }
       }
       catch(Exception e){
            log.error("Error occured when reading code text for "+code_type+"."+code+": "+e.getMessage());
       }finally{
           ConnectionFactory.cleanUp(conn, stmt, rset);
       }
       return text;
   }

   public static String replaceString(String str, String oldSub, String newSub){
        StringBuffer newSB = new StringBuffer();
        String newStr = "";
        int iPos = 0;
        int iPrevPos = 0;

        for (;;) {
            // Matches are replaced left to right without overlap, and the search resumes after
            // each inserted replacement. Example: "aaa" with "aa" replaced by "b" gives "ba".
            iPos = str.indexOf(oldSub, iPrevPos);
            if (iPos > -1) {
                newSB.append(str.substring(iPrevPos, iPos));
                newSB.append(newSub);
                iPrevPos = iPos + oldSub.length();
            } else {
                break;
            }
        }
        // The text after the last match, or the whole string when nothing matched, is appended
        // here.
        newSB.append(str.substring(iPrevPos));
        newStr = newSB.toString();
        if (log.isDebugEnabled()) {
            log.debug("Final string=" + newStr);
        }
        return newStr;
    }

   public static String getTextObject(String str, String param1){
       return getTextObject(str, param1, null);
   }

   public static String getTextObject(String str, String param1, String param2){
       return getTextObject(str, param1, param2, null);
   }

    public static String getTextObject(String str, String param1, String param2, String param3){
       return getTextObject(str, param1, param2, param3, null);
   }

    public static String getTextObject(String str, String param1, String param2, String param3, String param4){
       return getTextObject(str, param1, param2, param3, param4, null);
   }

    public static String getTextObject(String str, String param1, String param2, String param3, String param4, String param5){
        // Null and empty parameters are dropped rather than passed as blanks, so later parameters
        // move forward. Example: param1 null and param2 "x" sends "x" as the first argument.
        List<String> params = new ArrayList<String>();
        if(param1 != null && !param1.equals("")) params.add(param1);
        if(param2 != null && !param2.equals("")) params.add(param2);
        if(param3 != null && !param3.equals("")) params.add(param3);
        if(param4 != null && !param4.equals("")) params.add(param4);
        if(param5 != null && !param5.equals("")) params.add(param5);
        return new TextResourceHelper().doTranslation(str, params.toArray());
    }

   public String ConvertInUpperCase(String Str){

    // toUpperCase without a locale uses the JVM default locale, so results can differ between
    // locales. A null Str throws NullPointerException.
    String upper = Str.toUpperCase();


    return upper;
    }
}
