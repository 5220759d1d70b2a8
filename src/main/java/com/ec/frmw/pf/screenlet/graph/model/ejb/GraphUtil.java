/*
 * Builds the in-memory chart model that the graph screenlet draws from: ChartData, its ClassData
 * entries and their PropertyData series. Layout and styling come from a <graph> XML config through
 * readXmlConfig and from view-event attributes through applyJspConfig. Series values come from
 * data documents through readFromDataDocs, and interval markers come through readFromMarkerDoc.
 * validateChart runs once all data is read: it turns x-axis strings into dates or doubles and
 * groups the y properties by unit key. Class parsing reads chartData.xColumn, so applyJspConfig
 * must run before the data documents are read for an XColumn attribute to choose the x-axis.
 */
package com.ec.frmw.pf.screenlet.graph.model.ejb;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLDateFormatter;

import java.awt.Color;
import java.awt.Font;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jfree.data.time.Second;

/**
 * Central class for reading Graph configuration, property data
 * and for cross validating different data combinations.
 */
public class GraphUtil {

    private static Logger log = Logger.getLogger(GraphUtil.class.getName());

    /**
     * Read filename as an xml structure and return as a Document
     */
    public static Document getDocument(String fileName) throws Exception {
        // The whole file is buffered in memory in 8192-char chunks. FileReader decodes with the
        // platform default charset, so any encoding declared inside the XML plays no part in
        // decoding.
        FileReader fileReader = new FileReader(fileName);
        StringBuffer xmlBuf = new StringBuffer();
        char buf[] = new char[8192];
        int readBytes = 0;
        try {
            // read returns -1 at end of file, which ends the loop. The finally block closes the
            // reader even if reading throws.
            while ((readBytes = fileReader.read(buf)) > 0) {
                xmlBuf.append(buf, 0, readBytes);
            }
        } finally {
            fileReader.close();
        }
        String xml = xmlBuf.toString();
        // A malformed document makes parseText throw, and that exception passes straight to the
        // caller.
        return DocumentHelper.parseText(xml);
    }

    /**
     * Parse the xml and put data in the ChartData structures
     */
    public static void readFromDataDocs(ChartData chartData, List docs) {
        // docId numbers every data element across the whole list, starting at 1, so class keys
        // built from it stay apart between documents. For example, a collection holding three data
        // elements uses ids 1, 2 and 3, and the next document continues at 4.
        int docId = 0;
        for (int i = 0; i < docs.size(); i++) {
            // Each list item must be a dom4j Document; anything else fails the cast.
            Document doc = (Document) docs.get(i);
            Element rootNode = doc.getRootElement();
            String rootName = rootNode.getName();
            if ("collection".equals(rootName)) {
                for (Iterator I = rootNode.elementIterator("data"); I.hasNext();) {
                    Element dataElement = (Element) I.next();
                    docId++;
                    readFromDataDoc(chartData, docId, dataElement);
                }
            } else if ("data".equals(rootName)) {
                docId++;
                readFromDataDoc(chartData, docId, rootNode);
            } else {
                // Documents with any other root are only logged and do not use up an id.
                log.error("Unknown top/root-level element of type " + rootName +  " (Expected collection or data");
            }
        }
    }

    /**
     * Reads one data element. Class elements declare series columns and their display settings;
     * object elements supply one row of values for a class declared earlier in the same element.
     * Elements are handled in document order, so an object whose class appears later, or whose
     * class was dropped for lacking an x-axis, is skipped. Title values are gathered only for
     * columns flagged with graphtitle in a class already seen.
     */
    private static void readFromDataDoc(ChartData chartData, int docId, Element rootNode) {
        Map classes = chartData.classes;
        // These hold the names of columns flagged with graphtitle and the distinct values found
        // for them in objects. Both sets are local to this data element.
        Set<String> chartTitleColumn = new HashSet<String>();
        Set<String> chartTitleValues = new HashSet<String>();
        for (Iterator I = rootNode.elementIterator(); I.hasNext(); ) {
            Element element = (Element) I.next();
            String elName = element.getName();
            if ("object".equals(elName)) {
                // Keys join the document id and the class name, so class WELL in document 1
                // becomes 1WELL.
                String name = docId + element.attributeValue("name");
                ClassData classData = (ClassData) classes.get(name);
                if (classData != null) {
                    for (Iterator I2 = element.elementIterator("property"); I2.hasNext();) {
                        Element propertyElement = (Element) I2.next();
                        String propertyName = propertyElement.attributeValue("name");
                        if (chartTitleColumn.contains(propertyName)) {
                            chartTitleValues.add(propertyElement.attributeValue("datavalue"));
                        }
                        // Properties the class did not declare, or that were dropped as hidden or
                        // of a non-chart type, have no PropertyData, and their values are ignored.
                        PropertyData propertyData = (PropertyData) classData.properties.get(propertyName);
                        if (propertyData != null) {
                            boolean isSummerTime = false;
                            // Only the DAYTIME property checks for a sibling SUMMER_TIME_POPUP on
                            // the same object. A value of yes, in any case and with surrounding
                            // blanks, marks this row as summer time.
                            if (propertyName.equals("DAYTIME")) {
                                Element summerTimeElement = (Element) propertyElement.getParent().selectSingleNode("property[@name='SUMMER_TIME_POPUP']");
                                if (summerTimeElement != null && summerTimeElement.attributeValue("datavalue") != null
                                        && summerTimeElement.attributeValue("datavalue").toUpperCase().trim().equals("YES"))
                                    isSummerTime = true;
                            }
                            // The row index is the class's dataCount, so every property of one
                            // object lands at the same index. The chart-wide summer-time flag,
                            // once set, stays set.
                            propertyData.addValue(classData.dataCount, propertyElement.attributeValue("datavalue"), isSummerTime);
                            if (!chartData.isSummerTime() && isSummerTime)
                                chartData.setSummerTime(isSummerTime);
                        }
                    }
                    // The count rises after all properties are read, so an object with no matching
                    // properties still takes a row index.
                    classData.dataCount++;
                }
            } else if ("class".equals(elName)) {
                String className = element.attributeValue("name");
                // A second class element with the same name in the same data element replaces the
                // first entry.
                String name = docId + className;
                ClassData classData = new ClassData(chartData, className);
                classes.put(name, classData);
                // Lines stay on unless graphlines is exactly false. A present graphshape becomes a
                // Boolean that is true only for the text true.
                if ("false".equals(element.attributeValue("graphlines"))) {
                    classData.lines = false;
                }
                String graphShape = element.attributeValue("graphshape");
                if (isDef(graphShape)) {
                    classData.shape = new Boolean(StringToBool(graphShape));
                }
                String xAxisPropertyName = null;
                for (Iterator I2 = element.elementIterator("property"); I2.hasNext();) {
                    Element propertyElement = (Element) I2.next();
                    // Properties with graphhidden=true are dropped before any other check. So they
                    // can neither be plotted, nor be the x-axis, nor feed the chart title.
                    if ("true".equals(propertyElement.attributeValue("graphhidden"))) {
                        continue;
                    }
                    String propertyName = propertyElement.attributeValue("name");
                    String graphtitle = propertyElement.attributeValue("graphtitle");
                    // Any non-empty graphtitle puts the column into the title set. The hidden test
                    // further down treats only graphtitle=true as hiding it.
                    if (isDef(graphtitle)) {
                        log.debug("Adding " + graphtitle + " to title set");
                        chartTitleColumn.add(propertyName);
                    }
                    String dataType = propertyElement.attributeValue("datatype");
                    // Only these four data types become series; other columns get no PropertyData.
                    if ("DATE".equals(dataType) || "NUMBER".equals(dataType) || "FLOAT".equals(dataType) || "INTEGER".equals(dataType)) {
                        String label = propertyElement.attributeValue("graphlabel");
                        // The label falls back from graphlabel, to viewlabelhead plus viewlabel,
                        // to viewlabel alone, and finally to the property name. A viewlabelhead
                        // without a viewlabel is not used.
                        if (label == null) {
                            String viewlabelhead = propertyElement.attributeValue("viewlabelhead");
                            String viewlabel = propertyElement.attributeValue("viewlabel");
                            if (viewlabel != null) {
                               if (viewlabelhead != null) {
                                    label = viewlabelhead + " " + viewlabel;
                               } else {
                                    label = viewlabel;
                               }
                            } else {
                                label = propertyName;
                            }
                        }
                        // The unit prefers viewunit over dataunit. The unit shown on axis labels
                        // prefers viewlabeluom and otherwise reuses that unit.
                        String unit = propertyElement.attributeValue("viewunit");
                        if (!isDef(unit)) {
                            unit = propertyElement.attributeValue("dataunit");
                        }
                        String unitUom = propertyElement.attributeValue("viewlabeluom");
                        if (!isDef(unitUom)) {
                            unitUom = unit;
                        }
                        // Only an absent graphformatmask falls back to viewformatmask; an empty
                        // one is kept as the mask.
                        String formatMask = propertyElement.attributeValue("graphformatmask");
                        if (formatMask == null) {
                            formatMask = propertyElement.attributeValue("viewformatmask");
                        }
                        PropertyData propertyData = new PropertyData();
                        // The map gives lookup by name, while the list keeps declaration order,
                        // which decides the fallback x-axis.
                        classData.properties.put(propertyName, propertyData);
                        classData.propertyList.add(propertyData);
                        propertyData.classData = classData;

                        if ("DATE".equals(dataType))
                            propertyData.isDate = true;
                        String lineColor = propertyElement.attributeValue("graphlinecolor");
                        // Color names are matched before the #RRGGBB form. A value that neither
                        // form accepts leaves lineColor null and is only logged.
                        if (isDef(lineColor)) {
                            // first try text color
                            propertyData.lineColor = getColorFromName(lineColor);
                            if (propertyData.lineColor == null) {
                                // then try #RRGGBB
                                propertyData.lineColor = getColorFromHash(lineColor);
                                if (propertyData.lineColor == null) {
                                    log.warn("Unable to parse graphlinecolor=" + lineColor);
                                }
                            }
                        } else {
                            log.debug("No graphlinecolor defined for property" + propertyName);
                        }

                        graphShape = propertyElement.attributeValue("graphshape");
                        if (isDef(graphShape)) {
                            propertyData.shape = new Boolean(StringToBool(graphShape));
                        }
                        propertyData.propertyName = propertyName;
                        propertyData.dataType = dataType;
                        propertyData.label = label;
                        propertyData.subunit = propertyElement.attributeValue("graphsubunit");
                        String upperBound = propertyElement.attributeValue("graphrangemax");
                        String lowerBound = propertyElement.attributeValue("graphrangemin");
                        // A date bound is an XML date-time reduced to the first millisecond of its
                        // second, so a time 5.750 seconds past the minute maps to the millisecond
                        // at 5.000. Numeric bounds go through Double.parseDouble, which throws on
                        // malformed text.
                        if (isDef(upperBound)) {
                            double result;
                            if (propertyData.isDate) {
                                Date d = com.ec.eccore.util.xml.XMLDateFormatter.xmlFormatToDate(upperBound);
                                org.jfree.data.time.Second sec = new org.jfree.data.time.Second(d);
                                result = sec.getFirstMillisecond();
                            } else {
                                result = Double.parseDouble(upperBound);
                            }
                            propertyData.upperBound = result;
                            log.debug("Setting upperbound to " + upperBound + "[" + propertyData.upperBound + "] for property " + propertyData.label);
                        }
                        if (isDef(lowerBound)) {
                            double result;
                            if (propertyData.isDate) {
                                Date d = com.ec.eccore.util.xml.XMLDateFormatter.xmlFormatToDate(lowerBound);
                                org.jfree.data.time.Second sec = new org.jfree.data.time.Second(d);
                                result = sec.getFirstMillisecond();
                            } else {
                                result = Double.parseDouble(lowerBound);
                            }
                            propertyData.lowerBound = result;
                            log.debug("Setting lowerbound to " + lowerBound + "[" + propertyData.lowerBound + "] for property " + propertyData.label);
                        }
                        propertyData.unit = unit;
                        propertyData.unitUom = unitUom;
                        propertyData.formatMask = formatMask;
                        propertyData.xaxis = "true".equals(propertyElement.attributeValue("graphxaxis"));
                        propertyData.isOtherAxis = "true".equals(propertyElement.attributeValue("graphotheraxis"));
                        // The first property flagged graphxaxis wins. Later ones are turned back
                        // into ordinary series with a warning.
                        if (propertyData.xaxis) {
                            if (xAxisPropertyName == null) {
                                xAxisPropertyName = propertyName;
                            } else {
                                propertyData.xaxis = false;
                                log.warn("Only one column can be xaxis");
                            }
                        }
                        propertyData.sameYAxis = propertyElement.attributeValue("graphyaxis");
                        // Hidden properties are still built so that one can serve as the x-axis;
                        // the loop below removes the rest.
                        propertyData.hidden = "true".equals(propertyElement.attributeValue("viewhidden")) || "true".equals(propertyElement.attributeValue("graphtitle"));
                    }
                }
                // Without an explicit x-axis, the XColumn on chartData is used if this class
                // declares it, otherwise the first declared chart property. For example,
                // properties DAYTIME then VALUE with no flags and no XColumn make DAYTIME the
                // x-axis.
                if (xAxisPropertyName == null) {
                    // Get xAxis property name from chartdata.
                    xAxisPropertyName = chartData.xColumn;
                    if (xAxisPropertyName != null && !classData.properties.containsKey(xAxisPropertyName)) {
                        xAxisPropertyName = null;
                    }
                    if (xAxisPropertyName == null && classData.propertyList.size() > 0) {
                        xAxisPropertyName = ((PropertyData)classData.propertyList.get(0)).propertyName;
                    }
                }
                if (xAxisPropertyName != null) {
                    classData.xAxisProperty = (PropertyData) classData.properties.get(xAxisPropertyName);
                    // The chosen property is flagged here so the cleanup below keeps it even if it
                    // is hidden.
                    classData.xAxisProperty.xaxis = true;
                }

                // Removal goes through the iterator so the list can shrink while it is walked. The
                // map entry is dropped too, keeping map and list in step.
                for (Iterator<PropertyData> I2 = classData.propertyList.iterator(); I2.hasNext();) {
                    PropertyData propertyData = I2.next();
                    if (propertyData.hidden && !propertyData.xaxis) {
                        classData.properties.remove(propertyData.propertyName);
                        I2.remove();
                    }
                }

                // A class with no usable property has no x-axis and is dropped. Later objects for
                // it are then ignored, and validateChart never sees it.
                if (xAxisPropertyName == null)
                    classes.remove(name);
            } else {
                // Ignore
            }
        }

        // Title values are joined with " - " in HashSet order, which is unspecified, and a
        // duplicate value appears once. For example, values X and Y give either X - Y or Y - X.
        String ct = "";

        boolean first = true;
        for(Iterator<String> i = chartTitleValues.iterator(); i.hasNext(); ) {
            String s = i.next();
            if (first) {
                ct += s;
                first = false;
            }
            else
                ct += " - " + s;
        }
        // The title is overwritten for each data element, even with an empty string. So the last
        // element read decides it and replaces any title set earlier on chartData.
        chartData.title = ct;
    }

    /**
     * Each object with non-empty from and to properties adds one [from, to] pair to xIntervals,
     * kept as the raw datavalue strings. Objects missing either are skipped, and other elements
     * are ignored.
     */
    public static void readFromMarkerDoc(ChartData chartData, Document doc) {
        Element rootNode = doc.getRootElement();
        for (Iterator I = rootNode.elementIterator(); I.hasNext(); ) {
            Element element = (Element) I.next();
            String elName = element.getName();
            if ("object".equals(elName)) {
                // if to and from is defined, set Graph Marker
                String from = null;
                String to = null;
                Element toel = ((Element) element.selectSingleNode("property[@name ='to']"));
                Element fromel = ((Element) element.selectSingleNode("property[@name ='from']"));
                if (toel != null) {
                    to = toel.attributeValue("datavalue");
                }
                if (fromel != null) {
                    from = fromel.attributeValue("datavalue");
                }
                log.debug("from " + from + " to " + to);
                if (isDef(from) && isDef(to)) {
                    chartData.xIntervals.add(new String[] {from, to});
                }
            } else {
                // Ignore
            }
        }
    }

    /**
     * Matches one of sixteen basic color names, ignoring case. Anything else returns null, which
     * lets callers try the #RRGGBB form next.
     */
    private static Color getColorFromName(String colorName) {
        if (colorName.equalsIgnoreCase("black"))
            return new Color(0x000000);
        else if (colorName.equalsIgnoreCase("silver"))
            return new Color(0xC0C0C0);
        else if (colorName.equalsIgnoreCase("gray"))
            return new Color(0x808080);
        else if (colorName.equalsIgnoreCase("white"))
            return new Color(0xFFFFFF);
        else if (colorName.equalsIgnoreCase("maroon"))
            return new Color(0x800000);
        else if (colorName.equalsIgnoreCase("red"))
            return new Color(0xFF0000);
        else if (colorName.equalsIgnoreCase("purple"))
            return new Color(0x800080);
        else if (colorName.equalsIgnoreCase("fuchsia"))
            return new Color(0xFF00FF);
        else if (colorName.equalsIgnoreCase("green"))
            return new Color(0x008000);
        else if (colorName.equalsIgnoreCase("lime"))
            return new Color(0x00FF00);
        else if (colorName.equalsIgnoreCase("olive"))
            return new Color(0x808000);
        else if (colorName.equalsIgnoreCase("yellow"))
            return new Color(0xFFFF00);
        else if (colorName.equalsIgnoreCase("navy"))
            return new Color(0x000080);
        else if (colorName.equalsIgnoreCase("blue"))
            return new Color(0x0000FF);
        else if (colorName.equalsIgnoreCase("teal"))
            return new Color(0x008080);
        else if (colorName.equalsIgnoreCase("aqua"))
            return new Color(0x00FFFF);
        return null;
    }

    /**
     * Accepts only a hash followed by six hex digits, each pair read in base 16, so #FF8000 gives
     * red 255, green 128 and blue 0. Other lengths return null, but seven characters with non-hex
     * digits make parseInt throw NumberFormatException.
     */
    private static Color getColorFromHash(String rgbValue) {
        if (rgbValue.startsWith("#") && rgbValue.length() == 7) {
            int r = Integer.parseInt(rgbValue.substring(1, 3), 16);
            int g = Integer.parseInt(rgbValue.substring(3, 5), 16);
            int b = Integer.parseInt(rgbValue.substring(5, 7), 16);
            return new Color(r,g,b);
        } else {
            return null;
        }
    }

    /**
     * The rgbvalue child wins over the name child. A value that is given but cannot be read raises
     * GraphException, while a null element or one with neither child yields null.
     */
    private static Color getColor(Element colorElement) throws GraphException {
        if (colorElement != null) {
            String rgbValue = getTextValue(colorElement, "rgbvalue");
            if (rgbValue != null) {
                Color color = getColorFromHash(rgbValue);
                if (color != null) {
                    return color;
                }
                throw new GraphException("Color must be coded as #RRGGBB - not " + rgbValue);
            }

            String colorName = getTextValue(colorElement, "name");
            if (colorName != null && colorName.length() > 0) {
                Color color = getColorFromName(colorName);
                if (color != null) {
                    return color;
                }
                throw new GraphException("Color with name " + colorName +  " is not recognized." +
                        "Use one of aqua, black, blue, fuchsia, gray, green, lime, maroon, " +
                        "navy, olive, purple, red, silver, teal, white or yellow");
            }
        }
        return null;
    }

    /**
     * A missing name or size defaults to Helvetica or 12. Style is plain unless its text contains
     * bold and/or italic, so "bold italic" ORs both flags. A non-numeric size throws
     * NumberFormatException rather than GraphException.
     */
    private static Font getFont(Element fontElement) throws GraphException {
        if (fontElement != null) {
            int style = 0;
            String name = getTextValue(fontElement, "name");
            String sizeTxt = getTextValue(fontElement, "size");
            String styleTxt = getTextValue(fontElement, "style");
            if (!isDef(name)) {
                name = "Helvetica";
            }
            if (!isDef(sizeTxt)) {
                sizeTxt = "12";
            }
            if (isDef(styleTxt)) {
                if (styleTxt.indexOf("bold") >= 0) {
                    style |= Font.BOLD;
                }
                if (styleTxt.indexOf("italic") >= 0) {
                    style |= Font.ITALIC;
                }
            }
            int size = Integer.parseInt(sizeTxt);
            Font font = new Font(name, style, size);
            return font;
        }
        return null;
    }

    /**
     * Applies the shared design settings first, then the axis-only ones. Each sub-element is
     * optional, and a null element leaves the axis untouched.
     */
    private static void readAxisConfig(ChartAxisData axis, Element element) throws GraphException {
        if (element != null) {
            readDesignConfig(axis, element);
            // get grid specific data
            Element gridElement = element.element("grid");
            if (gridElement != null) {
                axis.gridColor = getColor(gridElement.element("color"));
                // The grid stays visible unless visible is exactly false; without a grid element,
                // both grid fields keep their earlier values.
                axis.grid = !"false".equals(getTextValue(gridElement, "visible"));
            }

            // get ticks specific data
            Element tickElement = element.element("tick");
            if (tickElement != null) {
                axis.tickFont = getFont(tickElement.element("font"));
                // Only the text vertical turns tick rotation on; any other or missing value stores
                // false.
                axis.tickRotation = new Boolean("vertical".equals(getTextValue(tickElement, "rotation")));
            }

            String annotationRotation = getTextValue(element, "annotationRotation");
            if (isDef(annotationRotation)) {
                // new Integer throws NumberFormatException if annotationRotation is not a whole
                // number.
                axis.titleRotation = new Integer(annotationRotation);
            }

            // logarithmic resets to false when absent, while origo keeps its earlier value unless
            // a value is given.
            axis.logarithmic = "true".equals(getTextValue(element, "logarithmic"));
            String val = getTextValue(element, "origo");
            if (isDef(val)) {
                axis.origo = StringToBool(val);
            }

            axis.visible = !"false".equals(getTextValue(element, "visible"));
        }
    }

    /**
     * Colors and font replace the current values only when the config supplies them. The title,
     * however, is always assigned and becomes null when there is no title child.
     */
    public static void readDesignConfig(ChartDesign chartDesign, Element element) throws GraphException {
        Color color = getColor(element.element("background"));
        if (color != null) {
            chartDesign.backgroundColor = color;
        }
        color = getColor(element.element("foreground"));
        if (color != null) {
            chartDesign.foregroundColor = color;
        }
        
        Element borderElement = element.element("border");
        if (borderElement != null) {
            color = getColor(borderElement.element("color"));
            if (color != null) {
                chartDesign.borderColor = color;
            }
        }

        Font font = getFont(element.element("font"));
        if (font != null) {
            chartDesign.font = font;
        }

        chartDesign.title = getTextValue(element, "title");
    }

    /**
     * A null document leaves chartData as it is. Width and height must be integers, or parseInt
     * throws. The title that readDesignConfig stores is split into title and subtitles right
     * after.
     */
    public static void readXmlConfig(ChartData chartData, Document doc) throws GraphException {
        if (doc == null) {
            return;
        }
        Element graphElement = doc.getRootElement();
        if (graphElement == null || !"graph".equals(graphElement.getName())) {
            throw new GraphException("Configuration must have a top-level <graph> node");
        }
        String width = getTextValue(graphElement, "width");
        if (width != null) {
            chartData.width = Integer.parseInt(width);
        }
        String height = getTextValue(graphElement, "height");
        if (height != null) {
            chartData.height = Integer.parseInt(height);
        }
        readDesignConfig(chartData, graphElement);
        separateTitle(chartData);
        Element lineColorsElement = graphElement.element("lineColors");
        if (lineColorsElement != null) {
            // A lineColors element replaces the whole list. A color element with no usable content
            // adds a null entry, which keeps the positions of the colors after it.
            chartData.lineColors = new ArrayList<Color>();
            for(Iterator colorIterator = lineColorsElement.elementIterator("color"); colorIterator.hasNext();) {
                Color color = getColor((Element)colorIterator.next());
                chartData.lineColors.add(color);
            }
        }
        
        Element chartAreaElement = graphElement.element("chartArea");
        if (chartAreaElement != null) {
            // The chart area, the axes and the legend each get their own design settings; the axes
            // are read only from inside chartArea.
            readDesignConfig(chartData.chartArea, chartAreaElement);
            readAxisConfig(chartData.xAxis, chartAreaElement.element("xaxis"));
            readAxisConfig(chartData.yAxis, chartAreaElement.element("yaxis"));
        }
        Element legendElement = graphElement.element("legend");
        if (legendElement != null) {
            readDesignConfig(chartData.legend, legendElement);
            String anchor = getTextValue(legendElement, "anchor");
            // The anchor is always overwritten, with null when absent.
            chartData.legend.anchor = anchor;
        }
        Element chartElement = graphElement.element("chart");
        if (chartElement != null) {
            String useShapeSymbols = getTextValue(chartElement, "useShapeSymbols");
            if (isDef(useShapeSymbols)) {
                // Shape symbols change only when useShapeSymbols has text, and any text other than
                // true turns them off.
                chartData.shape = "true".equals(useShapeSymbols);
            }
        }
    }

    /**
     * The title may be separated into title and subtitle by a '\n' EOL characters
     */
    private final static void separateTitle(ChartData chartData) {
        // For example, title "Main\nA\n\nB" leaves title Main and appends A and B to subTitles,
        // skipping the empty line. Existing subtitles are kept, so each call only adds more.
        if (chartData.title != null) {
            int i = chartData.title.indexOf('\n');
            if (i >= 0) {
                String subTitle = chartData.title.substring(i+1);
                chartData.title = chartData.title.substring(0, i);
                i = subTitle.indexOf('\n');
                while (i >= 0) {
                    if (i > 0) {
                        chartData.subTitles.add(subTitle.substring(0, i));
                    }
                    subTitle = subTitle.substring(i+1);
                    i = subTitle.indexOf('\n');
                }
                if (subTitle.length() > 0) {
                    chartData.subTitles.add(subTitle);
                }
            }
        }
    }

    /**
     * Returns the trimmed text of the first child with that name. It returns null when the child
     * is missing or its text is blank after trimming.
     */
    private final static String getTextValue(Element parent, String name) {
        Element childElement = parent.element(name);
        if (childElement != null) {
            String value = childElement.getTextTrim();
            if (isDef(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Throws NumberFormatException on null or non-integer text.
     */
    private final static int StringToInt(String param) {
        return Integer.parseInt(param);
    }

    /**
     * Only the exact lowercase true counts; TRUE, yes, 1 or null all give false.
     */
    private final static boolean StringToBool(String param) {
        return "true".equals(param);
    }

    /**
     * Copies page attributes onto chartData, each only when it is non-empty, so absent attributes
     * keep what the config or defaults set. Boolean attributes go through StringToBool, so any
     * value other than true switches the feature off.
     */
    public static void applyJspConfig(ChartData chartData, ViewEvent event) {
        // short-cut vals
        String xColumn = (String)event.getAttribute("XColumn");
        String header = (String)event.getAttribute("header");
        String subHeader = (String)event.getAttribute("subheader");
        String width = (String)event.getAttribute("width");
        String height = (String)event.getAttribute("height");
        String legend = (String)event.getAttribute("legend");
        String legendanchor = (String)event.getAttribute("legendanchor");
        String shape = (String)event.getAttribute("shape");
        String lines =  (String)event.getAttribute("lines");
        String xaxisannotation = (String)event.getAttribute("xaxisannotation");
        String xaxisgrid = (String)event.getAttribute("xaxisgrid");
        String yaxisgrid = (String)event.getAttribute("yaxisgrid");
        String xaxisorigo = (String)event.getAttribute("xaxisorigo");
        String yaxisorigo = (String)event.getAttribute("yaxisorigo");
        String xaxislogarithmic = (String)event.getAttribute("xaxislogarithmic");
        String yaxislogarithmic = (String)event.getAttribute("yaxislogarithmic");
        String background = (String)event.getAttribute("background");
        String yAxisLabel = (String)event.getAttribute("yAxisLabel");
        String xAxisLabel = (String)event.getAttribute("xAxisLabel");
        String yaxiscolor = (String)event.getAttribute("yaxiscolor");
        
        if (isDef(xColumn)) {
            chartData.xColumn = xColumn;
        }
        if (isDef(header)) {
            // header replaces the whole title and is split on line breaks into title and
            // subtitles.
            chartData.title = header;
            separateTitle(chartData);
        }
        if (isDef(width)) {
            chartData.width = StringToInt(width);
        }
        if (isDef(height)) {
            chartData.height = StringToInt(height);
        }
        if (isDef(legend)) {
            chartData.legend.visible = StringToBool(legend);
        }
        if (isDef(legendanchor)) {
            chartData.legend.anchor = legendanchor;
        }
        if (isDef(shape)) {
            chartData.shape = StringToBool(shape);
        }
        if (isDef(lines)) {
            chartData.lines = StringToBool(lines);
        }
        if (isDef(xaxisannotation)) {
            chartData.xAxis.annotation = StringToBool(xaxisannotation);
        }
        if (isDef(xaxisgrid)) {
            chartData.xAxis.grid = StringToBool(xaxisgrid);
        }
        if (isDef(yaxisgrid)) {
            chartData.yAxis.grid = StringToBool(yaxisgrid);
        }
        if (isDef(xaxisorigo)) {
            chartData.xAxis.origo = StringToBool(xaxisorigo);
        }
        if (isDef(yaxisorigo)) {
            chartData.yAxis.origo = StringToBool(yaxisorigo);
        }
        if (isDef(xaxislogarithmic)) {
            chartData.xAxis.logarithmic = StringToBool(xaxislogarithmic);
        }
        if (isDef(yaxislogarithmic)) {
            chartData.yAxis.logarithmic = StringToBool(yaxislogarithmic);
        }
        if (isDef(background)) {
            // background accepts only the #RRGGBB form. Text of any other length sets
            // backgroundColor to null, replacing a configured color.
            chartData.backgroundColor = getColorFromHash(background);
        }
        if (isDef(subHeader)) {
            // This runs after header, so subheader replaces any subtitles from header splitting or
            // from the config with just itself.
            chartData.subTitles.clear();
            chartData.subTitles.add(subHeader);
        }
        if (isDef(yAxisLabel)) {
            chartData.yAxis.title = yAxisLabel;
        }
        if (isDef(xAxisLabel)) {
            chartData.xAxis.title = xAxisLabel;
        }
        if (isDef(yaxiscolor)) {
            chartData.yAxisColor = StringToBool(yaxiscolor);
        }
    }

    /**
     * Runs after all data is read. It counts each class as date or number by its x-axis and
     * converts x-axis strings to Date or double arrays. The remaining properties go into the
     * other-axis list or into per-unit groups, one group per y-axis. It relies on every class
     * having xAxisProperty set, which readFromDataDoc ensures by removing classes that lack one.
     */
    public static void validateChart(ChartData chartData) throws GraphException, SQLException, NamingException {
        int dateProperties = 0;
        int numberProperties = 0;
        for(Iterator classIterator = chartData.classes.keySet().iterator(); classIterator.hasNext(); ) {
            String className = (String) classIterator.next();
            ClassData classData = (ClassData) chartData.classes.get(className);
            if (classData.xAxisProperty.isDate) {
                dateProperties++;
            } else {
                numberProperties++;
            }

            // Create unique id combining unit and subunit
            Map allPropertyNames = new HashMap();
            int n = classData.propertyList.size();
            for(int i = 0; i < n; i++) {
                PropertyData propertyData = (PropertyData) classData.propertyList.get(i);
                // defaultKey joins unit and subunit, and a null part prints as null, so unit bar
                // with no subunit gives bar_null. All keys are set in this first loop because the
                // graphyaxis lookup in the second loop reads other properties' keys.
                propertyData.defaultKey = propertyData.unit + "_" + propertyData.subunit;
                // Properties are grouped by name so that a graphyaxis value can find every
                // property with that name in this class.
                List propertyNameList = (List)allPropertyNames.get(propertyData.propertyName);
                if (propertyNameList == null) {
                    propertyNameList = new ArrayList();
                    allPropertyNames.put(propertyData.propertyName, propertyNameList);
                }
                propertyNameList.add(propertyData);
            }
            for(int i = 0; i < n; i++) {
                PropertyData propertyData = (PropertyData) classData.propertyList.get(i);
                if (propertyData.xaxis) {
                    int dataSize = propertyData.getSize();
                    if (propertyData.isDate) {
                        Date[] dates = new Date[dataSize];
                        for(int j = 0; j < dataSize; j++) {
                            // When any row in the chart is marked summer time, every date is
                            // converted through the database, each with its own row flag.
                            // Otherwise the string is parsed directly as an XML date. A failed
                            // database conversion leaves a null in the array.
                            dates[j] =  chartData.isSummerTime() ?
                                            convertLocalToUTC(propertyData.getValue(j), propertyData.isSummerTime(j)) :
                                            com.ec.eccore.util.xml.XMLDateFormatter.xmlFormatToDate(propertyData.getValue(j));
                        }
                        propertyData.dates = dates;
                    } else {
                        double[] numbers = new double[dataSize];
                        for(int j = 0; j < dataSize; j++) {
                            String value = propertyData.getValue(j);
                            // Every numeric x value must be present. An empty one aborts
                            // validation with a 1-based object number, so a missing third row
                            // reports object no 3.
                            if (isDef(value)) {
                                numbers[j] = Double.parseDouble(value);
                            } else {
                                throw new GraphException("X-column for property " + propertyData.classData.className + "." + propertyData.propertyName + " is missing on object no " + (j+1));
                            }
                        }
                        propertyData.numbers = numbers;
                    }
                } else {
                    // Default unit and subunit
                    String unitKey = propertyData.defaultKey;
                    // graphyaxis names another property whose unit key this one shares, so both
                    // plot on one y-axis. When several properties carry that name, the last one
                    // other than this one wins. An unknown name keeps the default key and logs a
                    // warning.
                    if (isDef(propertyData.sameYAxis)) {
                        if (log.isDebugEnabled()) { log.debug("Find axis with name " + propertyData.sameYAxis); }
                        List propertyNameList = (List)allPropertyNames.get(propertyData.sameYAxis);
                        if (propertyNameList == null) {
                            log.warn("Did not find any other axis with name " + propertyData.sameYAxis);
                        } else {
                            for(int j = 0; j < propertyNameList.size(); j++) {
                                PropertyData otherProperty = (PropertyData) propertyNameList.get(j);
                                if (otherProperty != propertyData) {
                                    unitKey = otherProperty.defaultKey;
                                }
                            }
                        }
                    }

                    // Other-axis properties skip the unit groups. Each class keeps only the last
                    // one as thirdData, while the chart-wide list keeps them all.
                    if (propertyData.isOtherAxis) {
                        propertyData.classData.thirdData = propertyData;
                        chartData.otherAxisProperties.add(propertyData);
                    } else {
                        // A new unit key adds a group to both the map and the list. The list keeps
                        // groups in first-seen order across classes, while the map finds them by
                        // key.
                        List charts = (List) chartData.propertiesPerUnitMap.get(unitKey);
                        if (charts == null) {
                            charts = new ArrayList();
                            chartData.propertiesPerUnitMap.put(unitKey, charts);
                            chartData.propertiesPerUnitList.add(charts);
                        }
                        charts.add(propertyData);
                    }
                }
            }
        }
        // Date and number x-axes cannot share a chart, and no classes at all leaves nothing to
        // draw. Both cases set noData and log rather than throw.
        if (dateProperties > 0 && numberProperties > 0) {
            chartData.noData = true;
            log.error("Numbers and dates cannot be combined as X-axes");
        } else if (dateProperties == 0 && numberProperties == 0) {
            chartData.noData = true;
            log.error("No axes found");
        } else if (dateProperties > 0) {
            chartData.isDate = true;
        }
    }

    /**
     * Converts a local time string in YYYY-MM-DD"T"HH24:MI:SS form through the database. Returns
     * null when the query fails or returns no value. The connection is opened per call and released
     * in finally.
     */
    public static Date convertLocalToUTC(String dayTime , boolean isSummerTime)
    {
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        Date conversionResult = null;
        try{            
            conn = ConnectionFactory.getConnection();                  
            // The database parses the local time with the given mask and passes it, together with
            // a Y or N summer-time flag, to ecdp_date_time.local2utc. Both values are bound as
            // parameters.
            sql = "select ecdp_date_time.local2utc(to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'),?) from dual";            
            pst = conn.prepareStatement(sql);
            pst.setString(1 , dayTime);
            pst.setString(2 , isSummerTime ? "Y" : "N");
            rs = pst.executeQuery();            
            // A SQL null result leaves the result null. A timestamp is turned into a plain Date
            // with the same millisecond value.
            if(rs.next() && rs.getTimestamp(1) != null){
                conversionResult = new Date(rs.getTimestamp(1).getTime());          
            }
        }catch(SQLException e){
            log.error("Failed to convert " + dayTime + " to UTC" , e);
        }catch(NamingException e){
            log.error("Failed to convert " + dayTime + " to UTC" , e);
        }finally{
            // conn, pst or rs may still be null here if an earlier step failed.
            ConnectionFactory.cleanUp(conn , pst , rs);
        }
        return conversionResult;
    }
    /**
     * Whitespace-only text counts as defined here. getTextValue trims before calling it, but event
     * attributes are checked untrimmed.
     */
    private static boolean isDef(String txt) {
        return txt != null && txt.length() > 0;
    }
}
