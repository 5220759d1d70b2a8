/*
 * Resolves a default value for a key in three steps. It first checks a map stored in the session
 * under SESSION_DEFAULT_VALUES, then a customise property named by the prefix plus the key and
 * evaluated at the current time, and finally the caller's fallback. The first non-null result is
 * returned.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseView;

import java.sql.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class DefaultValue {
	
	private static final Category cat = Category.getInstance(DefaultValue.class.getName());
	private ViewEvent viewEvent;
	private static final String CUSTOMIZE_BEAN_PREFIX = "/com/ec/pf/screenlet/common/defaultvalue/";

	public DefaultValue(ViewEvent viewEvent) {
		this.viewEvent = viewEvent;
	}
	
	public String getDefaultValue(String key, String fallbackValue) {
		HttpSession session = viewEvent.getSession();
		Map defaultValueMap = (Map) session.getAttribute("SESSION_DEFAULT_VALUES");
		// A missing session map is treated as empty, so the lookup goes on to the customise
		// property.
		if (defaultValueMap == null) defaultValueMap = new Hashtable();
		String tmpValue = (String) defaultValueMap.get(key);
		if (tmpValue != null) {
			cat.debug("Got value from session");
			return tmpValue;
		}
		// A naming or finder failure leaves tmpValue null, so the fallback is returned instead of
		// an exception.
		try {
			Date now = new Date((new java.util.Date()).getTime());
			CustomiseView customiseView = CustomiseMgr.getCustomiseView();
			tmpValue = (String) customiseView.getProperty(CUSTOMIZE_BEAN_PREFIX + key).getValue(now);
		} catch (NamingException e) {
		} catch (FinderException e) {
		}
		if (tmpValue != null) {
			cat.debug("Got value from customise bean");
			return tmpValue;
		}
		cat.debug("Got value from fallback value");
		return fallbackValue;
	}
}
