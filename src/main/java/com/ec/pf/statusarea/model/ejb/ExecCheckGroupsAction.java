/*
 * Runs the day checks configured for one screen. init keeps the user event; execute reads its
 * screenId and daytime parameters, fetches the screen's check groups through the RunSql bean and
 * calls the day-check procedure once per group with the date part of daytime. An open caller
 * connection is used as is; otherwise one is opened here and closed in the finally block. SQL
 * failures come back as a response with status 2 and the message as text, while lookup and bean
 * failures are thrown as BusinessActionExecuteException.
 */
package com.ec.pf.statusarea.model.ejb;

import com.ec.eccommon.genericmodel.model.ejb.RunSqlEJB;
import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.BusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.Element;

public class ExecCheckGroupsAction implements BusinessAction {

    private Category cat = Category.getInstance(ExecCheckGroupsAction.class.getName());
    /**
     * Set by init; execute reads its parameters, so init must run first.
     */
    protected UserEvent userEvent = null;
     

    public ExecCheckGroupsAction() {
    }

    @Override
    public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
        this.userEvent = userEvent;
    }

    @Override
    public Object execute(Connection transConn)  throws BusinessActionExecuteException {

        UserEventResponse response = new UserEventResponse();
        CallableStatement cstmt = null;
        String callStmt = null; 
        ResultSet rs = null;
        Connection conn = null;

        try {
            String screenId = userEvent.getParameter("screenId");

            List argList = new ArrayList();
            argList.add(screenId);
            cat.debug("screenId: [" + screenId + "]");

            String sqlStmt = "select check_group from ctrl_check_group where ec_user_object = ?";

            // Reusing an open caller connection makes the query and every procedure call run on
            // the caller's connection.
            if (transConn != null && !transConn.isClosed()) {
                conn = transConn;
            } else {
                conn = ConnectionFactory.getConnection();
            }

            cat.debug("Calling RunSql bean, with query:\n" + sqlStmt);

            InitialContext initialContext = new InitialContext( );
            RunSqlEJB runSql = (RunSqlEJB)initialContext.lookup( RunSqlEJB.JNDI_APP_NAME );
            Document document = runSql.getXml(sqlStmt, argList, conn);

            cat.debug("RunSql has returned.");

            String daytime = userEvent.getParameter("daytime");
            // Keeps the text before the first 'T', turning a yyyy-MM-ddTHH:mm:ss value into
            // yyyy-MM-dd for the to_date mask; a value without 'T' makes substring throw, and that
            // exception is not caught here.
            daytime = daytime.substring(0, daytime.indexOf("T"));

            // Each CHECK_GROUP property in the RunSql document holds one group name in its
            // datavalue attribute; with no rows the loop runs zero times and no procedure is
            // called.
            Iterator nodeIterator = document.selectNodes("/data/object/property[@name=\"CHECK_GROUP\"]").iterator();
            while (nodeIterator.hasNext()) {
                Element element = (Element) (nodeIterator.next());
                String check_group= element .attributeValue("datavalue");

                callStmt = "call pck_gen_check.run_day_check(to_date(?,'yyyy-MM-dd'), null, null, ?)";
                cat.debug("Executing check_groups: [" + check_group + "], Sql [" + callStmt + "]");

                cstmt = conn.prepareCall("{" + callStmt + "}");
                cstmt.setString(1, daytime);
                cstmt.setString(2, check_group);
                cstmt.execute();
                cstmt.close();
            }

            cat.debug("Done executing check_groups.");

        } catch(NamingException ne) {
            cat.fatal("Failed to look up " + RunSqlEJB.JNDI_APP_NAME, ne);
            throw new BusinessActionExecuteException("Failed to look up " + RunSqlEJB.JNDI_APP_NAME + " User");
        } catch (SQLException e) {
            cat.warn("Statement failed: " + e.getMessage());
            // Line breaks become spaces so the message stays on one line in the response text;
            // procedure calls made before the failure are not undone here.
            String msg = e.getMessage();
            msg = msg.replace('\n', ' ');
            msg = msg.replace('\r', ' ');
            response.setStatusCode(2);
            response.setText(msg);
            return response;

        } catch (EJBException e) {
            cat.fatal("Exception:", e);
            throw new BusinessActionExecuteException(e.getMessage());
        } finally {
            // A connection opened here is cleaned up with its statements. A caller's connection is
            // left to its owner, only the statements are closed.
            if (conn != transConn) {
                ConnectionFactory.cleanUp(conn, cstmt, rs);
            } else {
                ConnectionFactory.cleanUp(cstmt, rs);
            }
        }

        return response;
    }

}
