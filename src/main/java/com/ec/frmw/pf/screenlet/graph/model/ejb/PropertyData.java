package com.ec.frmw.pf.screenlet.graph.model.ejb;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds all data of a property (column in the view)
 */
class PropertyData {

    private List<ValueData> data = new ArrayList<ValueData>();

    String propertyName = null;

    String label = null;

    String dataType = null;

    String unit = null;

    String unitUom = null;

    String formatMask = null;

    String subunit = null;

    double upperBound = Double.NaN;

    double lowerBound = Double.NaN;

    boolean xaxis = false;

    boolean hidden = false;

    boolean isDate = false;

    boolean isOtherAxis = false;

    Boolean shape = null;

    Color lineColor = null;

    String sameYAxis = null;

    String defaultKey = null;

    Date[] dates = null;

    double[] numbers = null;

    ClassData classData = null;

    /**
     * Pads the list with empty entries up to the given position and appends the value.
     * @param index index position of the data
     * @param value the value
     * @param summerTime true if daylight saving is used
     */
    void addValue(int index, String value, boolean summerTime) {
        // Pads with nulls up to index, so the value lands at position index when the list held
        // fewer entries. For example, an empty list with index 3 becomes null, null, null, value.
        ensureSize(index);
        data.add(new ValueData(value, summerTime));
    }

    /**
     * @param min ensure that this list contains at least this many values.
     */
    private void ensureSize(int min) {
        while (min > data.size()) {
            data.add(null);
        }
    }

    /**
     * @param index index position of the data
     * @return the value of the element at the specified position in this list
     */
    String getValue(int index) {
        // Returns null for an index past the end, for a padded gap, and for a stored null value.
        return index >= data.size() || data.get(index) == null
                || data.get(index).value == null ? null : data.get(index).value;
    }

    /**
     * @param index index position of the data
     * @return the value if daylightsaving is used
     */
    boolean isSummerTime(int index) {
        // An index past the end and a padded gap give false.
        return index >= data.size() || data.get(index) == null ? false : data.get(index).summerTime;
    }

    /**
     * @return the size of the data
     */
    int getSize() {
        return data.size();
    }

    /**
     * @return full labelname
     */
    String getFullLabel() {
        // A missing or empty unit gives the bare label. For example, label "Pressure" with unit
        // "bar" gives "Pressure [bar]".
        if (unitUom != null && unitUom.length() > 0) {
            return label + " [" + unitUom + "]";
        }
        return label;
    }

    /**
     * @return true of the property should be represented as a shape
     */
    boolean isShape() {
        // Resolution order is this property, then its class, then the chart. classData must be set
        // when shape is null.
        if (shape != null) {
            return shape.booleanValue();
        }
        return classData.isShape();
    }
}
