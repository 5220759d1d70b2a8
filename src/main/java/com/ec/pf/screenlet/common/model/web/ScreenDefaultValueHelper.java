/*
 * Static lookups that read configuration and frequency values from the database for screen
 * defaults. Each one opens its own connection from ConnectionFactory, runs one prepared query
 * bound to a timestamp string in 'YYYY-MM-DD"T"hh24:mi:ss' form, and releases the connection,
 * statement and result set in finally. No state is shared between calls, and every lookup starts
 * from an empty string that is returned unchanged when no row matches or a SQLException occurs,
 * which is only logged at debug level. Numeric results come back as text with four decimals and
 * grouping. One instance method compares class names and either passes a value through or returns
 * null.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;

import javax.naming.NamingException;

import org.apache.log4j.Category;

public class ScreenDefaultValueHelper {

	private static final Category cat = Category.getInstance(ScreenDefaultValueHelper.class.getName());
	private static String storedObjectId;

	public ScreenDefaultValueHelper(){
		
	}

	/**
	 * Returns the property value if the expected class name matches the actual class name,
	 * otherwise null.
	 * 
	 * @param property
	 * @param className
	 * @param actualClassName
	 */
	public String returnValueIfCorrectClassName(String property, String className, String actualClassName){
		// equals is called on className, so className must not be null; a null actualClassName
		// just makes the method return null.
		if(className.equals(actualClassName)){
			cat.debug("correct class name");
			return property;
		}else{
			cat.debug("wrong class name");
			return null;
		}
	}

	/**
	 * The function is for getting all information of the input parameter from     table TV_SYSTEM ATTRIBUTE.  
	 * 
	 * @param daytime
	 * @param attributeType
	 */
	public static String getSystemAttributeValue(String daytime, String attributeType) throws NamingException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String attributeValue = "";

		try{
			conn = ConnectionFactory.getConnection();
			String findAttVal = "SELECT *  FROM TV_SYSTEM_ATTRIBUTE  WHERE  FROM_DATE <= to_date(?, 'YYYY-MM-DD\"T\"hh24:mi:ss') AND  ATTRIBUTE_TYPE = ?";
			stmt = conn.prepareStatement(findAttVal);
			stmt.setString(1, daytime);
			stmt.setString(2, attributeType);

			rset = stmt.executeQuery();

			// The query has no ORDER BY, so the value comes from whichever row with a FROM_DATE
			// not after daytime the database returns first, and the loop stops after that row.
			while(rset.next()){
				double d_attributeVal = rset.getDouble("ATTRIBUTE_VALUE");
				// For example, 1234.5 is formatted as 1,234.5000, and a SQL NULL, which getDouble
				// reads as 0, becomes 0.0000; grouping and decimal signs follow the default
				// locale.
				DecimalFormat dFormat = new DecimalFormat("#,##0.0000");
				String s_attributeVal = dFormat.format(d_attributeVal);
				cat.debug("(before) Value of ATTRIBUTE_VALUE is : " + s_attributeVal);
				if(s_attributeVal != null){
					attributeValue = s_attributeVal;
					cat.debug("(after) Value of ATTRIBUTE_VALUE is : " + s_attributeVal);
					break;
				}
			}
		}catch(SQLException e){
			cat.debug("Errors occur when reading the value of ATTRIBUTE_VALUE in getAttributeValue(): " + e.getMessage());
		}finally{
			ConnectionFactory.cleanUp(conn, stmt, rset);
		}

		return attributeValue;
	}

	/**
	 * The function is for getting all information of the input parameter from     table TV_SYSTEM ATTRIBUTE.  
	 * 
	 * @param daytime
	 * @param attributeType
	 */
	public static String getSystemAttributeText(String daytime, String attributeType) throws NamingException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String attributeText = "";

		try{
			conn = ConnectionFactory.getConnection();
			// The subquery finds the latest FROM_DATE not after daytime for this attribute type,
			// so the outer query returns the row in effect at that time; parameters are bound as
			// type, type, daytime to match the placeholders.
			String findAttVal = "SELECT *  FROM TV_SYSTEM_ATTRIBUTE  WHERE  ATTRIBUTE_TYPE = ? AND FROM_DATE = (SELECT MAX(FROM_DATE) FROM TV_SYSTEM_ATTRIBUTE WHERE   ATTRIBUTE_TYPE = ? AND FROM_DATE <= to_date(?, 'YYYY-MM-DD\"T\"hh24:mi:ss')) ";
			stmt = conn.prepareStatement(findAttVal);
			stmt.setString(1, attributeType);
			stmt.setString(2, attributeType);
			stmt.setString(3, daytime);

			rset = stmt.executeQuery();

			// Only the first row is read, and a NULL ATTRIBUTE_TEXT makes the method return null
			// rather than the empty string.
			if(rset.next()){
				attributeText = rset.getString("ATTRIBUTE_TEXT");
			}
		}catch(SQLException e){
			cat.debug("Errors occur when reading the value of ATTRIBUTE_TEXT in getAttributeText(): " + e.getMessage());
		}finally{
			ConnectionFactory.cleanUp(conn, stmt, rset);
		}

		return attributeText;
	}

	/**
	 * The function is for getting Subdaily Frequency information from calling     a function in the database.  
	 * 
	 * @param classname
	 * @param objectId
	 * @param daytime
	 */
	public static String getSubDailyFreq(String classname, String objectId, String daytime) throws NamingException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String subDayFreqValue = "";

		try{
			conn = ConnectionFactory.getConnection();
			// The database functions find the sub-daily frequency code, map it to its METER_FREQ
			// alternative code, convert that to a number and divide it by 60, so an alternative
			// code of 30 yields 0.5000. A code that cannot be converted raises a SQLException and
			// leaves the result empty.
			String findFreqVal = "SELECT TO_NUMBER(ec_prosty_codes.alt_code(EcDp_ProductionDay.findSubDailyFreq(?, ?, to_date(?, 'YYYY-MM-DD\"T\"hh24:mi:ss')),'METER_FREQ'))/60 FREQ_VALUE FROM DUAL";
			stmt = conn.prepareStatement(findFreqVal);
			stmt.setString(1, classname);
			stmt.setString(2, objectId);
			stmt.setString(3, daytime);

			rset = stmt.executeQuery();

			while(rset.next()){
				double d_freqVal = rset.getDouble("FREQ_VALUE");
				DecimalFormat dFormat = new DecimalFormat("#,##0.0000");
				String s_freqVal = dFormat.format(d_freqVal);
				cat.debug("(before) Value of FREQ_VALUE is : " + s_freqVal);
				if(s_freqVal != null){
					subDayFreqValue = s_freqVal;
					cat.debug("(after) Value of FREQ_VALUE is : " + s_freqVal);
					break;
				}
			}
		}catch(SQLException e){
			cat.debug("Errors occur when reading the value of FREQ_VALUE in getSubDailyFreq(): " + e.getMessage());
		}finally{
			ConnectionFactory.cleanUp(conn, stmt, rset);
		}

		return subDayFreqValue;
	}

	/**
	 * The function is for getting all information of the input parameter from     table TV_SYSTEM ATTRIBUTE for daily deferment level target     update.
	 * 
	 * 
	 * @param daytime
	 * @param attributeType
	 */
	public static String getDailyDefermentLevelTarget(String daytime, String attributeType) throws NamingException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String dailyDefermentLevelTarget = "";

		try{
			conn = ConnectionFactory.getConnection();
			String findAttVal = "SELECT *  FROM TV_SYSTEM_ATTRIBUTE  WHERE  FROM_DATE <= to_date(?, 'YYYY-MM-DD\"T\"hh24:mi:ss') AND  ATTRIBUTE_TYPE = ?";
			stmt = conn.prepareStatement(findAttVal);
			stmt.setString(1, daytime);
			stmt.setString(2, attributeType);

			rset = stmt.executeQuery();

			// Every branch breaks, so only the first returned row decides the result: AREA and
			// SUB_AREA map to parent, and FCTY_CLASS_1 and FCTY_CLASS_2 map to self.
			while(rset.next()){
				String s_attributeText = rset.getString("ATTRIBUTE_TEXT");
				if(s_attributeText != null && s_attributeText.equals("AREA")){
					dailyDefermentLevelTarget = "parent";
					cat.debug("(after) Value of ATTRIBUTE_VALUE is : " + dailyDefermentLevelTarget);
					break;
				}else if(s_attributeText != null && s_attributeText.equals("SUB_AREA")){
					dailyDefermentLevelTarget = "parent";
					cat.debug("(after) Value of ATTRIBUTE_VALUE is : " + dailyDefermentLevelTarget);
					break;
				}else if(s_attributeText != null && s_attributeText.equals("FCTY_CLASS_2")){
					dailyDefermentLevelTarget = "self";
					cat.debug("(after) Value of ATTRIBUTE_VALUE is : " + dailyDefermentLevelTarget);
					break;
				}else if(s_attributeText != null && s_attributeText.equals("FCTY_CLASS_1")){
					dailyDefermentLevelTarget = "self";
					cat.debug("(after) Value of ATTRIBUTE_VALUE is : " + dailyDefermentLevelTarget);
					break;
				// This is default value parent for else !!!
				}else{
					// Also reached for a NULL ATTRIBUTE_TEXT; only an empty result set or a failed
					// query leaves the return value as the empty string.
					dailyDefermentLevelTarget = "parent";
					cat.debug("(after) Value of ATTRIBUTE_VALUE is : " + dailyDefermentLevelTarget);
					break;
				}
			}
		}catch(SQLException e){
			cat.debug("Errors occur when reading the value of ATTRIBUTE_TEXT in getDailyDefermentLevelTarget(): " + e.getMessage());
		}finally{
			ConnectionFactory.cleanUp(conn, stmt, rset);
		}

		return dailyDefermentLevelTarget;
	}

}//end ScreenDefaultValueHelper
