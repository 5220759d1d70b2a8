/*
 * Handlers receive an attribute map and return an updated map.
 */
package com.ec.pf.screenlet.treeview.model.ejb;

import java.util.Map;

public interface IAttributeHandler {
	public Map updateAttributeList(Map attributes);

}
