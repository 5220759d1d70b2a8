/*
 * Root of the chart model: it holds canvas size, drawing flags, per-class data and per-unit
 * property lookups, and it owns the axis, area and legend settings. Each of those four is built
 * with this chart as parent, so their getFont falls back to the chart font.
 */
package com.ec.frmw.pf.screenlet.graph.model.ejb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all data of the chart
 */
public class ChartData extends ChartDesign {
    ChartAxisData xAxis;

    ChartAxisData yAxis;

    ChartArea chartArea;

    ChartLegend legend;

    /**
     * Insertion order is kept, so iterating yields the classes in the order they were added.
     */
    Map classes = new LinkedHashMap(); // ClassData

    Map propertiesPerUnitMap = new HashMap();

    List propertiesPerUnitList = new ArrayList();

    List otherAxisProperties = new ArrayList();

    List subTitles = new ArrayList();

    List lineColors = null;

    List xIntervals = new ArrayList();

    int width = 640;

    int height = 480;

    boolean shape = false;

    boolean lines = true;

    String xColumn = null;

    boolean noData = false;

    boolean isDate = false;

    boolean yAxisColor = false;

    boolean summerTime = false;

    /**
     * Constructor
     */
    public ChartData() {
        // Both axes share this parent, so an unset tick font resolves through getFont up to the
        // chart.
        xAxis = new ChartAxisData(this);
        yAxis = new ChartAxisData(this);
        chartArea = new ChartArea(this);
        legend = new ChartLegend(this);
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }
    
    /**
     * @param summerTime the summerTime to set
     */
    public void setSummerTime(boolean summerTime) {
        this.summerTime = summerTime;
    }

    /**
     * @return the summerTime
     */
    public boolean isSummerTime() {
        return summerTime;
    }
    

}
