package com.ec.pf.statusarea.model.web;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOClass;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOProperty;
import com.ec.eccommon.dao.model.ejb.ecdb.DaoMetaClassEJB;
import com.ec.eccommon.dao.model.ejb.util.DAO;
import com.ec.eccommon.dao.model.ejb.util.DAOUtil;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.controller.event.ViewEventImpl;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XSLTHelper;
import com.ec.eccore.util.xml.XSLTItem;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Builds a DAO query from the "object" properties of the transformed request document, runs it,
 * then marks result properties as visible or as graph title and reorders them by class sort order.
 */
public class TrendingDataModel extends AbstractWebModel implements DocumentModel {

    private static final Logger log = Logger.getLogger(TrendingDataModel.class);

    
    /**
     * These are the control property names read from the request. Any other property whose value
     * is "true" or "Y" (case-insensitive) becomes a selected column.
     */
    private static final String FROMDATE      = "FROMDATE";
    private static final String TODATE        = "TODATE";
    private static final String CLASS         = "COMP_CLASS";
    private static final String COLUMN_LIST   = "COLUMNS";
    private static final String VALUE_LIST    = "VALUES";
    private static final String DATE_COLUMN   = "DATE_COLUMN";
    private static final String REPORTCOLUMNS = "REPORTCOLUMNS";
    private static final String DATERANGECOLUMN  = "DATERANGECOLUMN";
    
    private String fromdate;
    private String todate;
    private String classname;
    private String columns;
    private String values;
    private String datecol;
    private String dateRangeColumn = "";

    private Map<String, DAOProperty> classProperties;
    private Map<String, DAOProperty> classPKProperties;

    /**
     * Maps primary key property name to its filter value. It is filled from the COLUMNS and VALUES
     * properties.
     */
    private Map pkPropertyValue;
    
    List selectColumns;
    private Connection conn = null;

    private Document doc = null;
    private String viewId = null;

    private HashSet<String> reportColumns = new HashSet<String>();
    
    // only used by toDocument function. Containing all currently selected columns (actually the column values are added)
    private Set<String>           alreadySelectedColumns;
    
    public TrendingDataModel() {
    }

    public void init(ViewEvent viewEvent) throws WebModelInitException {
        debug("Initialising " + this.getClass().getName());
        viewId = viewEvent.getViewID();
        
        classProperties = new HashMap<String, DAOProperty>();
        classPKProperties = new HashMap<String, DAOProperty>();
        
        pkPropertyValue = new HashMap();
             
        doc = ((ViewEventImpl)viewEvent).getDocument();
        printDocumentAsXml(doc,"Request document"); 
        //Init the document
        try {
            String formaterXslt = "/com.ec.frmw.report/static/graph-formater.xslt";
            XSLTHelper xsltHelper = new XSLTHelper();
            List xsltList = new ArrayList();
            XSLTItem xsltItem = new XSLTItem(formaterXslt);      
            xsltList.add(xsltItem);
            doc = xsltHelper.transformAsDocument(xsltList, doc).getDocument();
            printDocumentAsXml(doc,"Result after transforming");               
        } catch (Exception e) {
            log.error("Error running xslt transform", e);
            throw new WebModelInitException("Error running xslt transform");
        }
    }

    public String toXml() throws ViewEventException {
        String xml = null;
        try{
            xml = XMLFormatHelper.toXml(toDocument());
        }catch(IOException e){
            throw new ViewEventException("Error parsing document", e);
        }
        return xml;
    }

    /**
     * Create a DAO query based on what is specified in the request document.
     */
    public Document toDocument() throws ViewEventException {

        //Retrieve all data from the request document
        
        //Get the objects node
        Element objectElement = (Element) doc.getRootElement().selectSingleNode("object");
        List properties = objectElement.selectNodes("property");
        Iterator it = properties.iterator();
        selectColumns = new ArrayList();
        String selectedProperty = null;
        debug("Traversing request document..");
        // Each property element must carry a name attribute, and names are matched
        // case-sensitively. If a control property appears twice, the later value wins.
        while(it.hasNext()){
            Element property = (Element) it.next();
            String name = property.attributeValue("name");
            String value = property.attributeValue("datavalue");
            if (name.equals(FROMDATE))
                fromdate = value;
            else if (name.equals(TODATE))
                try {
                    // The shifted value is later used with the exclusive "<" operator in
                    // createObjectBlock.
                    todate = DateHelper.getRelativeDate(value, 1);
                } catch (ParseException e) {
                    throw new ViewEventException("", e);
                }
            else if (name.equals(CLASS)) 
                classname = value;
            else if (name.equals(COLUMN_LIST)) 
                columns = value;
            else if (name.equals(VALUE_LIST)) 
                values = value;
            else if (name.equals(DATE_COLUMN)) 
                datecol = value;
            else if (name.equals(REPORTCOLUMNS)) 
                buildRepColsSet(value);
            else if (name.equals(DATERANGECOLUMN)) 
                dateRangeColumn = value;
            else if ("true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value)) 
                 selectColumns.add(name);
        }
        
        debug("Have found the following values:\n" + 
                "from date: " + fromdate + '\n' +
                "to date: " + todate + '\n' + 
                "class: " + classname + '\n' +
                "date property: " + datecol + '\n' + 
                "primary key properties: " + columns + '\n' +
                "primary key values " + values);
        debug("properties to be selected: " + selectColumns);
        debug("dateRangeColumn " + dateRangeColumn);
        debug("reportColumns " + reportColumns);

        //There must be at least one column-value pair for the primary key
        if (columns == null || values == null || "".equals(values)) {
            throw new ViewEventException("No primary key values, " +
            "impossible to create query!");
        }
        //Since the primary key have been given as two different properties, they
        //should be put into a hashmap, with the property name as the key and the
        //value as the key value.            
        buildPKPropertyValueMap();
        
        if (selectColumns.isEmpty()) {
            throw new ViewEventException("No columns selected for query!");
        }

        //Since we have a date range chooser, we need to create a for_date_range query.
        //To make the query easy, we will run all queries as a for_date_range one.

        //Get the property info for the classname.
        getClassPresentationProperties();

        //Create the document to query on
        Document query = DocumentHelper.createDocument();
        // The root "data" element receives the query, class, object and sort blocks in that order.
        Element root = query.addElement("data");
        
        // will be used by createObjectBlock, must be populated before this!
        if (dateRangeColumn.length() <= 0)
        	dateRangeColumn = datecol;
        
        // createClassBlock and setVisible rely on classProperties and classPKProperties, which
        // getClassPresentationProperties loaded above.
        createDateRangeQueryBlock(root);
        createClassBlock(root);      
        createObjectBlock(root);
        createSortBlock(root);
 
        //Then call the DAO
        Document resultDoc = null;
        // Any failure inside this block, including the inner ViewEventExceptions, leaves with the
        // "Not able to create DAO bean" message wrapping the original exception.
        try {
            DAO dao = DAOUtil.getDAO();
            try {
                debug("Calling DAO, with query:\n" + XMLFormatHelper.toXml(query));
            } catch (IOException e) {
                throw new ViewEventException("", e);
            }
            try{ 
                resultDoc = dao.getObjects(query,null);
            }catch(Exception e){
                log.error("DAO query failed: " + e.getMessage(), e);
                throw new ViewEventException("DAO query failed: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            log.error("Not able to create DAO bean: " + e.getMessage(), e);
            throw new ViewEventException("Not able to create DAO bean: " + e.getMessage(), e);
        }
        //If this query is from graph; no modification should be done
        if (!viewId.startsWith("/xhtml/pages/graphWindow/graph")){
            //Perform the dynamic conversion and formatting
            //of the returned document
            try {
                // Graph window views skip unit conversion and formatting here, so they receive
                // values exactly as the DAO returned them.
                new XMLFormatHelper(resultDoc).postProcess();
            } catch (UnitConversionException e) {
                throw new ViewEventException("Unit conversion error.", e);
            }                
        }
        //Set the correct visible set of resultproperties
        setVisible(resultDoc);
        try {
            debug("Returned xml:\n" + XMLFormatHelper.toXml(resultDoc));
        } catch (IOException e) {
            throw new ViewEventException("", e);
        }
        return resultDoc;
    }

    /**
     * The guard skips the log call when debug is off, but callers still build the message string.
     */
    private void debug(String msg) {
        if (log.isDebugEnabled())
            log.debug(msg);
    }
    /**
     * Sets the properties of the resultdocument to be visible or not
     * based on the value of reportColumns.
     * 
     * @param resultDoc
     */
    private void setVisible(Document resultDoc) throws ViewEventException{
        //The root element of the resultdocument contains all returned objects (reports).
        Element resultClassElement = (Element)resultDoc.getRootElement().selectSingleNode("class");
        // The DAO result must contain a class element; without it nothing can be marked or
        // reordered.
        if (resultClassElement == null){
            log.error("Returned resultset did not contain a class element.");
            throw new ViewEventException("Returned resultset did not contain a class element.");
        }
        //We now know that there was a class Element in the resultset, and we now find all properties within that.
        List<Element> resultProperties = resultClassElement.elements("property");
        // Keyed by class sort order, so elements are re-added in ascending order. Two properties
        // with the same sort order keep only the later one.
        Map<Integer, Element> orders = new TreeMap<Integer, Element>();       
        //We now iterate through that document and compare the returned properties.
        for (Element element:resultProperties){
            String elementName = element.attributeValue("name");
            //In the case that the name ends with "_POPUP" i.e. is a description property.
            String elementNameStripped = elementName.replaceAll("_POPUP","");
            String elementNameStripped2 = elementName.replaceAll("_POPUP","_ID");
            //If the name found in reportColumns, this column should be visible.
            //We also check to see if the reportColumn contains the name of the description of the column as well.
            if (!viewId.startsWith("/xhtml/pages/graphWindow/graph")) {
                if (reportColumns.contains(elementNameStripped) || 
                        reportColumns.contains(elementNameStripped2) ||
                        dateRangeColumn.equals(elementName)){
                    // Only ever sets false; properties not matched keep whatever viewhidden value
                    // they came with.
                    element.addAttribute("viewhidden", "false");
                    debug("Setting " + elementName + " to viewhidden=false");
                }
            }
            //If the name found in pkPropertyValue, this column should be part of the graph title.
            //We also check if the pkPropertyValue contains the name of the description of the column as well.
            if(pkPropertyValue.containsKey(elementNameStripped)||pkPropertyValue.containsKey(elementNameStripped2)){
                // The title mark applies to all views, graph or not.
                element.addAttribute("graphtitle", "true");
                debug( "Setting " + elementName + " to graphtitle=true");
            }
            // Every result property is detached here, and only those held in orders are added back
            // below.
            element.detach();          
            // Each returned property name must exist in classProperties so its sort order can be
            // read.
            DAOProperty property = classProperties.get(elementName);
            orders.put(property.getSortOrder(), element);
        }
        // Moves each key's presentation column into the key's own sort slot. Example: key
        // PROJECT_ID at order 1 and PROJECT_ID_POPUP at order 5. The popup element leaves slot 5
        // and replaces whatever element held slot 1.
        for (DAOProperty property : classPKProperties.values()) {
            String keyName = property.getPropertyName();
            String actualKeyName = keyName;
            if (keyName.endsWith("_ID")) {
                String keyPopup = keyName + "_POPUP";
                // Example: THE_PROJECT_ID gives THE_PROJECT_POPUP.
                String keyPopup2 = keyName.substring(0, keyName.length() - 3) + "_POPUP";
                // Only "ID" is cut, keeping the underscore. Example: THE_PROJECT_ID gives
                // THE_PROJECT_CODE.
                String keyCode = keyName.substring(0, keyName.length() - 2) + "CODE";
                // The preference order matches getPresentationKeyName: _ID_POPUP, then _POPUP in
                // place of _ID, then _CODE. It applies here only to keys ending in _ID.
                actualKeyName = classProperties.containsKey(keyPopup)
                                    ? keyPopup : classProperties.containsKey(keyPopup2)
                                        ? keyPopup2 : classProperties.containsKey(keyCode)
                                            ? keyCode : keyName;
            }
            if (!keyName.equals(actualKeyName)){
                // move the presentation column to the sort position of its key column
                Integer actualKeySortOrder = classProperties.get(actualKeyName).getSortOrder();
                
                Element elem = orders.get(actualKeySortOrder);
                orders.remove(actualKeySortOrder);
                
                orders.put(property.getSortOrder(), elem);
            }
        }
        // Reinsertion appends after any children still left in the class element, in ascending
        // sort order.
        for (Element elem : orders.values()){
        	resultClassElement.add(elem);
        }
    }

    
    /**
     * Builds our reportColumns hashset, that we will use when deciding
     * which columns should be visible and not.
     * @param properties String containing all the properties that this report
     * should contain, separated by :
     */
    private void buildRepColsSet(String properties) {
        // The input is colon-separated and StringTokenizer skips empty tokens. Example: "A:B::C"
        // adds A, B and C. reportColumns is only ever added to, never cleared.
        StringTokenizer cols = new StringTokenizer(properties, ":");
        while(cols.hasMoreTokens()){
            String column = cols.nextToken();
            debug("Adding " + column + " to reportColumns");
            reportColumns.add(column);
        }
    }

    /**
     * Creates the part of the xml document which will be sent to the DAO for a query.
     * The object block is used for applying search criterias.
     *
     * @param root
     */
    private void createObjectBlock(Element root){
        debug("About to create object block containg filter conditions for DAO query");
        // Filters are one "=" condition per primary key pair, plus the half-open date range from
        // fromdate (inclusive) to todate (exclusive) on dateRangeColumn.
        Element objectElement = root.addElement("object");
        objectElement.addAttribute("name", classname);
        //Add the set of pk/value pairs to the object block
        Iterator pkIterator = pkPropertyValue.entrySet().iterator();
        debug("Iterating the Primary Key properties to filter on...");
        while(pkIterator.hasNext()){
            Map.Entry pkPropertyEntry = (Map.Entry)pkIterator.next();
            String property = (String)pkPropertyEntry.getKey();
            String value = (String)pkPropertyEntry.getValue();
            addWhereCondition(objectElement, property, value);
        }
        addWhereCondition(objectElement, dateRangeColumn, fromdate, ">=");
        addWhereCondition(objectElement, dateRangeColumn, todate, "<");
        
    }

    /**
     *
     * @param objectElement Element representing the object block
     * @param property String containing the parameter where the condtition should be applied
     * @param value String containing the value that the property should maintain
     */
    private void addWhereCondition(Element objectElement, String property, String value) {
        addWhereCondition(objectElement, property, value, "=");
    }
    
    /**
     *
     * @param objectElement Element representing the object block
     * @param property String containing the parameter where the condtition should be applied
     * @param value String containing the value that the property should maintain
     * @param operator String containing the operator that we should use, eg "=", ">=" etc
     */
    private void addWhereCondition(Element objectElement, String property, String value, String operator){
        debug("Adding where condition:\n" + property + " = " + value);
        Element propertyElement = objectElement.addElement("property");
        propertyElement.addAttribute("name", property);
        propertyElement.addAttribute("datavalue", value);
        propertyElement.addAttribute("operator", operator);     
    }

    /**
     * Creates the part of the xml document which will be sent to the DAO for a query.
     * The class block is where it indicates which properties we wish to receive
     * in response.
     *
     * @param root
     */
    private void createClassBlock(Element root){
        
         debug("About to create the class block!");
         
         //Add the class blockelement
         Element classElement = root.addElement("class");
         classElement.addAttribute("name", classname);
         //Fill it
         addClassProperties(classElement);
    }
    
    /**
     * Fill in the class properties to be populated in the return document
     * 
     * @param classElement
     */
    private void addClassProperties(Element classElement) {
        // Columns are added in priority order, and addClassProperty drops any name already added.
        // The first occurrence fixes each column's position in the class block.
        debug("Specifying class attributes to be queried");
        
        /*
         * Setting class properties:
         * 
         * 1. Set PK (and the corrsponding popup columns)
         * 2. Set date columns
         * 3. Set report columns
         * 4. Set the filtered PK columns (and the corrsponding popup columns)
         * 5. Set selected columns (the ones that named true at the request doc)
         */
        debug("Set all primary key propertis..");
        
        // This is reset on every call, so duplicate detection covers only the current class block.
        alreadySelectedColumns = new HashSet<String>();
        
        // add main PK's
        for (DAOProperty property : classPKProperties.values()) {
            String keyName = property.getPropertyName();
            
            // Each key is requested through its presentation column. The raw key column is added
            // only for keys that are filtered on, below.
            keyName = getPresentationKeyName(keyName);
            addClassProperty(classElement, keyName);
        }
        
        // datecol is also the sort column. A null datecol is skipped by addClassProperty.
        addClassProperty(classElement, datecol);
        
        // Set report columns
        Iterator<String> reportColumnsIterator = reportColumns.iterator();
        while(reportColumnsIterator.hasNext()){
            String repCol = reportColumnsIterator.next();
            addClassProperty(classElement, repCol);
        }
        
        // Set the PK column itself to be included (instead of only the popup)
        Iterator<String> PKColumnsIterator = pkPropertyValue.keySet().iterator();
        while(PKColumnsIterator.hasNext()){
            String PKCol = PKColumnsIterator.next();
            // add the PK column itself
            addClassProperty(classElement, PKCol);
            
            // also add possible popup descreiption version
            PKCol = getPresentationKeyName(PKCol);
            // If no presentation variant exists, this returns PKCol unchanged, and the duplicate
            // check drops it.
            addClassProperty(classElement, PKCol);
        }
        
        //Add all the column properties to be fetched
        Iterator selectedPropsIterator = selectColumns.iterator();
        while(selectedPropsIterator.hasNext()){
            String property = (String)selectedPropsIterator.next();
            addClassProperty(classElement, property);
        }
    }
    
    /**
     * 
     * @param keyName
     * @return keyName is returned, however it can be updated to a popup or code replacement version.
     */
    private String getPresentationKeyName(String keyName) {
        // Precondition: keyName has at least three characters, because the next line drops the
        // last three whether or not they are "_ID".
        String keyNamePopup = keyName + "_POPUP"; // try assuming _ID suffix, like this Project_ID_POPUP
        String keyNamePopup2 = keyName.substring(0, keyName.length() - 3) + "_POPUP"; // try replacing _ID (if sufix) with _POPUP, like this : THE_PROJECT_POPUP
        if (classProperties.containsKey(keyNamePopup))
            keyName = keyNamePopup;
        else if (classProperties.containsKey(keyNamePopup2))
            keyName = keyNamePopup2;
        else if (keyName.endsWith("_ID")) {
            log.info("key "+keyName+" does not have popup setting (generic presentation syntax not set in class). Tries using code instead");
            // Example: THE_PROJECT_ID gives THE_PROJECT_CODE. This is tried only when neither
            // popup form exists.
            String keyCode = keyName.substring(0, keyName.length() - 2) + "CODE"; // try replacing _ID with _CODE, like this : THE_PROJECT_CODE
            if (classProperties.containsKey(keyCode))
                keyName = keyCode;
            else
                log.warn("key "+keyName+" does not have code setting. Using this column "+keyName+" instead of "+keyCode);
        }
        return keyName;
    }
    
    /**
     * Add a class property to an XML document, skipping duplicates
     * 
     * @param classElement
     * @param propertyName
     */
    private void addClassProperty(Element classElement, String propertyName) {
        // Null names are ignored, and each name is added at most once per class block.
        if (propertyName != null &&
            ! alreadySelectedColumns.contains(propertyName))
            {
                debug("Adding the property to class block : " + propertyName);
                alreadySelectedColumns.add(propertyName);
                
                Element propertyElement = classElement.addElement("property");
                propertyElement.addAttribute("name", propertyName);                
            }
    }

        /**
     * Creates the part of the xml document which will be sent to the DAO for a query.
     * The datarange query block contains the date range fromdate/todate for the query.
     *
     * @param root
     */
    private void createDateRangeQueryBlock(Element root){
        debug("About to create dateRange query block...");
        Element queryElement = root.addElement("query");
        // The functional object is the view id. The fixed dates below span a wide range, so only
        // the object block conditions limit the dates.
        Element element = queryElement.addElement("functionalobject").addText(viewId);
        element = queryElement.addElement("fromdate");
        //Add a very early date as fromdate because the object block
        //applies the date restrictions on the result.
        element.setText("1900-01-01T00:00:00");
        element = queryElement.addElement("todate");
        //Add a date in distant future
        element.setText("2100-12-31T00:00:00");
    }

    /**
     * Creates the part of the xml document which will be sent to the DAO for a query.
     * The sort block is where it indicates in which order the information should be returned.
     * In this case it only creates a sort option based on the datecolumn.
     *
     * @param root
     */
    private void createSortBlock(Element root){
        debug("About to add sort option based on date");
        Element sortElement = root.addElement("sort");
        sortElement.addAttribute("name", classname);
        addSortProperties(sortElement);
    }

    /**
     *
     * @param sortElement Element representing the sort block
     */
    private void addSortProperties(Element sortElement){
         // Sorting always uses datecol ascending, even when a separate dateRangeColumn is used for
         // filtering.
         String property = datecol;
         String value = "ASC";
         debug("Adding Sorting condition condition:\n" +  property + " = " + value);
         Element propertyElement = sortElement.addElement("property");
         propertyElement.addAttribute("name", property);
         propertyElement.addAttribute("order",value);
    }

    /**
     * Populate the internal hashmap containing the primary keys
     * as a key, matched to it's corresponding value.
     */
    private void buildPKPropertyValueMap(){
        debug("About to build a hashmap containing property - value pairs from " + columns + " " + values);    
        // Both lists are "::"-separated and paired by position, and extra entries in the longer
        // list are ignored. Example: "A::B" with "1::2::3" gives {A=1, B=2}. A repeated column
        // keeps its last value.
        String[] cols = columns.split("::");
        String[] vals = values.split("::");
        for(int i = 0; i<cols.length && i<vals.length; ++i){
            String column = cols[i];
            String value = vals[i];
            debug("Adding an entry with key: " + column + " and value " + value);    
            pkPropertyValue.put(column, value);
        }
    }

    private void printDocumentAsXml(Document doc, String description) {
        try {
            debug(description + ": " + XMLFormatHelper.toXml(doc));
        } catch (IOException e) {
            log.warn("Not able to print " + description + ".", e);
        }
    }

    /**
     * Loads all properties and the key properties of the current class
     * into classProperties and classPKProperties.
     */
    private void getClassPresentationProperties() throws ViewEventException{
    try{
        // Any lookup failure, including an unknown class name, becomes a ViewEventException that
        // carries the original cause.
        DAOClass daoClass = getDAOClass(classname);
        for (DAOProperty property: daoClass.getAllProperties())
            classProperties.put(property.getPropertyName(),property);
        
        for (DAOProperty property: daoClass.getKeyProperties())
            classPKProperties.put(property.getPropertyName(),property);
        
        }catch(Exception e){
            log.error("Not able to create DAO bean: " + e.getMessage(), e);
            throw new ViewEventException("Not able to create DAO bean: " + e.getMessage(), e);
        }
        
    }

    private DAOClass getDAOClass(String className) {
        log.info("Getting configuration for class " + className);
        return DaoMetaClassEJB.getInstance().getClassObject(className);
    }

    /**
     * Method for conversion of a specific value (valueToBeConverted) which is in the originalUnit to targetUnit.
     * This is done using the ecdp_unit.convertValue stored function.
     * @param valueToBeConverted
     * @param fromUnit
     * @param toUnit
     * @return conversionResult
     * @throws ViewEventException
     */
    private String convertUnit(String valueToBeConverted, String fromUnit, String toUnit) throws ViewEventException {
        // Returns the value unchanged when either unit is null or empty. Returns null when the
        // query gives no row.
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        String conversionResult = null;
        //Test if conversion has to be performed
        if(fromUnit != null && toUnit != null && !"".equals(fromUnit) && !"".equals(toUnit)){
            try {
                conn = ConnectionFactory.getConnection();
                sql = "select ecdp_unit.convertValue(?,?,?) from dual";
                pst = conn.prepareStatement(sql);
                pst.setString(1, valueToBeConverted);
                pst.setString(2, fromUnit);
                pst.setString(3, toUnit);
                rs = pst.executeQuery();
                if(rs.next()){
                    conversionResult = rs.getString(1);
                }
                rs.close();
                pst.close();
                conn.close();
            }
            catch(SQLException ex){
                log.error("Error while querying ecdp_unit: " + ex.getMessage(), ex);
                throw new ViewEventException("Error while querying ecdp_unit: " + ex.getMessage(), ex);
            } catch (Exception e) {
                log.error("Error while converting unit: " + e.getMessage(), e);
                throw new ViewEventException("Error while converting unit: " + e.getMessage(), e);
            }
            finally{
                ConnectionFactory.cleanUp(null, pst, rs);
            }
        }
        else
            //If there are no units to convert to or from, no conversion is applied
            conversionResult = valueToBeConverted;
        return conversionResult;
    }
}
