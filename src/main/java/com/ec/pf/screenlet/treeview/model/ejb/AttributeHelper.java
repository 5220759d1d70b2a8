/*
 * Converts between a semicolon-separated list of key=value pairs and a Map of strings, in both
 * directions.
 */
package com.ec.pf.screenlet.treeview.model.ejb;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class AttributeHelper {

	public Map parseAttributeList(String attributes) {
		StringTokenizer st = new StringTokenizer(attributes, ";", false);
		String token = null;
		int pos = -1;
		String key = null;
		String value = null;
		Map attributeMap = new HashMap();

		while (st.hasMoreTokens()) {
			token = st.nextToken();
			pos = token.indexOf('=');
			// Tokens without '=' or starting with it are dropped, and the value is everything
			// after the first '=', so " b = x=y" gives b -> x=y and a repeated key keeps its last
			// value.
			if (pos > 0) {
				key = token.substring(0, pos).trim();
				value = token.substring(pos + 1).trim();
				attributeMap.put(key, value);
			}
		}

		return attributeMap;
	}

	public String encodeAttributeList(Map attributes) {
		
		String encoded = "";
		String key = null;
		Iterator iterator = attributes.keySet().iterator();
		while(iterator.hasNext()) {		
			key = (String)iterator.next();
			// The separator goes only between entries, so an empty map gives an empty string.
			if (!encoded.equals("")) {
				encoded += ";";
			}
			encoded += key + "=" + attributes.get(key);
		}
		return encoded;
	}
}
