package com.ec.pf.screenlet.treeview.model.ejb;

import com.ec.eccore.util.security.ObjectAccess;
import com.ec.eccore.util.security.ObjectAccessInfo;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.sql.ResultSetToXMLConverter;
import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.NamingException;
import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;
import org.dom4j.Document;

@Stateless
@RolesAllowed ( "WEB" )
public class TreeView
{
	public static final String JNDI_GLOBAL_NAME = "java:global/FRMW-ear/frmw-pf/"+TreeView.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-pf/"+TreeView.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/"+TreeView.class.getSimpleName();

    static Logger log = Logger.getLogger( TreeView.class );

    @Resource
    private SessionContext ctx;    

	@EJB(lookup="java:app/frmw-core/ObjectAccess")
	private ObjectAccess objectAccess;

    // Returns the rows for windowID as XML. Items the caller cannot access and folders left with
    // nothing under them are removed.
    public Document getXml( String windowID ) throws EJBException, NamingException, SQLException {
    	boolean isDebug = log.isDebugEnabled();

    	PreparedStatement pstmt = null;
    	Connection con = null;
    	ResultSet rs = null;
    	CachedRowSet crs = null;
    	Document document = null;

    	try {
	    	con = ConnectionFactory.getConnection( ctx.getCallerPrincipal() );
			String sql = 
				"select parent_component_id, sort_no, " + 
				"component_label, component_ext_name, component_id, component_type, component_attr " +
				" from ctrl_tv_presentation " + 
				" where window_id = ? ";
			pstmt = con.prepareStatement( sql );
			pstmt.setString( 1, windowID );
			rs = pstmt.executeQuery();

			crs = new CachedRowSetImpl();
			crs.populate( rs );

	    	// Filter the result from the database. If the user does not have access to an object,
	    	// remove it from the recordset!
	    	//
			ObjectAccessInfo access = objectAccess.getObjectAccess();

	    	// A list of the parent components from which we have children below
	    	Map<String,String> parentsWithChild = new HashMap<String,String>();

	    	while( crs.next() ) {
	    		String objectId = crs.getString( "COMPONENT_EXT_NAME" );
	    		
	    		// Cut a relative path prefix up to the first slash
	    		//
	    		objectId = (objectId != null && objectId.indexOf("../")>=0)? objectId.substring( objectId.indexOf("/") ) : objectId;
	    		int level = access.getAccessLevel( objectId );
	    		if( isDebug ) 
	    			log.debug( "User has access "+level+" to "+objectId );
	    		
	    		// Items with access level 5 or lower are removed, folders are kept.
	    		// If not DENIED, then leave this record alone.
	    		//		
	    		String componentType = crs.getString( "COMPONENT_TYPE" );
	    		// COMPONENT_TYPE must not be null, or equals throws. Folders pass this check at
	    		// any level and are pruned below only if empty.
	    		if( level <= 5  && ! componentType.equals("FOLDER")) {
	    			if( isDebug ) 
	    				log.debug( "NO ACCESS for treeview item: ["+objectId+"]. Removing it." );
	    			crs.deleteRow();
	    			continue;
	    		}

	    		// else keep the row and mark the parent folder
	    		String parentComponent = crs.getString( "parent_component_id" );
	    		// Both kept items and folders mark their parent, so a folder holding only empty
	    		// folders still counts as having children in this pass.
	    		parentsWithChild.put( parentComponent, "yes" );
	    	}

	    	// Remove all empty folders, repeating until no more folders are deleted
	    	//
	    	boolean isDeleted = true;
	    	// Each pass builds the parent map only from rows it keeps. A folder whose only
	    	// children were deleted in one pass is deleted in the next. For example, with A > B
	    	// and B empty, pass one deletes B, pass two deletes A, and pass three deletes nothing
	    	// and ends the loop.
	    	while( isDeleted ) {
	    		isDeleted = false;
		    	// Rewind to before the first row so the next() loop visits every remaining row.
		    	crs.first();
		    	crs.previous();
		    	Map<String,String> previousParents = parentsWithChild;
		    	parentsWithChild = new HashMap<String,String>();
				while( crs.next() ) {
					String componentType = crs.getString( "COMPONENT_TYPE" );
					String parentComponent = crs.getString( "parent_component_id" );
					// If it is a folder and there exist children in that folder, then keep it
					//
		    		if( componentType.equals("FOLDER") ) {
		    			String componentId = crs.getString( "component_id" );
		    			if( ! previousParents.containsKey( componentId )) {
		    	    		if( isDebug ) 
		    	    			log.debug( "Folder "+componentId+" has no subfolders/urls and is deleted" );

		    	    		isDeleted = true;
			    			crs.deleteRow();
			    			continue;
		    			}
		    			// else keep the row and mark the parent folder
		    			parentsWithChild.put( parentComponent, "yes" );
		    		} else {
		    			// URL item => must have parent folder.
		    			parentsWithChild.put( parentComponent, "yes" );
		    		}
				}
	    	}

	    	// Leave the cursor before the first row for the converter.
	    	crs.first();
	    	crs.previous();

	    	ResultSetToXMLConverter rsToXml = new ResultSetToXMLConverter();
	    	Set<String> pk = new HashSet<String>();
	    	pk.add( "COMPONENT_ID" );
	    	rsToXml.setPrimaryKey( pk );
	    	rsToXml.setResultSet( crs, "data" );
	    	document = rsToXml.toObjectXML();	
    	} finally {
    		try {
	    		// crs is still null if opening or querying failed. The catch absorbs that case
	    		// too, so cleanUp below still runs.
	    		crs.close();
    		} catch( Exception e ) {
    			log.fatal( "Unable to close Cached ResultSet", e );
    		}
    		ConnectionFactory.cleanUp( con, pstmt, rs );
    	}
		
    	return document;
    }
}
