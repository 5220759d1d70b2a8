/*
 * Assigns grid rows, columns and group "1" to every property of the data/class element, and
 * appends a label element for each visible property, changing the document in place and returning
 * it. The placing argument sets where labels sit relative to properties. columnNumber (default 3)
 * sets how many visible properties share a row in the horizontal_vertical_labels_above layout.
 */
package com.ec.pf.screenlet.form.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.dom4j.Document;
import org.dom4j.Element;

public class AddFormLayout implements IDocumentTransformer{
	private static Category cat = Category.getInstance(AddFormLayout.class.getName());

	@SuppressWarnings("unchecked")
	public Document transform(Document data, Map args, ViewEvent viewEvent) throws TransformerException {

		// The document must contain a data/class element; without one classElement is null and the
		// next line throws.
		Element classElement = (Element)data.selectSingleNode("data/class");
		List properties = classElement.selectNodes("property");

		int propertyRow = 1;
		int labelRow = 1;
		int propertyCol=1;
		int labelCol=1;

		int i = 1;
		int index = 1;
		String viewGroup = "1"; //Default value
		
		String placing = (String)args.get("placing");
		
		if(cat.isDebugEnabled()) cat.debug("placing = " + placing);
		
		int columnNumber = 3; //default value
		if(args.get("columnNumber") != null){
			// A non-numeric value throws NumberFormatException, and zero makes the modulo used by
			// horizontal_vertical_labels_above throw ArithmeticException.
			columnNumber = Integer.parseInt((String)args.get("columnNumber"));
		} 
		
		if(cat.isDebugEnabled()) cat.debug("columnNumber = " + columnNumber);
		
		Iterator it = properties.iterator();
		int size = properties.size();
		while(it.hasNext()){
			Element property = (Element) it.next();
			String hidden = property.attributeValue("viewhidden");
			String propName = property.attributeValue("name");
			if(hidden == null || !hidden.equalsIgnoreCase("true")){

				if(cat.isDebugEnabled()) cat.debug("Create label element for this visible attribute " + propName);

				// i counts visible properties only, so hidden ones leave no gap; with
				// horizontal_labels_between the third visible property gets label column 5 and
				// property column 6.
				if("horizontal_labels_above".equals(placing)){
					propertyRow = 2;
					propertyCol=i;
					labelCol=i;
				}else if("horizontal_labels_between".equals(placing)){
					propertyCol=2*i;
					labelCol =2*i - 1 ;
				}else if("horizontal_vertical_labels_above".equals(placing)){
					propertyCol= 2*index;
					labelCol =2*index - 1 ;
				}else{
					// any other placing: labels in a column left of the properties
					propertyRow = i;
					propertyCol=2;
					labelRow=i;
				}
				property.addAttribute("viewrow", ""+propertyRow);
				property.addAttribute("viewcol", ""+propertyCol);
				property.addAttribute("viewgroup",viewGroup);

				Element labelElement = classElement.addElement("label");
				labelElement.addAttribute("name",propName);
				labelElement.addAttribute("viewgroup",viewGroup);
				labelElement.addAttribute("viewrow",""+labelRow);
				labelElement.addAttribute("viewcol",""+labelCol);
				if("horizontal_vertical_labels_above".equals(placing)){
					// After every columnNumber visible properties, both rows advance and index
					// restarts. With 3 columns, properties 1 to 3 sit in row 1 at columns 2, 4 and
					// 6, and property 4 starts row 2 at column 2.
					if(i%columnNumber==0){
						propertyRow ++;
						labelRow++;
						index = 1;
					}else{
						index++;
					}
				}
				i++;
			}else{
				if(cat.isDebugEnabled()) cat.debug("Non-visible element: " + propName);
				property.addAttribute("viewrow", "1");
				// size is decremented after use, so with five properties the first hidden one gets
				// column 5 and the next one column 4.
				property.addAttribute("viewcol",""+(size--));
				property.addAttribute("viewgroup",viewGroup);
			}
		}
		return data;
	}
}
