/*
 * Builds HTML form controls through a SaxonEmitter as static helpers: plain labels, text, password
 * and textarea fields, date and number inputs, checkboxes, and a link with an image that opens a
 * popup or a calendar. Each control method opens a tag, writes its attributes, and closes the tag
 * with the code that writeStartTag returned. The label path instead writes a class, a title and
 * text onto whatever element the caller already has open. The string, date and number methods
 * build a CSS class the same way: the verification status, with an "_underline" suffix when there
 * is no value, then " disabled" or " mandatory". isDef decides whether each optional attribute is
 * written.
 */
package com.ec.pf.screenlet.common.model.web;

import javax.xml.transform.TransformerException;

/*
 * TODO: General issue: When using , operator for numbers,
 *       should the display format be implied? 
 */

/**
 * Contains static methods do emit various components
 */
public class ComponentEmitter {
	
	/**
	 * Emit label
	 */
	public static boolean emitLabel(
			SaxonEmitter emitter,
			String dataValue, 
			String verificationStatus, 
			String verificationText) throws TransformerException {
		
		// The class and title go on the element the caller has open, because this method opens no
		// tag. For example, status "warn" with an empty value gives class "warn_underline".
		if (isDef(verificationStatus)) {
			if (isDef(dataValue))
				emitter.writeAttribute("class", verificationStatus);
			else
				emitter.writeAttribute("class", verificationStatus + "_underline");
				
			// A title is only written when a verification status exists, so verificationText alone
			// is ignored.
			if (isDef(verificationText))
				emitter.writeAttribute("title", verificationText);				
		}
		
		// Attributes are all written before the content; an undefined value leaves the element
		// empty.
		if (isDef(dataValue))
			emitter.writeContent(dataValue);
		// Every emit method returns true on every path, and the label paths of the other methods
		// return this result.
		return true;
	}
	
	/**
	 * Emit String
	 */
	public static boolean emitString(
			SaxonEmitter emitter, 
			String objName, 
			String dataValue, 
			String viewType, 
			String size, 
			String editable, 
			String maxLength, 
			String subTypeVar, 
			String viewTextAreaCols, 
			String viewTextAreaRows,
			boolean popup,
			String rowCounter,
			String dataRequired,
			String tabOrder,
			String verificationStatus, 
			String verificationText) throws TransformerException {
		
		// Both a "hiddentext" subtype and a "label" view collapse to plain text with no input
		// element.
		if ("hiddentext".equals(subTypeVar) || "label".equals(viewType)) 
			return emitLabel(emitter, dataValue, verificationStatus, verificationText);
		
		// The boolean is concatenated as "true" or "false". For example, objName "amount" with
		// popup true gives myObject.ECClickRowField('amount',true).
		String onFocusValue = "myObject.ECClickRowField('" + objName + "'," + popup + ")";
		// Only the exact string "false" disables the field; null, "true" or "popup" leave it
		// editable here.
		boolean isDisabled = "false".equals(editable);
		int inputCode;
		
		if ("textarea".equals(subTypeVar)) {
			inputCode = emitter.writeStartTag("textarea");
			
			emitter.writeAttribute("name", objName);	
			
			// This is a little bit broken. For multi row repeaters, using the static rowCounter is a huge hack...
			if ("1".equals(rowCounter))
				emitter.writeAttribute("id", "myObject_" + objName);
			
			emitter.writeAttribute("onfocus", onFocusValue);
			
			if (isDef(maxLength))
				emitter.writeAttribute("maxlength", maxLength);

			if (isDef(viewTextAreaCols))
				emitter.writeAttribute("cols", viewTextAreaCols);
			
			if (isDef(viewTextAreaRows))
				emitter.writeAttribute("rows", viewTextAreaRows);

			// Worked example: status "warn", empty value, rows "1", editable, required "true"
			// gives "warn_underline popup mandatory".
			String classString = "";
			if (isDef(verificationStatus)) {
				if (isDef(dataValue)) 
					classString = verificationStatus;			
				else
					classString = verificationStatus + "_underline";			
				
				if (isDef(verificationText)) 
					emitter.writeAttribute("title", verificationText);				
			}			
		    
			// isDef is checked first so a null row count cannot reach equals.
			if (isDef(viewTextAreaRows) 
					&& viewTextAreaRows.equals("1")) {
				classString += " popup";
			}
					
			// In the textarea branch only "false" makes the field readonly; editable "popup" has
			// no effect.
			if (isDisabled) {
				classString += " disabled";
				emitter.writeAttribute("readonly", "readonly");
			} else {
				// " mandatory" is only added to editable, empty, required fields, so a disabled
				// field never shows as mandatory.
				if (!isDef(dataValue) && "true".equals(dataRequired))
					classString += " mandatory";				
			}
			
			// When no verification status is set, the string starts with a space; trim removes it,
			// e.g. " disabled" becomes "disabled".
			if (classString.length() > 0)
				emitter.writeAttribute("class", classString.trim());

			if (isDef(tabOrder))
				emitter.writeAttribute("tabindex", tabOrder);
			
			// The textarea value goes in as element content, while the input branch puts it in a
			// value attribute.
			if (isDef(dataValue))
				emitter.writeContent(dataValue);
			
			emitter.writeEndTag(inputCode);
			
		} else {
		
			String typeValue = "text";
			// With size "120px" the style becomes "text-align:left;width:120px"; without a size
			// only the alignment remains.
			String styleValue = "text-align:left;";
			if (isDef(size))
				styleValue += "width:" + size;
			
			inputCode = emitter.writeStartTag("input");
			emitter.writeAttribute("name", objName);		
			
			// This is a little bit broken. For multi row repeaters, using the static rowCounter is a huge hack...
			if ("1".equals(rowCounter))
				emitter.writeAttribute("id", "myObject_" + objName);

			emitter.writeAttribute("value", dataValue);
			emitter.writeAttribute("onfocus", onFocusValue);
			emitter.writeAttribute("style", styleValue); 
			
			if (isDef(maxLength))
				emitter.writeAttribute("maxlength", maxLength);
		
			String classString = "";
			if (isDef(verificationStatus)) {
				if (isDef(dataValue)) 
					classString = verificationStatus;			
				else
					classString = verificationStatus + "_underline";			
				
				if (isDef(verificationText)) 
					emitter.writeAttribute("title", verificationText);				
			}			
		      
		   
			if (isDisabled) 
				classString += " disabled";
		
			// Editable "popup" makes the input readonly without the disabled class and also
			// suppresses " mandatory".
			if (isDisabled || "popup".equals(editable)) {
				emitter.writeAttribute("readonly", "readonly");	
			} else {
				if (!isDef(dataValue) && "true".equals(dataRequired))
					classString += " mandatory";
			}
			
			if (classString.length() > 0)
				emitter.writeAttribute("class", classString.trim());
			
			
			// Only a "password" view changes the type; every other view, including null, keeps
			// "text".
			if ("password".equals(viewType))
				typeValue = "password";
			
			if (isDef(tabOrder))
				emitter.writeAttribute("tabindex", tabOrder);
			
		    emitter.writeAttribute("type", typeValue);
			emitter.writeEndTag(inputCode);
		}
		
		return true;
	}
		
	/**
	 * Emit Date
	 */
	public static boolean emitDate(
			SaxonEmitter emitter, 
			String objName, 
			String dataValue, 
			String viewType, 
			String viewFormatMask,
			String size, 
			String editable,
			String rowCounter,
			String dataRequired,			
			String tabOrder,	
			String verificationStatus, 
			String verificationText) throws TransformerException {
		
		String formattedDate = "" ; 
		// An empty or null value stays an empty string instead of being passed to the formatter.
		if (isDef(dataValue)) {
			if (isDef(viewFormatMask))
				formattedDate = DateFormatEmitter.format(dataValue, viewFormatMask);
			else
				formattedDate = DateFormatEmitter.format(dataValue, "yyyy-MM-dd HH:mm:ss");	
		}
		// The label path gets the formatted date, not the raw value.
		if ("label".equals(viewType)) 			
			return emitLabel(emitter, formattedDate, verificationStatus, verificationText);
	
		
		
		String onFocusValue = "myObject.ECClickRowField('" + objName + "',false)";
		boolean isDisabled = "false".equals(editable);
		
		int inputCode = emitter.writeStartTag("input");
		
		emitter.writeAttribute("name", objName);
		
		// This is a little bit broken. For multi row repeaters, using the static rowCounter is a huge hack...
		if ("1".equals(rowCounter)) 
			emitter.writeAttribute("id", "myObject_" + objName);
		
		emitter.writeAttribute("onfocus", onFocusValue);
		emitter.writeAttribute("value", formattedDate);
		
		if (isDef(size)) 
			emitter.writeAttribute("style", "width:" + size);
		
		String classString = "";
		if (isDef(verificationStatus)) {
			// The underline choice tests the raw dataValue, not formattedDate.
			if (isDef(dataValue)) 
				classString = verificationStatus;			
			else
				classString = verificationStatus + "_underline";			
			
			if (isDef(verificationText)) 
				emitter.writeAttribute("title", verificationText);				
		}			
	      
		if (isDisabled) 
			classString += " disabled";
		
		// Editable "calendar" gives a readonly input that is not styled as disabled, and, like
		// "false", it prevents the mandatory class.
		if (isDisabled || "calendar".equals(editable)) {
			emitter.writeAttribute("readonly", "readonly");	
		} else {
			if (!isDef(dataValue) && "true".equals(dataRequired))
				classString += " mandatory";
		}
		
		if (classString.length() > 0)
			emitter.writeAttribute("class", classString.trim());
		
		if (isDef(tabOrder))
			emitter.writeAttribute("tabindex", tabOrder);
		
		emitter.writeEndTag(inputCode);
				
		return true;
	}
	
	/**
	 * Emit formatted number
	 */
	public static boolean emitNumber(
			SaxonEmitter emitter,
			String objName, 
			String dataValue, 
			String viewType, 
			String viewFormatMask, 
			String size, 
			String editable, 
			String maxLength,
			boolean popup,
			String rowCounter,
			String dataRequired,			
			String tabOrder,
			String verificationStatus, 
			String verificationText) throws TransformerException {

		// An undefined value skips formatting entirely, so the value attribute is written as an
		// empty string.
		String formattedNumber = "";
		
		if (isDef(dataValue)) {
			
			// The formatter is fetched with the mask even when the mask is undefined; the mask
			// check only chooses the pattern passed to formatFloat.
			CommonFormatEmitter numberFormatEmitter = emitter.getNumberFormatEmitter(viewFormatMask);
			
			if (isDef(viewFormatMask))
				formattedNumber = numberFormatEmitter.formatFloat(viewFormatMask, dataValue);	
			else
				formattedNumber = numberFormatEmitter.formatFloat("0.##########", dataValue);	
			
		}
		if ("label".equals(viewType)) 			
			return emitLabel(emitter, formattedNumber, verificationStatus, verificationText); 
		
		String onFocusValue = "myObject.ECClickRowField('" + objName + "'," + popup + ")";
		boolean isDisabled = "false".equals(editable);
		
		int inputCode = emitter.writeStartTag("input");
		
		emitter.writeAttribute("name", objName);
		
		// This is a little bit broken. For multi row repeaters, using the static rowCounter is a huge hack...
		if ("1".equals(rowCounter))
			emitter.writeAttribute("id", "myObject_" + objName);
		
		emitter.writeAttribute("onfocus", onFocusValue);

		if (isDef(size)) 
			emitter.writeAttribute("style", "width:" + size);			
			
		// The class always starts with "number", so the length check below always passes. For
		// example, status "warn", value "5" and editable "false" give "number warn disabled".
		String classString = "number";
		if (isDef(verificationStatus)) {
			if (isDef(dataValue)) 
				classString += " " + verificationStatus;			
			else
				classString += " " + verificationStatus + "_underline";			
			
			if (isDef(verificationText)) 
				emitter.writeAttribute("title", verificationText);				
		}			
	      
			
		if (isDisabled) 
			classString += " disabled";
		else {
			if (!isDef(dataValue) && "true".equals(dataRequired))
				classString += " mandatory";
		}
		
		if (classString.length() > 0)
			emitter.writeAttribute("class", classString.trim());
		
		emitter.writeAttribute("value", formattedNumber);
		
		// TODO: some convention for the default...
		if (!isDef(maxLength))
			maxLength = "42";
		// maxlength is always written here, falling back to the default above when none is given.
		emitter.writeAttribute("maxlength", maxLength);
		
		if (isDef(tabOrder))
			emitter.writeAttribute("tabindex", tabOrder);
		
		// Readonly is written after the class, and editable "popup" makes the field readonly
		// without the disabled class.
		if (isDisabled || "popup".equals(editable))
			emitter.writeAttribute("readonly", "readonly");
		
		emitter.writeEndTag(inputCode);
		
		return true;			
	}
	
	/**
	 * Emit checkbox
	 */
	public static boolean emitCheckbox(
			SaxonEmitter emitter, 
			String objName, 
			String dataValue, 
			String editable,
			String rowCounter,
			String tabOrder,
			String verificationStatus, 
			String verificationText) throws TransformerException {
		
		String onFocusValue = "myObject.ECClickRowField('" + objName + "',false)";
		int inputCode = emitter.writeStartTag("input");
		
		emitter.writeAttribute("type", "checkbox");
		emitter.writeAttribute("name", objName);
		
		// This is a little bit broken. For multi row repeaters, using the static rowCounter is a huge hack...
		if ("1".equals(rowCounter))
			emitter.writeAttribute("id", "myObject_" + objName);

		// The raw value is kept as the value attribute whether or not the box ends up checked.
		emitter.writeAttribute("value", dataValue);
		
		String cssClass = "chk";
		
		emitter.writeAttribute("onfocus", onFocusValue);
			
		// Only "true" or "Y" check the box; "yes", "1" or null leave it unchecked.
		if ("true".equals(dataValue) || "Y".equals(dataValue)) 
			emitter.writeAttribute("checked", "checked");

		// A non-editable checkbox gets disabled rather than readonly.
		if ("false".equals(editable))
			emitter.writeAttribute("disabled", "disabled");
		
		// Unlike the other controls, the checkbox always uses the underline variant, whatever the
		// value is.
		if (isDef(verificationStatus)) {
			cssClass += " " + verificationStatus + "_underline";			
			
			if (isDef(verificationText)) 
				emitter.writeAttribute("title", verificationText);				
		}			
	    // The class attribute is always written because the class starts with "chk".
	    emitter.writeAttribute("class", cssClass);

		if (isDef(tabOrder))
			emitter.writeAttribute("tabindex", tabOrder);

		emitter.writeEndTag(inputCode);
		
		return true;
	}
	
	/**
	 * Writes an anchor that wraps an image. The onclick calls a popup or a date handler with the
	 * row and column counters.
	 */
	public static void emitPopupDatePicker(
			SaxonEmitter emitter, 
			boolean popup,
			String rowCounter,
			String colCounter,
			String tabOrder) throws TransformerException {
		
		int aCode = emitter.writeStartTag("a");
		
		// The status text comes from the emitter already prepared for JavaScript, while the image
		// alt below uses the raw message.
		emitter.writeAttribute("onmouseover", "setStatusText('" + emitter.getPopupMessageJs() + "');");	
		emitter.writeAttribute("onmouseout", "clearStatusText();");
		
		emitter.writeAttribute("href", "clearStatusText();");
		emitter.writeAttribute("onmouseout", "clearStatusText();");

		emitter.writeAttribute("href", "javascript:;");
			
		String onclickValue = null;
		
		// The counters are inserted unquoted, so they become numeric JavaScript arguments. For
		// example, row "3" and column "2" give myObject.EcDateClicked(3,2).
		if (popup)
			onclickValue = "myObject.ECClickRowPopup(" + rowCounter + "," + colCounter + ")";
		else
			onclickValue = "myObject.EcDateClicked(" + rowCounter + "," + colCounter + ")";
		
		emitter.writeAttribute("onclick", onclickValue);
		
		if (isDef(tabOrder))
			emitter.writeAttribute("tabindex", tabOrder);

		int imgCode = emitter.writeStartTag("img");
			
		emitter.writeAttribute("alt", emitter.getPopupMessageRaw());
		emitter.writeAttribute("class", "function");
		
		// Only the calendar image sets border "0".
		if (popup) 
			emitter.writeAttribute("src", "/skin/images/buttons/popup.gif");
			
		else {
			emitter.writeAttribute("src", "/skin/images/icons/cal.gif"); 
			emitter.writeAttribute("border", "0"); 
		}
			
		// The image is closed before the anchor so the end tags follow the nesting of the start
		// tags.
		emitter.writeEndTag(imgCode);
		emitter.writeEndTag(aCode);
	}
	
	/**
	 * Checks if a StringVar is defined
	 */
	public static final boolean isDef(String text) {
		// Null and "" count as undefined, but whitespace such as " " counts as defined.
		return text!=null && text.length() > 0;
	}
}
