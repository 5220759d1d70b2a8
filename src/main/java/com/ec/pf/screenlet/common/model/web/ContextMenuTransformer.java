package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.security.ObjectAccessInfo;
import com.ec.eccore.util.security.ObjectAccessMgr;
import com.ec.eccore.util.transform.IDocumentToStringTransformer;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.Element;

public class ContextMenuTransformer implements IDocumentToStringTransformer {

	Category cat = Category.getInstance(ContextMenuTransformer.class.getName());

	public ContextMenuTransformer() {
	}

	/**
	 * This JavaScript version should iterate through the passed menu
	 * configuration and generate correct javascript code for adding the
	 * specified menu with items.
	 */
	public String transformToString(Document data, Map args, ViewEvent viewEvent) throws TransformerException {

		XMLFormatHelper menuDefinition = new XMLFormatHelper();

		// A missing or empty outputformat means script; only the exact value "xml" returns XML,
		// and any other value also gives script.
		String outputFormat = (String) args.get("outputformat");

		if (outputFormat == null || outputFormat.equals("")) {

			outputFormat = "javascript";
		}

		// Sync the menu configuration from the passed XML document.
		menuDefinition.setDocument(data);

		try {

			// Access filtering runs before translation, so removed items are never translated and
			// both outputs show the same filtered menu.
			applyUserAccessRights(menuDefinition);

			translateElements(menuDefinition);

			if (outputFormat.equals("xml")) {

				return menuDefinition.toXml();

			} else {

				String jsTxt = generateJavaScript(menuDefinition);

				// If we got nothing in the JavaScript output buffer then just
				// indicate that by returning nothing
				if (jsTxt.length() <= 0) {

					return "";
				}

				// Setup the actual code(s) that should be placed into the file
				// (<script> </script> etc.)
				StringBuffer html = new StringBuffer("<script language=\"JavaScript\">\n");

				html.append(jsTxt);

				html.append("\n</script>");

				return html.toString();
			}

		} catch (Exception e) {

			// Handle all exceptions by wraping them in a transformer exception.

			cat.error("Got an exception: " + e.getMessage(),
					e);
			// Every failure, including runtime ones, is logged and rethrown as the package's
			// TransformerException with the original as cause.
			throw new TransformerException(e.getMessage(), e);
		}
	}

	/**
	 * Apply user access rights.
	 */
	private void applyUserAccessRights(XMLFormatHelper menuDefinition)
			throws RemoteException, NamingException, CreateException {

		// Apply user specific access rights by evaluating the objectAccess
		// conditions.
		cat.debug("Applying user access rights");

		Document doc = menuDefinition.getDocument();

		// Only a root element named menu is matched, and only its direct item children are
		// checked.
		Iterator i = doc.selectNodes("/menu").iterator();

		while (i.hasNext()) {

			// Get the menu definition.
			org.dom4j.Element menu = (org.dom4j.Element) i.next();

			cat.debug("Found a menu element");

			// Loop through the entire menu XML definition and apply any user
			// access right.
			ArrayList itemsToRemove = new ArrayList();

			// Items are only collected here and removed after the loop, so the element list is not
			// changed while it is iterated.
			for (Iterator j = menu.elementIterator("item"); j.hasNext();) {

				org.dom4j.Element item = (org.dom4j.Element) j.next();

				cat.debug("Found an item element with id=" + item.attributeValue("id"));

				// Verify user access rights and mark elements for removal if
				// needed.
				boolean hasAccess = userAccessRight(item);

				if (!hasAccess) {

					cat.debug("User doesn't have access, marking item with id=" + item.attributeValue("id")
							+ " for removal");

					itemsToRemove.add(item);
				}
			}

			int j;

			// Remove any elements that didn't have the needed user access
			// rights.
			for (j = 0; j < itemsToRemove.size(); j++) {

				menu.remove((org.dom4j.Element) itemsToRemove.get(j));
			}

			// After the loop j equals the number of items removed.
			cat.debug("Removed " + j + " elements due to missing access rights");
		}

		cat.debug("Done applying user access rights");
	}

	/**
	 * Translate textual attributes
	 */
	private void translateElements(XMLFormatHelper menuDefinition)
			throws RemoteException, NamingException, CreateException {

		// Translate textual attribute values.
		cat.debug("Translating textual attributes");

		TextResourceHelper trh = new TextResourceHelper();

		Document doc = menuDefinition.getDocument();

		Iterator i = doc.selectNodes("/menu").iterator();

		while (i.hasNext()) {

			// Get the menu definition.
			org.dom4j.Element menu = (org.dom4j.Element) i.next();

			cat.debug("Found a menu element");

			// Loop through the entire menu XML definition and translate
			// textual/usertext attributes.
			String title = menu.attributeValue("title");

			// Empty or absent texts are left as they are; translated values replace the attributes
			// in place, so the XML output also carries the translated text.
			if (title != null && !title.equals("")) {

				// Translate the "title" attribute.
				menu.addAttribute("title", trh.doTranslation(title));
			}

			for (Iterator j = menu.elementIterator("item"); j.hasNext();) {

				org.dom4j.Element item = (org.dom4j.Element) j.next();

				cat.debug("Found an item element with id=" + item.attributeValue("id"));

				// Translate the "text" attribute.
				String text = item.attributeValue("text");

				if (text != null && !text.equals("")) {

					item.addAttribute("text", trh.doTranslation(text));
				}

				// Translate the "mouseover" attribute.
				String mouseover = item.attributeValue("mouseover");

				if (mouseover != null && !mouseover.equals("")) {

					item.addAttribute("mouseover", trh.doTranslation(mouseover));
				}

				// Translate the "message" attribute in the "function"
				// conditions.
				for (Iterator k = item.elementIterator("conditions"); k.hasNext();) {

					org.dom4j.Element conditions = (org.dom4j.Element) k.next();

					for (Iterator l = conditions.elementIterator("function"); l.hasNext();) {

						org.dom4j.Element function = (org.dom4j.Element) l.next();

						// Translate the "message" attribute.
						String message = function.attributeValue("message");

						if (message != null && !message.equals("")) {

							function.addAttribute("message", trh.doTranslation(message));
						}
					}
				}
			}
		}

		cat.debug("Done translating textual attributes");
	}

	/**
	 * Generate the final JavaScript code
	 */
	private String generateJavaScript(XMLFormatHelper menuDefinition) throws RemoteException, NamingException,
			CreateException {

		// Setup the JavaScript to output.
		String jsTxt = "";

		// These temporaries are reused for each item, so conditions and actions must be attached
		// to tmpItem before it is added to the menu.
		jsTxt += "var tmpItem = null;";
		jsTxt += "var tmpAction = null;";
		jsTxt += "var tmpCondition = null;";

		// Find the menu.
		org.dom4j.Element element = (org.dom4j.Element) menuDefinition.getDocument().selectSingleNode("/menu");

		if (element != null) {

			// Create the top menu item.
			jsTxt += "myObject.contextmenu = new EcContextMenu(myObject, '"
					+ TextResourceHelper.encodeUnicode(element.attributeValue("title")) + "');";

		} else {

			// No menu element was found.
			jsTxt += "myObject.contextmenu = new EcContextMenu(myObject, '');";
		}

		// Loop through the menu items also resolve any conditions and actions.
		Iterator i = menuDefinition.getDocument().selectNodes("/menu/*").iterator();

		// All child elements of menu are walked, not only item; a divider is recognised by its id,
		// not by its element name.
		while (i.hasNext()) {

			org.dom4j.Element item = (org.dom4j.Element) i.next();

			String sID = "";
			if (item != null) {
				sID = item.attributeValue("id");
			} else {
				sID = "";
			}

			cat.debug("MenuItem's ID:" + sID);

			if ("divider".equals(sID)) {
				jsTxt += "myObject.contextmenu.add(new EcContextMenuDivider());";

			} else {
				// In case id is not set, we ignore this menu item.
				if (sID != null && !sID.equals("")) {

					// Get any conditions that has been set.
					String jsTxtFunctions = generateConditions(item);

					// Get all actions that has been set.
					String jsTxtAction = generateActions(item);

					// Insert the data.
					String sTxt = TextResourceHelper.encodeUnicode(item.attributeValue("text"));
					String sMouse = "";
					String tmpMouse = item.attributeValue("mouseover");

					if (tmpMouse != null) {
						sMouse = TextResourceHelper.encodeUnicode(tmpMouse);
					}

					// If mouse over is not set, let's set it to be the same as
					// the text.
					if ("".equals(sMouse)) {

						sMouse = sTxt;
					}

					// Create the item.
					jsTxt += "tmpItem = new EcContextMenuItem('" + sID + "','" + sTxt + "','" + sMouse + "');";

					// Add the conditions for this item (if any).
					jsTxt += jsTxtFunctions;

					// Add any actions for this item (if any).
					jsTxt += jsTxtAction;

					// Add this item to the list in the item menu.
					jsTxt += "myObject.contextmenu.add(tmpItem);";
				}
			}
		}

		return jsTxt;
	}

	/**
	 * Generate JavaScript for actions.
	 */
	private String generateActions(org.dom4j.Element item) {

		String jsTxtAction = "";

		// Get any actions that has been set.
		Iterator iActions = item.selectNodes("./action/*").iterator();

		while (iActions.hasNext()) {

			// Each child of action becomes its own EcContextMenuAction holding one name/value
			// pair; a missing or empty name is skipped.
			org.dom4j.Element eActions = (org.dom4j.Element) iActions.next();

			String argName = eActions.attributeValue("name");
			String argValue = eActions.attributeValue("value");

			cat.debug("MenuItem  action:" + argName + "=" + argValue);

			if (argName != null && !"".equals(argName)) {

				// Create the JavaScript for this action.
				jsTxtAction += "tmpAction = new EcContextMenuAction();";
				jsTxtAction += "tmpAction.add('" + argName + "','" + argValue + "');";
				jsTxtAction += "tmpItem.addAction(tmpAction);";
			}
		}

		return jsTxtAction;
	}

	/**
	 * Generate JavaScript for condition.
	 */
	private String generateConditions(org.dom4j.Element item) {

		// Get any conditions that has been set.
		String jsTxtFunctions = "";

		// Function children are matched by local name, so any namespace prefix is accepted.
		Iterator iFunctions = item.selectNodes("./conditions/*[local-name()='function']").iterator();

		while (iFunctions.hasNext()) {

			org.dom4j.Element eFunction = (org.dom4j.Element) iFunctions.next();

			String funcMsg = TextResourceHelper.encodeUnicode(eFunction.attributeValue("message"));
			String funcShow = eFunction.attributeValue("show");
			// The element text of the function becomes the condition body, the third constructor
			// argument.
			String funcImpl = eFunction.getText();

			cat.debug("MenuItem  function message:" + funcMsg);
			cat.debug("MenuItem  function show:" + funcShow);
			cat.debug("MenuItem  function impl:" + funcImpl);

			// Create the JavaScript.
			jsTxtFunctions += "tmpCondition = new EcContextMenuCondition('" + funcMsg + "','" + funcShow + "','"
					+ funcImpl + "');";
			jsTxtFunctions += "tmpItem.addCondition(tmpCondition);";
		}

		return jsTxtFunctions;
	}

	/**
	 * Determine if the logged in user should have access to the current menu
	 * item.
	 */
	private boolean userAccessRight(org.dom4j.Element item) throws RemoteException, NamingException, CreateException {

		// Check if the current menu item has a threshold value, meaning that
		// certain rights are
		// needed for it to be displayed.
		org.dom4j.Element objectAccess = (org.dom4j.Element) item.selectSingleNode("./conditions/objectAccess");

		// Items without conditions/objectAccess are shown to every user; otherwise the user's
		// level for the URL must reach the threshold, so threshold 2 passes at level 2 and fails
		// at level 1.
		boolean hasAccess = false;

		if (objectAccess != null) {

			String accessUrl = objectAccess.getText();
			String accessLevelStr = objectAccess.attributeValue("threshold");
			// threshold must parse as an integer; a missing or non-numeric value throws and aborts
			// the whole transform through the catch below.
			Integer accessLevelInt = new Integer(accessLevelStr);

			// Get the access level for this url for the current user.
			ObjectAccessInfo accessInfo = ObjectAccessMgr.getObjectAccessInfo();

			cat.debug("access url:" + accessUrl);
			cat.debug("accessUrl level:" + accessInfo.getAccessLevel(accessUrl));
			cat.debug("required  level:" + accessLevelInt.intValue());

			if (accessInfo.getAccessLevel(accessUrl) >= accessLevelInt.intValue()) {

				cat.debug("YES, GOT ACCESS");

				hasAccess = true;

			} else {

				cat.debug("NO, USER DOESN'T HAVE ACCESS");
			}

		} else {

			cat.debug("ACCESSLEVEL NOT DEFINED, ASSUMING POSITIVE ACCESS FOR ALL USERS");

			hasAccess = true;
		}

		return hasAccess;
	}
}
