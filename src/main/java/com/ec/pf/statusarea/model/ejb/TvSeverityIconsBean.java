/*
 * Stateless bean that runs a caller-supplied query and returns its rows as a JavaScript block.
 * getJs binds each list argument to the next placeholder according to its Java type. It then
 * appends the first column of every row, each followed by a newline, and wraps the text in script
 * tags.
 */
package com.ec.pf.statusarea.model.ejb;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.apache.log4j.Category;

@Stateless
@LocalBean
@DeclareRoles({ "WEB" })
@RolesAllowed({ "WEB" })
public class TvSeverityIconsBean {

	public static final String JNDI_GLOBAL_NAME = "java:global/FRMW-ear/frmw-pf/"+TvSeverityIconsBean.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-pf/"+TvSeverityIconsBean.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/"+TvSeverityIconsBean.class.getSimpleName();

    // One per bean instance: a pooled instance serves one call at a time, and SimpleDateFormat is
    // not thread-safe.
    private SimpleDateFormat isoFormatLong = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
    private static Category cat = Category.getInstance(TvSeverityIconsBean.class.getName());

  
	public TvSeverityIconsBean() {
		// Nothing.
	}

	public String getJs(String sqlStmt, List argList )	throws SQLException {

		Connection 			conn 			= null;
		PreparedStatement 	preparedStmnt 	= null;
		ResultSet 			rs 				= null;
		
                String result = "<script language='JavaScript'>";

		try {
			conn = ConnectionFactory.getConnection();
			cat.debug("Connected: " + conn);
				
			preparedStmnt = conn.prepareStatement(sqlStmt);

			int paramIndex = 1;
			for(Iterator iterator = argList.iterator(); iterator.hasNext(); ) {
				Object obj = iterator.next();
				// Matching is by exact class name; an argument of any other type is not bound but
				// still uses up a placeholder index, and a null element fails on getClass and
				// lands in the general catch.
				String datatype = obj.getClass().getName();

				// Bind the value from the List to the query arguments
				//
				if("java.lang.Integer".equalsIgnoreCase(datatype)) {
					cat.debug("integer"+obj+" type:"+datatype);
					preparedStmnt.setInt( paramIndex, ((Integer) obj).intValue() );
				} else if("java.lang.Boolean".equalsIgnoreCase(datatype)) {
					preparedStmnt.setBoolean( paramIndex, ((Boolean) obj).booleanValue() );
				} else if("java.lang.String".equalsIgnoreCase(datatype)) {
					String str = (String) obj;
					// Strings that validateIso accepts are parsed with the yyyy-MM-dd'T'HH:mm:ss
					// pattern and bound as java.sql.Date; all other strings are bound as text.
					if( DateHelper.validateIso( str )) {
						cat.debug("---date");
						Date dt = new Date( isoFormatLong.parse( str ).getTime() );
						preparedStmnt.setDate( paramIndex, dt );
					} else {
						cat.debug("---string");
						preparedStmnt.setString( paramIndex, str );
					}
				}
	
				paramIndex++;
			}
		 
			cat.debug( "Statement prepared for execution: "+preparedStmnt.toString() );
			rs = preparedStmnt.executeQuery();
	
                        while (rs.next()) {
                          // Rows a() and b() come out as the script tag, then a() and b() each on
                          // its own line, then the closing tag; a null column value is appended as
                          // the text null.
                          result += rs.getString(1) + "\n";
                        }

		} catch (SQLException se)
		{ 
			// SQL failures are rethrown with only the message kept; any other exception is logged,
			// and the method still returns the script built so far.
			throw new SQLException( "Could not execute query successfully: "+se.getMessage() );
		} catch (Exception e)
		{
			cat.error("Got an exception: " + e.getMessage(), e);
		} finally
		{
			ConnectionFactory.cleanUp(conn, preparedStmnt, rs);
		}

                return result + "</script>";
	
	}



}
