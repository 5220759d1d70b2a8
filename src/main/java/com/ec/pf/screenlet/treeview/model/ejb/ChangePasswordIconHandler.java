/*
 * Swaps in an alternate icon when the calling user's password is close to expiry.
 * updateAttributeList looks up the user bean through JNDI and, if fewer than 5 days remain (4, 0
 * or a negative count all qualify), copies HANDLER_ICON into WEB_ICON. The given map is changed in
 * place and returned, and lookup or bean failures are logged and leave it untouched.
 */
package com.ec.pf.screenlet.treeview.model.ejb;

import com.ec.security.user.model.ejb.UserBean;
import com.ec.security.user.model.ejb.UserException;

import java.rmi.RemoteException;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Category;

public class ChangePasswordIconHandler implements IAttributeHandler {
	private static Category cat = Category
			.getInstance(ChangePasswordIconHandler.class.getName());

	public Map updateAttributeList(Map attributes) {
		try {
			InitialContext ic = new InitialContext();
			UserBean user_bean = (UserBean) ic.lookup(UserBean.JNDI_APP_NAME);
			cat.debug("About to call user bean");
			int days = user_bean.getPasswordExpiresDays();
			if(days < 5) {
				cat.debug("user is about to expire");
				attributes.put("WEB_ICON", attributes.get("HANDLER_ICON"));
			}
		} catch (NamingException ne) {
			cat.fatal("Failed to get UserBean", ne);
		} catch (UserException ue) {
			cat.fatal("Failed to get passwordexpiryDate", ue);
		} catch (RemoteException re) {
			cat.fatal("Failed to get passwordexpiryDate", re);
		}
		return attributes;
	}
}
