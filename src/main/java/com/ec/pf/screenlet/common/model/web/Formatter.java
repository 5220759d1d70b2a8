/*
 * Turns a request document made of class, meta and obj parts into a data document. The output
 * holds a class element that lists each property's metadata, and one object element per obj row.
 * Each object carries the row's status, dates, revision attributes and id, plus one property
 * element per value. The meta pass registers a PropertyValues entry for each meta child, keyed by
 * that child's element name. For each row, readPropertyValues fills those shared entries from the
 * row's status, date, revision, unit and id elements before the datavalue children become property
 * elements. The entries are cleared at the start of every row.
 */
package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.util.transform.IRequestTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;

public class Formatter implements IRequestTransformer 
{
	private static final Logger log = Logger.getLogger(Formatter.class.getName());
	
	/**
	 * Holds one property's display name and, indexed by the constants below, the text read for it
	 * from each metadata element of the current row; a field stays null when the row has no entry
	 * for the property.
	 */
	class PropertyValues
	{
		static final int STATUS = 0;
		static final int DATAREVTEXT = 1;
		static final int DATADAYTIME = 2;
		static final int DATALASTUPDATEDDATE = 3;
		static final int VIEWUNIT = 4;
		static final int ID = 5;
		static final int DATAREVEVENT = 6;
		
		String name;
		String propFields[] = new String[7];
		
		PropertyValues(String name)
		{
			this.name = name;			
		}
		
		/**
		 * Resets all seven fields so that values from the previous row cannot carry over.
		 */
		void clean()
		{
			propFields[STATUS] = null;
			propFields[DATAREVTEXT] = null;
			propFields[DATADAYTIME] = null;
			propFields[DATALASTUPDATEDDATE] = null;
			propFields[VIEWUNIT] = null;
			propFields[ID] = null;
			propFields[DATAREVEVENT] = null;
		}
	}
	
	/**
	 * Used for value elements that have no matching meta entry; it is never filled, so such
	 * properties get an empty name and null metadata fields.
	 */
	private PropertyValues emptyPropertyValues = new PropertyValues("");
	
	/**
	 * Walks the children of one row-level element such as status. Each child element whose name is
	 * a registered property key stores its text in that property's fieldId slot. Text nodes supply
	 * the row-level value, and each one overwrites the last after trimming. So
	 * <status>modify<p1>x</p1></status> sets p1's status slot to x and returns modify, but any
	 * text after the last child, even whitespace, would replace it.
	 */
	private String readPropertyValues(Element propertyNameElement, Map numberToPropertyMap, int fieldId)
	{
		String objectValue = null;
		
		for( Iterator childIterator = propertyNameElement.nodeIterator( ); childIterator.hasNext(); )
		{
			Node childNode = (Node)childIterator.next();
			if( childNode instanceof Element )
			{
				PropertyValues propVal = (PropertyValues)numberToPropertyMap.get( childNode.getName() );
				if( propVal != null )
				{
					propVal.propFields[ fieldId ] = childNode.getText();
				}
			}
			else if( childNode instanceof Text )
			{
				objectValue = ((Text)childNode).getText().trim();
			}
		}
		
		return objectValue;
	}	
	
	public Document transform(Document data, Map args) throws TransformerException 
	{
		try
		{						
			Element requestElm = data.getRootElement();
			
			Document outDoc = DocumentHelper.createDocument();
			Element dataElement = outDoc.addElement("data");
			
			// A missing or non-request root yields an empty data element rather than an error.
			if( (requestElm == null) || !"request".equals(requestElm.getName()) )
				return outDoc;			
						
			String objectName = null;
			Element metaElement = null;
			Element objElement = null;
			
			//Each property in <obj> part of document comes with metadata describing its state,
			//which is kept in <meta> part of document. Counter "numberToPropertyMap" identifies the property, and is used to quickly 
			//match the property with its metadata
			HashMap numberToPropertyMap = new HashMap();
			List numberToPropertyList = new ArrayList();
			
			// If class, obj or meta appear more than once, the last occurrence is used.
			for( Iterator reqIter = requestElm.elementIterator( ); reqIter.hasNext( ); )
			{
				Element reqSubElement = (Element)reqIter.next();
				String reqSubName = reqSubElement.getName();
				
				if( "class".equals(reqSubName) )
				{
					objectName = reqSubElement.getText();
				}
				else if( "obj".equals(reqSubName) )
				{
					objElement = reqSubElement;
				}
				else if( "meta".equals(reqSubName) )
				{
					metaElement = reqSubElement;
				}
			}
			
			// Without a class name, only the bare data element is returned, even when meta and obj
			// are present.
			if( objectName == null )
				return outDoc;
			
			Element classElement = dataElement.addElement("class");
			classElement.addAttribute("name", objectName);
			
			if( metaElement != null )
			{			
				for( Iterator metaIterator = metaElement.elementIterator( ); metaIterator.hasNext( ); )
				{
					Element metaSubElement = (Element)metaIterator.next();
					String metaSubName = metaSubElement.getName();
					
					//We are now within the meta data for the property. "property" element wraps the meta-data for this property
					Element propertyElement = classElement.addElement( "property" );				
							
					//Fill in meta data
					for( Iterator metaFieldsIterator = metaSubElement.elementIterator( ); metaFieldsIterator.hasNext( ); )
					{
						Element metaFieldElement = (Element)metaFieldsIterator.next();
						String fieldName = metaFieldElement.getName();
						String fieldValue = metaFieldElement.getText();
						propertyElement.addAttribute(fieldName, fieldValue);
						
						if( "name".equals(fieldName) )
						{
							//For each property we want to identify its state using property number (see @numberToPropertyMap counter and above)
							PropertyValues propertyValues = new PropertyValues(fieldValue);
							// Keyed by the meta child's element name, which is the name obj rows
							// use for this property; a repeated key replaces the earlier map
							// entry, while the list keeps both.
							numberToPropertyMap.put(metaSubName, propertyValues);
							numberToPropertyList.add(propertyValues);
						}
					}
				}
			}		
			
			if( objElement == null )
				return outDoc;
			
			int propertyValuesCount = numberToPropertyList.size();
			// The array copy gives indexed access for the per-row clean loop.
			PropertyValues propertyValues[] = new PropertyValues[propertyValuesCount];
			for( int i=0; i<propertyValuesCount; i++ )
			{
				propertyValues[i] = (PropertyValues)numberToPropertyList.get( i );
			}		
				
			for( Iterator objIterator = objElement.elementIterator( ); objIterator.hasNext( ); )
			{
				Element objRowElement = (Element)objIterator.next();
				
				//Counter objects shall be re-initialized before we process each new object
				for( int i=0; i<propertyValuesCount; i++ )
				{
					propertyValues[i].clean();
				}
				
				// Every obj child becomes an object element, whatever its own element name.
				Element objectElement = dataElement.addElement("object");
				
				Element dataValueElement = null;
				
				objectElement.addAttribute("name", objectName);
				
				for( Iterator propertyNameIterator = objRowElement.elementIterator(); propertyNameIterator.hasNext(); )
				{
					Element propertyNameElement = (Element)propertyNameIterator.next();
					String propertyName = propertyNameElement.getName();
					
					String objValue;
					if( "status".equals(propertyName) )
					{
						objValue = readPropertyValues( propertyNameElement, numberToPropertyMap, PropertyValues.STATUS );
						objectElement.addAttribute(propertyName, objValue);
					}
					else if( "datalastupdateddate".equals(propertyName) )
					{
						objValue = readPropertyValues( propertyNameElement, numberToPropertyMap, PropertyValues.DATALASTUPDATEDDATE );
						objectElement.addAttribute(propertyName, objValue);
					}
					else if( "datarevtext".equals(propertyName) )
					{
						objValue = readPropertyValues( propertyNameElement, numberToPropertyMap, PropertyValues.DATAREVTEXT );
						// Revision text and revision event are added only when non-empty, while
						// status and last-updated date are set as read.
						if( (objValue != null) && (objValue.length()>0) )
							objectElement.addAttribute(propertyName, objValue);
					}
					else if( "datadaytime".equals(propertyName) )
					{
						readPropertyValues( propertyNameElement, numberToPropertyMap, PropertyValues.DATADAYTIME );
					}	
					else if( "viewunit".equals(propertyName) )
					{
						readPropertyValues( propertyNameElement, numberToPropertyMap, PropertyValues.VIEWUNIT );
					}			
					else if( "id".equals(propertyName) )
					{
						// The row id goes into an id child element, and the per-property ids are
						// read into the ID slots.
						objectElement.addElement("id").addText(propertyNameElement.getText());
						readPropertyValues( propertyNameElement, numberToPropertyMap, PropertyValues.ID);
					}	
					else if( "datavalue".equals(propertyName) )
					{						
						// Value children are only remembered here and handled after this loop, so
						// every metadata element of the row has been read, whatever order the row
						// lists them in.
						dataValueElement = propertyNameElement;
					}
					else if( "datarevevent".equals(propertyName) )
					{
						objValue = readPropertyValues( propertyNameElement, numberToPropertyMap, PropertyValues.DATAREVEVENT );
						if( (objValue != null) && (objValue.length()>0) )
							objectElement.addAttribute(propertyName, objValue);
					}							
				}				
								
				if( dataValueElement != null )
				{
					for( Iterator valueFieldIterator = dataValueElement.elementIterator(); valueFieldIterator.hasNext( ); )
					{
						Element typeElement = (Element)valueFieldIterator.next();
						String typeName = typeElement.getName();
						String dataValue = typeElement.getText();					
	
						// A value element's name is looked up among the meta keys; for example,
						// <p1>42</p1> under datavalue becomes a property that takes its name from
						// p1's meta entry, with datavalue 42.
						PropertyValues propVals = (PropertyValues)numberToPropertyMap.get( typeName );
				
						Element propertyElement = objectElement.addElement( "property" );
						
						if( propVals == null )
						{
							propVals = emptyPropertyValues;
							// Missing metadata is logged, and the value is still emitted.
							log.error( "Error in input - found \"obj\", but not corresponding \"meta\" for property " + typeName );
						}
	
						//Put meta data for this property
						propertyElement.addAttribute( "name", propVals.name );
						propertyElement.addAttribute( "datavalue", dataValue );
						propertyElement.addAttribute( "status", propVals.propFields[PropertyValues.STATUS] );
						propertyElement.addAttribute( "datadaytime", propVals.propFields[PropertyValues.DATADAYTIME] );
						propertyElement.addAttribute( "datalastupdateddate", propVals.propFields[PropertyValues.DATALASTUPDATEDDATE] );
						propertyElement.addAttribute( "id", propVals.propFields[PropertyValues.ID] );
						
						String dataRevText = propVals.propFields[PropertyValues.DATAREVTEXT];
						if( (dataRevText != null) && (dataRevText.length()>0) )
							propertyElement.addAttribute( "datarevtext", dataRevText );
	
						String viewUnit = propVals.propFields[PropertyValues.VIEWUNIT];
						if( (viewUnit != null) && (viewUnit.length()>0) )
							propertyElement.addAttribute( "viewunit", viewUnit );
						
						String dataRevEvent = propVals.propFields[PropertyValues.DATAREVEVENT];
						if( (dataRevEvent != null) && (dataRevEvent.length()>0) )
							propertyElement.addAttribute( "datarevevent", dataRevEvent );	
					}
				}							
			}
			
			return outDoc;
		} 
		catch (Exception e) 
		{
			log.warn( "Crashed", e );
			// Any failure during the transform is logged and wrapped, so callers only ever see
			// TransformerException.
			throw new TransformerException("Formatter failed ", e);
		}
	}	
}
