/*
 * Saves edited hint text for a client object. init keeps the user event. execute first requires an
 * access level of 20 or more, then the type and ec_client_obj parameters, with type equal to
 * savehints. It then updates the matching help rows with the value parameter and the caller's user
 * id. Denied access and SQL failures come back as responses with status 2, missing or unknown
 * parameters and connection failures are thrown, and success gives status 0.
 */
package com.ec.pf.statusarea.model.ejb;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.BusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class HintsTipsBusinessAction implements BusinessAction {

	private static final Logger log = Logger.getLogger(HintsTipsBusinessAction.class);
	private UserEvent ue = null;
	
	public HintsTipsBusinessAction() {
		// empty
	}
	
	public Object execute(Connection transConn)
			throws BusinessActionExecuteException {
		
		UserEventResponse response = new UserEventResponse();
        String value = null;
        String procType = null;
        String ecClientObj = null;
        
        // The check runs before any parameter is read or any connection is opened: level 19 is
        // refused, level 20 passes.
        if(ue.getAccessLevel()<20) {
            response.setStatusCode(2);
            response.setText("Access denied.\nYou do not have access to perform this operation.");
            return response;
        }
         
        // Only type and ec_client_obj are required; value is passed on without a null check.
        value = this.ue.getParameter("value");
    	procType = this.ue.getParameter("type");
    	ecClientObj = this.ue.getParameter("ec_client_obj");
        
    	if(procType==null) {
    		String msg = "No type specified";
    		log.warn(msg);
    		throw new BusinessActionExecuteException(msg);
    	}

    	if(ecClientObj==null) {
    		String msg = "No ec_client_obj specified";
    		log.warn(msg);
    		throw new BusinessActionExecuteException(msg);    		
    	}
    	
    	// type is null-checked above, so this equals call cannot throw.
    	if(!procType.equals("savehints")) {
    		String msg = "Unknown type";
    		log.warn(msg);
    		throw new BusinessActionExecuteException(msg);
    	}
        
    	Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = null;
        try {

            if(transConn != null && !transConn.isClosed()) {
                conn = transConn;
            } else {
                conn = ConnectionFactory.getConnection();
            }
            
            // Both comparisons ignore case, so ec_client_obj "Foo" matches a stored FOO whose
            // HELP_TYPE is text; zero matching rows is not an error and still gives status 0.
            sql = "update CTRL_CLIENT_HELP "
            	+ " set HELP_STR=?, last_updated_by=? "
            	+ " where lower(EC_CLIENT_OBJ) = lower(?) and upper(HELP_TYPE) = 'TEXT'";
            
            log.debug("executing with this sql:\n\t" + sql);
            
            stmt = conn.prepareStatement(sql);
            stmt.setString(1,value);
            // last_updated_by gets the id that ECSessionContext maps from the caller's principal
            // name, not the name itself.
            stmt.setString(2,ECSessionContext.getUserId(ue.getUserPrincipal().getName()));
            stmt.setString(3,ecClientObj);
            
            stmt.execute();
            response.setStatusCode(0);
            log.debug("OK response from the execution of sql:\n\t" + sql);

        } catch (NamingException ne) {
            log.error("Failed to get connection", ne);
            throw new BusinessActionExecuteException("Failed to get connection");
        } catch (SQLException e) {
            log.warn("Statement failed " + sql, e);
            String msg = e.getMessage();
            msg = msg.replace('\n', ' ');
            msg = msg.replace('\r', ' ');
            response.setStatusCode(2);
            response.setText(msg);
        } finally {
            try {
                // The same test used when acquiring the connection decides whether it is closed
                // here; a SQLException from these calls is only logged.
                if (transConn != null && !transConn.isClosed()) {
                    ConnectionFactory.cleanUp(stmt, rs);
                } else {
                    ConnectionFactory.cleanUp(conn, stmt, rs);
                }
            } catch (SQLException e) {
                log.debug(e.getMessage(), e);
            }
        }
        
        return response;
	}

	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		this.ue = userEvent;
	}

}
