/*
 * Builds JavaScript assignment statements that fill a scrollable grid's client-side object from an
 * XML data document. One getValue reads W3C DOM nodes from an XSLT context, with a node set that
 * gives the column order. The other reads dom4j elements, with an already sorted property list and
 * include/exclude parameters. Both emit "t.meta_N_attr" lines for each class property, then
 * "t.obj_R_..." lines for each object row between //objstart and //objend markers, and end with
 * setRowCount/setColumnCount calls. MiniNode and MiniElement hold per-column state that is cleared
 * and refilled for each row, and appendEscaped prepares every value for a double-quoted JavaScript
 * literal.
 */
package com.ec.pf.screenlet.common.model.web;

import com.icl.saxon.Context;
import com.icl.saxon.expr.NodeSetValue;
import com.icl.saxon.expr.XPathException;
import com.icl.saxon.om.NodeEnumeration;
import com.icl.saxon.om.NodeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper functions for Scrollable Grid screenlet
 */
public class BufferEmitter {

	/**
	 * Shared log4j category used only for the start and end debug messages of both getValue
	 * methods.
	 */
	private static Category cat = Category.getInstance (BufferEmitter.class.getName ());

    /**
     * Orders MiniNode instances by ascending viewCol so Arrays.sort puts class properties into
     * column order; properties missing from the order map all have viewCol 0 and sort first,
     * keeping their document order because object sorting in Arrays.sort is stable.
     */
    class MiniNodeComparator implements Comparator {
        public MiniNodeComparator () {}

        public int compare (Object a, Object b) {
            int aVal = ((MiniNode) a).viewCol;
            int bVal = ((MiniNode) b).viewCol;

            if (aVal == bVal) return 0;
            else if (aVal > bVal) return 1;
            else return -1;
         }
    }

    /**
     * Per-column holder for the DOM path: the class property node and its column number, plus the
     * data attributes and value of the matching property in the row currently being written.
     */
    class MiniNode {
        String  name;
        Node    classNode;
        NamedNodeMap  dataNodeAttrs;
        String  dataValue;
        int     viewCol = 0;

        /**
         * viewCol becomes the 1-based position of this property's name in propertyOrder, or stays
         * 0 when the name is not listed there.
         */
        MiniNode (Node sourceClassNode, HashMap propertyOrder) {
            classNode = sourceClassNode;
            NamedNodeMap propertyAttrs = sourceClassNode.getAttributes();
            Node nameNode = propertyAttrs.getNamedItem ("name");
            if (nameNode != null) {
                name = nameNode.getNodeValue();
            }
            Integer obj = (Integer)propertyOrder.get (name);
            if (obj != null) {
                viewCol = obj;
            }
        }
    }

    /**
     * Per-column holder for the dom4j path; includeValues false suppresses this column's row
     * values while its meta lines are still written.
     */
    class MiniElement {
        String  name;
        Element classNode;
        Element objectPropertyElement;
        int     viewCol = 0;
        boolean includeValues = true;

        MiniElement (Element sourceClassNode, HashMap propertyOrder) {
            classNode = sourceClassNode;
            name = sourceClassNode.attributeValue ("name");
            Integer obj = (Integer)propertyOrder.get (name);
            if (obj != null) {
                viewCol = obj;
            }
        }
    }

    /**
     * Constructor
     */
    public BufferEmitter () {
        
    }
    
    /**
     * Returns the data to display on the scrollable grid in the form of
     * Javascript
     *
     * @param ctx context
     * @param param node set value to interpret
     * @exception XPathException
     * @return String value
     */
    public static String getValue (Context ctx, NodeSetValue param, String mainClass) throws XPathException {
        StringBuffer buf = new StringBuffer ();
        cat.debug ("Starting getValue");

        // The context node is expected to hold a "data" child, which in turn holds a "class" child
        // describing the columns and "object" children holding the rows.
        Node root = ctx.getContextNode ();
        BufferEmitter emitter = new BufferEmitter ();

        // Maps each property name in param to its 1-based position, e.g. nodes named a then b give
        // a=1, b=2; a repeated name keeps its later position.
        HashMap propertyOrder = new HashMap ();
        NodeEnumeration paramEnum = param.enumerate ();
        int order = 1;
        while (paramEnum.hasMoreElements()){
            NodeInfo node = (NodeInfo) paramEnum.nextElement();
            String name = node.getAttributeValue ("", "name");
            propertyOrder.put (name, new Integer(order));
            ++order;
        }


        // objectLen is the row counter and propertyLen the column counter; both are written in the
        // trailer even when data or class is missing.
        String              id;
        int                 objectLen = 0;
        int                 propertyLen = 0;
        Node                dataNode;
        dataNode = getChildNode (root, "data");
        // Without data or class the method writes only a JavaScript comment, skips the //objstart
        // marker and still emits //objend and zero counts.
        if (dataNode == null) {
            buf.append ("// could not find /data\n");
        } else {
            Node classNode = getChildNode (dataNode, "class");
            if (classNode == null) {
                buf.append ("// could not find /data/class\n");
            } else {
                NodeList classChildren = classNode.getChildNodes ();
                int classChildrenLen = classChildren.getLength();

                // Only "property" children of class become columns; text and other nodes are
                // ignored.
                List    childrenList  = new ArrayList ();
                for (int i=0; i<classChildrenLen; i++) {
                    Node propertyNode = classChildren.item(i);
                    if ("property".equals(propertyNode.getNodeName())) {
                        childrenList.add ( emitter.new MiniNode (propertyNode, propertyOrder) );
                    }
                }
                propertyLen = childrenList.size();
                MiniNode classNodes[] = new MiniNode[propertyLen];
                for (int i=0; i<propertyLen; i++) {
                    classNodes[i] = (MiniNode) childrenList.get(i);
                }
                Arrays.sort (classNodes, emitter.new MiniNodeComparator());
                // Lookup from property name to column holder used when filling rows; if two
                // properties share a name, the later sorted one replaces the earlier in the map,
                // so only it receives row data.
                Map classNodesMap = new HashMap ();
                for (int i=0; i<propertyLen; i++) {
                    Node        propertyNode  = classNodes[i].classNode;
                    NamedNodeMap  propertyAttrs = propertyNode.getAttributes();
                    classNodesMap.put (classNodes[i].name, classNodes[i]);
                    int propertyNo = classNodes[i].viewCol;

                    int propertyAttrsLen = propertyAttrs.getLength();
                    for (int j=0; j<propertyAttrsLen; j++) {
                        Node attrNode = propertyAttrs.item (j);
                        // For example, a property at column 2 with attribute viewwidth="80"
                        // produces t.meta_2_viewwidth="80"; every attribute of the class property
                        // is emitted, including name.
                        buf.append("t.meta_").append(propertyNo).append("_").append(attrNode.getNodeName()).append("=\"");
                        appendEscaped(buf, attrNode.getNodeValue());
                        buf.append ("\";\n");
                    }
                }
            
                buf.append ("//objstart\n");
                
                NodeList   dataNodeList = dataNode.getChildNodes();
                int        dataNodeLen = dataNodeList.getLength ();
                // Every "object" child increments the row number, whatever its class, so rows of
                // other classes still count in setRowCount.
                for (int i=0; i<dataNodeLen; i++) {
                    Node objectNode = dataNodeList.item (i);
                    
                    if ("object".equals(objectNode.getNodeName ())) {
                        NamedNodeMap  objectAttrs = objectNode.getAttributes();
                        
                        String objectName = "";
                        String objectStatus = "";
                        Node   attrNode = null;
                        objectLen++;
                        
                        // Prefix for this row's lines, e.g. "t.obj_3_" for the third object.
                        String objStart = "t.obj_"+objectLen+"_";
                        for (int no=0,length=objectAttrs.getLength(); no<length; no++) {
                            Node attribute = objectAttrs.item (no);                        
                            String name = attribute.getNodeName();
                            // name and status are held back from the generic output: name selects
                            // the class, and status is written later only for main-class rows.
                            if (name.equals ("name")) {
                                objectName = attribute.getNodeValue();  
                            } else if (name.equals ("status")) {
                                objectStatus = attribute.getNodeValue();                            
                            } else {
                                buf.append (objStart).append(name).append("=\"");
                                appendEscaped(buf, attribute.getNodeValue());
                                buf.append ("\";\n");          
                            }
                        }

                        // Only objects of mainClass get status, id and per-column values; other
                        // objects contribute just their remaining attribute lines.
                        if (mainClass.equals (objectName)) {                           
                            // Clears the previous row's values so columns this object does not
                            // supply come out empty instead of repeating old data.
                            for (int j=0; j<propertyLen; j++) {
                                classNodes[j].dataNodeAttrs = null;
                                classNodes[j].dataValue     = null;
                            }
                            
                            id = "";
                            NodeList objectProperties    = objectNode.getChildNodes();
                            int objectPropertiesLen = objectProperties.getLength ();
                            for (int j=0; j<objectPropertiesLen; j++) {
                                Node objectPropertyNode = objectProperties.item (j);
                                String objectPropertyName = objectPropertyNode.getNodeName ();
                                // The id is the value of the first child node of the id element,
                                // normally its text node.
                                if ("id".equals(objectPropertyName)) {
                                    NodeList idList = objectPropertyNode.getChildNodes();
                                    if (idList != null && idList.getLength() > 0) {
                                        id = idList.item (0).getNodeValue();
                                    }
                                }
                                if ("property".equals(objectPropertyName)) {
                                    NamedNodeMap  propertyAttrs = objectPropertyNode.getAttributes();
                                    String propertyName = "";
                                    String propertyValue = "";

                                    // A property without a name attribute is ignored, and a
                                    // missing datavalue gives an empty string.
                                    attrNode = propertyAttrs.getNamedItem ("name");                                
                                    if (attrNode != null) {
                                        propertyName = attrNode.getNodeValue();

                                        attrNode = propertyAttrs.getNamedItem ("datavalue");                                        
                                        if (attrNode != null) {
                                            propertyValue = attrNode.getNodeValue();
                                        }
                                        
                                        MiniNode propertyMiniNode = ((MiniNode)classNodesMap.get (propertyName));
                                        // Data properties that match no class property are
                                        // dropped.
                                        if (propertyMiniNode !=  null)  {                                        
                                            propertyMiniNode.dataNodeAttrs = propertyAttrs;
                                            propertyMiniNode.dataValue     = propertyValue;
                                        }
                                    }
                                }
                            }

                            buf.append (objStart).append("status=\"");
                            appendEscaped(buf, objectStatus);
                            buf.append ("\";\n");
                            // status_shadow is always written empty alongside status.
                            buf.append (objStart).append("status_shadow=\"\";\n");
                            buf.append (objStart).append("id=\"");
                            appendEscaped(buf, id);
                            buf.append ("\";\n");                            

                            // Every column writes datavalue_N, even when the row lacked that
                            // property, since appendEscaped adds nothing for null and leaves an
                            // empty literal.
                            for (int j=0; j<propertyLen; j++) {
                            	int propertyItem = classNodes[j].viewCol;
                                MiniNode classMiniNode = classNodes[j];

                                buf.append (objStart).append("datavalue_").append(propertyItem).append("=\"");
                                appendEscaped(buf, classMiniNode.dataValue);
                                buf.append ("\";\n");

                                NamedNodeMap attrs = classMiniNode.dataNodeAttrs;
                                if (attrs != null) {
                                    int attrsLen = attrs.getLength(); 
                                    for (int p=0; p<attrsLen; p++) {
                                        attrNode = attrs.item (p);
                                        String attrName = attrNode.getNodeName();                                        
                                        // name and datavalue are left out here because the column
                                        // number and datavalue_N already cover them; for example
                                        // an attribute x="1" on column 3 of row 1 gives
                                        // t.obj_1_x_3="1".
                                        if (!"name".equals(attrName) && !"datavalue".equals(attrName)) {
                                            buf.append (objStart).append(attrName).append("_").append(propertyItem).append("=\"");
                                            appendEscaped(buf, attrNode.getNodeValue());
                                            buf.append ("\";\n");
                                        }
                                    }
                                }                                                                
                            }
                        }                      
                    }
                }
            }
        }

        buf.append ("//objend\n");
        buf.append ("myObject.setRowCount(").append(objectLen).append(");\n");
        buf.append ("myObject.setColumnCount(").append(propertyLen).append(");\n");
        cat.debug ("Ending getValue");

        return buf.toString ();            
    }


    /**
     * Returns the data to display on the scrollable grid in the form of
     * Javascript
     *
     * @param dataNode Dom data node to output.
     * @param sortedProperty sorted list of propery
     * @param parameters parameters
     * @param mainClass name fo the class to render
     * @return String value
     */
    @SuppressWarnings("unchecked")
	public static String getValue (Element dataNode, List sortedProperty, Map parameters, String mainClass) {
        StringBuffer buf = new StringBuffer();
        cat.debug ("Starting getValue Dom4j");

        BufferEmitter emitter = new BufferEmitter ();        
        Iterator propertyIter;
        // When true, every property's values are written unless excludeproperty removes them;
        // includeproperty switches this to a whitelist.
        boolean defaultIncludeProperty =  true;
        boolean includeLabels = false;
        boolean excludeLabels = false;
        
        HashSet attributesSkipped = new HashSet();

        boolean skipAttributes   = false;

        // include and exclude are comma-separated lists of the categories datavalue, status,
        // recordstatus and layout, or all.
        String include = (String) parameters.get("include");
        String exclude = (String) parameters.get("exclude");
        
        boolean skipDataValue    = false;
        boolean skipRecordStatus = false;
        boolean skipStatus       = false;
        boolean skipLayout       = false;
        boolean skipId      	 = "true".equals(parameters.get("excludeid"));

        if (exclude != null) {
            // Surrounding commas make the matches whole-token, e.g. "status,layout" becomes
            // ",status,layout," so ",status," does not match inside "recordstatus".
            exclude = "," + exclude + ",";
            boolean skipAll = exclude.indexOf(",all,") >= 0;
            
            if (skipAll || exclude.indexOf(",datavalue,") >= 0 ) {
                skipDataValue=true;
            }
            if (skipAll || exclude.indexOf(",status,") >= 0 ) {
                skipStatus=true;
            }
            if (skipAll || exclude.indexOf(",recordstatus,") >= 0 ) {
                skipRecordStatus=true;
            }
            if (skipAll || exclude.indexOf(",layout,") >= 0 ) {
                skipLayout=true;
            }
        }

        // An include list without all skips each unlisted category; flags are only ever set to
        // true, so a category both excluded and included stays skipped.
        if (include != null) {
            include = "," + include + ",";
            if (include.indexOf(",all,") < 0) {
                if (!(include.indexOf(",datavalue,") >= 0) ) {
                    skipDataValue=true;
                }
                if (!(include.indexOf(",status,") >= 0) ) {
                    skipStatus=true;
                }
                if (!(include.indexOf(",recordstatus,") >= 0) ) {
                    skipRecordStatus=true;
                }
                if (!(include.indexOf(",layout,") >= 0) ) {
                    skipLayout=true;
                }
            }
        }

        // Turns the skipped categories into the concrete attribute names filtered from meta,
        // object and property output.
        if (skipDataValue) {
            attributesSkipped.add ("datavalue");
        }
        if (skipStatus) {
            attributesSkipped.add ("status");
            attributesSkipped.add ("status_shadow");
            attributesSkipped.add ("vieweditable");
        }
        if (skipLayout) {
            attributesSkipped.add ("viewwidth");
            attributesSkipped.add ("viewlabelhead");
            attributesSkipped.add ("viewtype");
            attributesSkipped.add ("viewrow");
            attributesSkipped.add ("viewcol");
            attributesSkipped.add ("viewgroup");
        }
        if (skipRecordStatus) {
            attributesSkipped.add ("datacreatedby");
            attributesSkipped.add ("datacreateddate");
            attributesSkipped.add ("datalastupdateddate");
            attributesSkipped.add ("datalastupdatedby");
            attributesSkipped.add ("datarevno");
            attributesSkipped.add ("datarevtext");
            attributesSkipped.add ("datadaytime");
            attributesSkipped.add ("dataenddate");            
            attributesSkipped.add ("dataappstate");
            attributesSkipped.add ("dataappby");
            attributesSkipped.add ("dataappdate");
        }
        
        // datarecordstatus is dropped only when both status and recordstatus are skipped.
        if (skipRecordStatus && skipStatus) {
            attributesSkipped.add ("datarecordstatus");
        }
        
        // Lets the output loops avoid set lookups when nothing is filtered.
        skipAttributes = attributesSkipped.size()>0;
        
        
        // Comma lists of property names; the token "labels" also matches every property whose
        // viewtype is "label".
        String includeProperty = (String) parameters.get("includeproperty");
        String excludeProperty = (String) parameters.get("excludeproperty");
        
        // The mere presence of includeproperty enables whitelist mode, and excludeproperty is then
        // not consulted.
        if (includeProperty != null) {
            defaultIncludeProperty = false;
            includeProperty = "," + includeProperty + ",";
            
            includeLabels = includeProperty.indexOf(",labels,")>=0;
        }
        
        if (excludeProperty != null) {
            excludeProperty = "," + excludeProperty + ",";
            excludeLabels   = excludeProperty.indexOf(",labels,")>=0;
        }

        // Same 1-based numbering as the DOM path, so viewCol normally equals list index plus one;
        // a repeated name takes its later position.
        HashMap   propertyOrder = new HashMap ();
        propertyIter = sortedProperty.iterator ();
        int order = 1;
        while (propertyIter.hasNext()){
            Element node = (Element)propertyIter.next ();
            String name = node.attributeValue ("name");
            propertyOrder.put (name, new Integer(order));
            ++order;
        }

        Iterator            dataIterator;
        Element             objectElement;
        String              id;
        int                 objectLen = 0;
        // Columns are not re-sorted here: classNodes follows the order of sortedProperty as given.
        int propertyLen = sortedProperty.size();
 
        MiniElement classNodes[] = new MiniElement[propertyLen];
        Map classNodesMap = new HashMap ();
        
        for (int i=0; i<propertyLen; i++) {
            Element propertyNode = (Element) sortedProperty.get(i);
            
            
            MiniElement mElement;
            mElement = emitter.new MiniElement (propertyNode, propertyOrder);
            classNodes[i] = mElement;
            String propertyName = classNodes[i].name;
            
            if (defaultIncludeProperty) { // exclusion (with label overwritten)
                if (excludeProperty != null) {
                    // For example excludeproperty "a,labels" drops the values of property a and of
                    // every label-type property.
                    if (excludeProperty.indexOf("," + propertyName+ ",")>=0 
                    || (excludeLabels 
                    && "label".equals(propertyNode.attributeValue("viewtype")))) {
                        mElement.includeValues = false;
                    }
                }
            } else { // inclusion (with label overwritten)
                // In whitelist mode a column keeps its values only if its name is listed, or it is
                // a label and labels is listed.
                if (includeProperty == null || (includeProperty.indexOf("," + propertyName+",") < 0 
                && !(includeLabels && "label".equals(propertyNode.attributeValue("viewtype"))))) {
                    mElement.includeValues = false;
                }
            }

 
            Element propertyElement = mElement.classNode;
            classNodesMap.put (classNodes[i].name, classNodes[i]);
            // Meta lines below are written for every property whatever includeValues is, filtered
            // only by the attribute skip set.
            int propertyNo = mElement.viewCol;

                
            for (propertyIter = propertyElement.attributeIterator (); propertyIter.hasNext(); ) {
                Attribute attribute = (Attribute) propertyIter.next();
                String attrName = attribute.getName();
                
                if (skipAttributes && attributesSkipped.contains(attrName)) {
                    continue;
                }
                buf.append("t.meta_").append(propertyNo).append("_").append(attrName).append("=\"");
                appendEscaped (buf, attribute.getValue());
                buf.append("\";\n");
            }
        }
        buf.append("//objstart\n");

        Attribute attribute;
        // Unlike the DOM path, objects of other classes are skipped entirely and are not counted
        // as rows.
        for (dataIterator = dataNode.elementIterator("object"); dataIterator.hasNext ();) {
            objectElement = (Element) dataIterator.next();
            if (mainClass.equals(objectElement.attributeValue ("name"))) {
                // output main record
                objectLen++;
                String objStart = "t.obj_" + objectLen +"_";
                String objectStatus = "";
                for (Iterator objectAttrs = objectElement.attributeIterator(); objectAttrs.hasNext(); ) {
                    attribute = (Attribute) objectAttrs.next();                        
                    String name = attribute.getName();
                    if (name.equals("name")) {
                    	continue;
                    }
                    // status is captured for the later status line unless status is skipped, and
                    // is never written among the generic attributes.
                    if (name.equals("status")) {
                        if (!skipStatus) {
                            objectStatus = attribute.getValue();
                        }
                        continue;
                    } 
                    
                    if (skipAttributes && attributesSkipped.contains(name)) {
                    	continue;
                    }
                    
                    buf.append (objStart).append(name).append("=\"");                                    
                    appendEscaped (buf, attribute.getValue());
                    buf.append("\";\n");          
                }

                // Clears the previous row's matches so absent properties produce no output for
                // this row.
                for (int j=0; j<propertyLen; j++) {
                    classNodes[j].objectPropertyElement = null;
                }

                id = "";
                for (Iterator objectPropertiesIterator = objectElement.elementIterator(); objectPropertiesIterator.hasNext(); ) {
                    Element objectPropertyElement = (Element) objectPropertiesIterator.next();
                    String objectPropertyName = objectPropertyElement.getName(); 
                    
                    
                    // A later property element with the same name replaces an earlier one for this
                    // row.
                    if ("property".equals(objectPropertyName)) {
                        String propertyName  = objectPropertyElement.attributeValue ("name");
                        MiniElement propertyMiniElement = ((MiniElement)classNodesMap.get (propertyName));
                        if (propertyMiniElement !=  null)  {                                        
                            propertyMiniElement.objectPropertyElement = objectPropertyElement;
                        }
                    } else if ("id".equals(objectPropertyName)) {
                        // The id is the element's text; if several id elements appear, the last
                        // one wins.
                        id = objectPropertyElement.getText();
                    }
                }                            
                if (!skipStatus) {
                    buf.append (objStart).append("status=\"");
                    appendEscaped (buf, objectStatus);
                    buf.append ("\";\n");
                    buf.append (objStart).append("status_shadow=\"\";\n");
                }

                if (!skipId) {
                    buf.append (objStart).append("id=\"");
                    appendEscaped (buf, id);
                    buf.append ("\";\n");                            
                }

                // Here no separate datavalue_N line is forced: datavalue appears through the
                // attribute loop only when the row has the property and datavalue is not skipped.
                for (int j=0; j<propertyLen; j++) {
                    int propertyItem =  classNodes[j].viewCol;
                    MiniElement classMiniElement = classNodes[j];
                    if (classMiniElement.includeValues) {
                        Element objectPropertyElement = classMiniElement.objectPropertyElement;
                        if (objectPropertyElement != null) {
                            for (Iterator attrIter = objectPropertyElement.attributeIterator (); attrIter.hasNext(); ) {
                                Attribute propertyAttribute = (Attribute) attrIter.next ();
                                String attrName = propertyAttribute.getName ();
                                if (!"name".equals (attrName)) {
                                    if (skipAttributes) {
                                        if (attributesSkipped.contains(attrName)) {
                                            continue;
                                        }
                                    }

                                    buf.append (objStart).append(attrName).append("_").append(propertyItem).append("=\"");
                                    appendEscaped (buf, propertyAttribute.getValue ());
                                    buf.append ("\";\n");
                                }
                            }
                        }
                    }
                }
            }
        }

        // The trailer counts only main-class rows and all listed properties, including ones whose
        // values were suppressed.
        buf.append ("//objend\n");
        buf.append ("myObject.setRowCount(").append(objectLen).append(");\n");
        buf.append ("myObject.setColumnCount(").append(propertyLen).append(");\n");
        cat.debug ("Ending getValue");

        return buf.toString ();            
    }


    static private char[] hexTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Escape key characters (specifically double quotes and new lines)
     *
     * @param inString incoming string to change
     * @return String changed one
     */
    public static final String javaScriptEscape(String inString) {
        StringBuffer output = new StringBuffer();

        // A null input yields an empty string, because appendEscaped appends nothing for null.
        appendEscaped(output, inString);
        
        return output.toString();
    }
    
    /**
     * Appends value so it can sit inside a single- or double-quoted JavaScript string literal;
     * null appends nothing.
     */
    private static final void appendEscaped (StringBuffer buf, String value) {
        if (value == null) return;
        
        int n = value.length();
        for (int i = 0; i < n; ++i) {
            char c = value.charAt(i);
            
            if (c < ' ' || c > '\177') {
                if (c == '\n') {
                    buf.append("\\n");
                } else if (c == '\r') {
                    buf.append("\\r");
                } else {                                        
                    buf.append("\\u");    
                    buf.append(hexTable[ c / 4096 ]);
                    buf.append(hexTable[ c%4096 / 256 ]);
                    buf.append(hexTable[ c%256 / 16 ]);
                    buf.append(hexTable[ c%16 ]);
                }
            } else {
                // Quotes and backslash are escaped so they cannot end the literal or start an
                // escape.
                switch (c) {
                case '\"': buf.append("\\\""); break;
                case '\'': buf.append("\\'"); break;
                case '\\': buf.append("\\\\"); break;
                default: buf.append(c);
                }
            }            
        }
    }

    /**
     * Gets first child node
     *
     * @param startNode is the parent node
     * @param findNode is the case sensitive string to find
     * @return Node object or null
     */
    private static Node getChildNode (Node startNode, String findNode) {
        // Looks only at direct children and returns the first whose node name matches exactly, or
        // null when none does.
        NodeList           children = startNode.getChildNodes ();
        for (int i=0; i<children.getLength(); i++) {
            if (findNode.equals (children.item (i).getNodeName ())) {
                return children.item (i);
            }
        }
        return null;
    }
}
