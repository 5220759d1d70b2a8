package com.ec.frmw.pf.screenlet.graph.model.ejb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object that contains all classData
 */
class ClassData {

    String className;

    ChartData parent;

    Map properties = new HashMap(); // PropertyData

    List propertyList = new ArrayList(); // PropertyData

    /**
     * Null means no setting of its own, so isShape uses the chart's value.
     */
    Boolean shape = null;

    int dataCount = 0;

    PropertyData xAxisProperty = null;

    PropertyData thirdData = null;

    boolean lines = true;

    /**
     * Constructor
     * @param parent the parent chartdata
     * @param className the classname
     */
    ClassData(ChartData parent, String className) {
        // The parent must be non-null for isShape to fall back to the chart.
        this.parent = parent;
        this.className = className;
    }

    /**
     * @return true if chart uses shapes
     */
    boolean isShape() {
        if (shape != null) {
            return shape.booleanValue();
        }
        return parent.shape;
    }
}
