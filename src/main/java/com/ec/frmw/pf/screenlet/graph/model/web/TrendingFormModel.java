package com.ec.frmw.pf.screenlet.graph.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Model that is used within the form for user to select the Curve value(s) and
 * trending date range
 */
public class TrendingFormModel extends AbstractWebModel implements DocumentModel {

    private String className; // The Class; i.e. DATA_B;

    private String dateColumn; // The property that contains the date to use
    // as Date attribute

    private String reportColumns; // Properties to report; all given
    // attributes as comma separated list

    private String dateRangeColumn; // The property that contains the date
    // range attribute

    private String propertyName; // The value to use for Report data
    private String idValues; // Comma separated values for all id(s)
    private String idColumns; // Comma separated columns for all id(s)
    private String numberColumns; // The number columns to present in form
    private String numberLabel; // The labels for the number columns
    private String dateValue; // Date to use when referring to "today"

    @Override
    public void init(ViewEvent viewEvent) throws WebModelInitException {
        className = viewEvent.getParameter("RetrieveArgs.className");
        dateColumn = viewEvent.getParameter("RetrieveArgs.dateColumn");
        reportColumns = viewEvent.getParameter("RetrieveArgs.reportColumns");
        dateRangeColumn = viewEvent.getParameter("RetrieveArgs.dateRangeColumn");
        dateValue = viewEvent.getParameter("RetrieveArgs.dateValue");
        propertyName = viewEvent.getParameter("RetrieveArgs.propertyName");

        idColumns = viewEvent.getParameter("RetrieveArgs.idColumns");
        idValues = viewEvent.getParameter("RetrieveArgs.idValues");

        numberColumns = viewEvent.getParameter("RetrieveArgs.numberColumns");
        numberLabel = viewEvent.getParameter("RetrieveArgs.numberLabel");

        // A null or empty date falls back to today.
        if(dateValue == null || "".equals(dateValue)) {
            dateValue = DateHelper.getToday();
        }

        // The literal strings "null" and "undefined" count as absent, the same as null, and become
        // empty strings.
        if (reportColumns == null || "null".equals(reportColumns)
                || "undefined".equals(reportColumns)) {
            reportColumns = "";
        }

        if (dateRangeColumn == null || "null".equals(dateRangeColumn)
                || "undefined".equals(dateRangeColumn)) {
            dateRangeColumn = "";
        }
        dateValue = dateValue.substring(0, 10) + "T00:00:00";

    }

    public String toXml() throws ViewEventException {
        String xml = null;
        try {
            // Any failure to serialize is rethrown as ViewEventException.
            xml = XMLFormatHelper.toXml(toDocument());
        } catch (IOException e) {
            throw new ViewEventException("Error parsing document", e);
        }
        return xml;
    }

    public Document toDocument() throws ViewEventException {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("data");
        // A ParseException from the relative-date calculation is rethrown as ViewEventException.
        try {
            addStandard(root);
        } catch (ParseException e) {
            throw new ViewEventException("Error parsing date", e);
        }
        return doc;
    }

    private void addStandard(Element root) throws ParseException {
        // The class and its single object are both named SETTINGS. The object is marked unchanged.
        Element classElement = root.addElement("class");
        classElement.addAttribute("name", "SETTINGS");

        Element objectElement = root.addElement("object");
        objectElement.addAttribute("name", "SETTINGS");
        objectElement.addAttribute("status", "unchanged");

        // Groups
        addGroup(classElement, "2", "1", "Date");
        addGroup(classElement, "3", "2", "Attribute(s)");

        // Labels go in view column 1 and the inputs in column 2.
        addClassProperty(classElement, /* name */"FROMDATE",
                /* datatype */"DATE", /* viewwidth */"81", /* viewgroup */"2",
                /* viewrow */"1", /* viewcol */"2", /* viewtype */"text",
                /* vieweditable */"true", /* viewhidden */"false",
                /* viewformatmask */"yyyy-MM-dd",
                /* viewlabel */"From Date");
        addLabel(classElement, /* name */"From Date", /* viewrow */"1",
                /* viewcol */"1", /* viewgroup */"2");
        // The from-date is computed relative to dateValue, not to the current day.
        addObjectProperty(objectElement,/* name */"FROMDATE",
                /* datavalue */DateHelper.getRelativeDate(dateValue, -30) /* DEFAULT - 30 DAYS IN THE PAST */ );

        addClassProperty(classElement, /* name */"TODATE",
                /* datatype */"DATE", /* viewwidth */"81", /* viewgroup */"2",
                /* viewrow */"2", /* viewcol */"2", /* viewtype */"text",
                /* vieweditable */"true", /* viewhidden */"false",
                /* viewformatmask */"yyyy-MM-dd",
                /* viewlabel */"To Date");
        addLabel(classElement, /* name */"To Date", /* viewrow */"2",
                /* viewcol */"1", /* viewgroup */"2");
        // The to-date is dateValue itself, which is already set to midnight.
        addObjectProperty(objectElement,/* name */"TODATE",
                /* datavalue */dateValue );

        String c, l;
        StringTokenizer cols, labels;

        // Columns and labels are paired by position. Iteration stops at the shorter list, so extra
        // entries on either side are dropped.
        cols = new StringTokenizer(numberColumns, ",");
        labels = new StringTokenizer(numberLabel, ",");

        int row = 1;
        int col = 1;

        while (cols.hasMoreTokens() && labels.hasMoreTokens()) {
            c = cols.nextToken();
            l = labels.nextToken();

            // Three checkboxes per column, then move on to the next column pair
            BigInteger test = new BigInteger("" + row);
            // With five columns the checkboxes go to (row 1, col 1), (2, 1), (3, 1), (1, 3), (2,
            // 3). The reset fires only when row reaches 4.
            if (test.mod(new BigInteger("4")).compareTo(new BigInteger("0")) == 0) {
                row = 1;
                col = col + 2;
            }

            // The checkbox is placed in col and its label in col + 1. That is why the column
            // advances by two.
            addClassProperty(classElement, /* name */c, /* datatype */
                    "STRING", /* viewwidth */"50", /* viewgroup */"3",
                    /* viewrow */"" + row, /* viewcol */"" + col,
                    /* viewtype */"checkbox", /* vieweditable */"true",
                    /* viewhidden */"false", /* viewformatmask */"",
                    /* viewlabel */l);
            addLabel(classElement, /* name */c, /* viewrow */"" + row,
                    /* viewcol */"" + (col + 1), /* viewgroup */"3");
            // Only the column equal to propertyName starts checked as "Y". All others start as
            // "N".
            addObjectProperty(objectElement, /* name */c,
                    /* datavalue */c.equals(propertyName) ? "Y" : "N");

            row++;
        }

        // Hidden parameters
        addClassProperty(classElement, /* name */"COMP_CLASS",
                /* datatype */"STRING", /* viewwidth */"50", /* viewgroup */"3",
                /* viewrow */"5", /* viewcol */"1", /* viewtype */"text",
                /* vieweditable */"true", /* viewhidden */"true"/* HIDDEN */);
        addObjectProperty(objectElement, /* name */"COMP_CLASS",
                /* datavalue */className);

        addClassProperty(classElement, /* name */"DATE_COLUMN",
                /* datatype */"STRING", /* viewwidth */"50", /* viewgroup */"3",
                /* viewrow */"5", /* viewcol */"2", /* viewtype */"text",
                /* vieweditable */"true", /* viewhidden */"true"/* HIDDEN */);
        addObjectProperty(objectElement, /* name */"DATE_COLUMN",
                /* datavalue */dateColumn);

        addClassProperty(classElement, /* name */"REPORTCOLUMNS",
                /* datatype */"STRING", /* viewwidth */"50", /* viewgroup */"3",
                /* viewrow */"5", /* viewcol */"3", /* viewtype */"text",
                /* vieweditable */"true", /* viewhidden */"true"/* HIDDEN */);
        addObjectProperty(objectElement, /* name */"REPORTCOLUMNS",
                /* datavalue */reportColumns);

        addClassProperty(classElement, /* name */"DATERANGECOLUMN",
                /* datatype */"STRING", /* viewwidth */"50", /* viewgroup */"3",
                /* viewrow */"5", /* viewcol */"4", /* viewtype */"text",
                /* vieweditable */"true", /* viewhidden */"true"/* HIDDEN */);
        addObjectProperty(objectElement, /* name */"DATERANGECOLUMN",
                /* datavalue */dateRangeColumn);

        // Instance identifier(s)
        addClassProperty(classElement, /* name */"COLUMNS",
                /* datatype */"STRING", /* viewwidth */"50", /* viewgroup */"3",
                /* viewrow */"5", /* viewcol */"5", /* viewtype */"text",
                /* vieweditable */"true", /* viewhidden */"true"/* HIDDEN */);
        // Commas become "::", so "A,B" is stored as "A::B".
        addObjectProperty(objectElement, /* name */"COLUMNS",
                /* datavalue */idColumns.replace(",", "::") );

        addClassProperty(classElement, /* name */"VALUES",
                /* datatype */"STRING", /* viewwidth */"50", /* viewgroup */"3",
                /* viewrow */"5", /* viewcol */"6", /* viewtype */"text",
                /* vieweditable */"true", /* viewhidden */"true"/* HIDDEN */);
        // Values get the same "::" separator as the columns.
        addObjectProperty(objectElement, /* name */"VALUES",
                /* datavalue */idValues.replace(",", "::") );
    }

    private void addGroup(Element classElement, String viewsubgroup,
            String viewgroupcol, String viewgrouplabel) {
        // Every group sits in view group 1, row 1. Groups differ only by subgroup and column.
        Element group = classElement.addElement("group");
        group.addAttribute("viewgroup", "1");
        group.addAttribute("viewrow", "1");
        group.addAttribute("viewsubgroup", viewsubgroup);
        group.addAttribute("viewcol", viewgroupcol);
        group.addAttribute("viewgrouplabel", viewgrouplabel);
    }

    /**
     * This overload writes no viewformatmask or viewlabel attribute at all. It does not write them
     * as empty strings.
     */
    private void addClassProperty(Element classElement,
            String name, String datatype, String viewwidth, String viewgroup,
            String viewrow, String viewcol, String viewtype,
            String vieweditable, String viewhidden) {
        Element property = classElement.addElement("property");
        property.addAttribute("name", name);
        property.addAttribute("datatype", datatype);
        property.addAttribute("viewwidth", viewwidth);
        property.addAttribute("viewgroup", viewgroup);
        property.addAttribute("viewrow", viewrow);
        property.addAttribute("viewcol", viewcol);
        property.addAttribute("viewtype", viewtype);
        property.addAttribute("vieweditable", vieweditable);
        property.addAttribute("viewhidden", viewhidden);
    }

    private void addClassProperty(Element classElement,
            String name, String datatype, String viewwidth, String viewgroup,
            String viewrow, String viewcol, String viewtype,
            String vieweditable, String viewhidden, String viewformatmask,
            String viewlabel) {
        Element property = classElement.addElement("property");
        property.addAttribute("name", name);
        property.addAttribute("datatype", datatype);
        property.addAttribute("viewwidth", viewwidth);
        property.addAttribute("viewgroup", viewgroup);
        property.addAttribute("viewrow", viewrow);
        property.addAttribute("viewcol", viewcol);
        property.addAttribute("viewtype", viewtype);
        property.addAttribute("vieweditable", vieweditable);
        property.addAttribute("viewhidden", viewhidden);
        property.addAttribute("viewformatmask", viewformatmask);
        property.addAttribute("viewlabel", viewlabel);
    }

    private void addLabel(Element classElement, String name, String viewrow,
            String viewcol, String viewgroup) {
        // The date labels are named by their text, while checkbox labels are named by their
        // column.
        Element label = classElement.addElement("label");
        label.addAttribute("name", name);
        label.addAttribute("viewrow", viewrow);
        label.addAttribute("viewcol", viewcol);
        label.addAttribute("viewgroup", viewgroup);
    }

    private void addObjectProperty(Element objectElement, String name,
            String datavalue) {
        Element property = objectElement.addElement("property");
        property.addAttribute("name", name);
        property.addAttribute("datavalue", datavalue);
    }
}
