package com.ec.frmw.pf.screenlet.graph.model.ejb;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Renders the chart data as a stacked bar chart with JFreeChart: the x values are the categories,
 * each property a stacked series.
 */
public class JFreeChartStackedBarGraphRenderer extends GraphStackedBarRenderer {

    private static Logger log = Logger.getLogger(JFreeChartStackedBarGraphRenderer.class.getName());

    private ChartData cd = null;

    private JFreeChart chart = null;

    /**
     * Builds the chart from the chart data.
     * 
     * @param cd the chart data.
     */
    public void initialize(ChartData cd) throws GraphException {
        this.cd = cd;
        List xAxisProperties = JFreeChartGraphRenderer.getXAxisProperties(cd);
        // Every property, the other-axis ones last, is a series of the one stack.
        List properties = new ArrayList(); // PropertyData
        if (!cd.noData) {
            for (Iterator I = cd.propertiesPerUnitList.iterator(); I.hasNext();) {
                properties.addAll((List) I.next());
            }
            properties.addAll(cd.otherAxisProperties);
        }

        // The x values of all classes, in order.
        TreeSet xValues = new TreeSet(); // Double
        for (Iterator I = properties.iterator(); I.hasNext();) {
            ClassData classData = ((PropertyData) I.next()).classData;
            for (int j = 0; j < classData.dataCount; j++) {
                Double x = JFreeChartGraphRenderer.getXValue(classData.xAxisProperty, j);
                if (x != null) {
                    xValues.add(x);
                }
            }
        }
        Format format = getCategoryFormat(xValues, JFreeChartGraphRenderer.getFormatMask(xAxisProperties));

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        StackedBarRenderer renderer = new StackedBarRenderer();
        renderer.setBarPainter(new StandardBarPainter());
        List seriesKeys = new ArrayList(); // String
        int colorIndex = 0;
        for (int i = 0; i < properties.size(); i++) {
            PropertyData propertyData = (PropertyData) properties.get(i);
            ClassData classData = propertyData.classData;
            Map values = new HashMap(); // Double x to Double value
            for (int j = 0; j < classData.dataCount; j++) {
                Double x = JFreeChartGraphRenderer.getXValue(classData.xAxisProperty, j);
                String value = propertyData.getValue(j);
                if (x != null && value != null) {
                    values.put(x, Double.valueOf(JFreeChartGraphRenderer.toValue(propertyData, value)));
                }
            }
            // Each series gets every category in order, so the columns keep the order of the x values.
            String key = JFreeChartGraphRenderer.getSeriesKey(seriesKeys, propertyData);
            for (Iterator I = xValues.iterator(); I.hasNext();) {
                Double x = (Double) I.next();
                dataset.addValue((Double) values.get(x), key, getCategory(format, x));
            }
            Color color = propertyData.lineColor;
            if (color == null && cd.lineColors != null && !cd.lineColors.isEmpty()) {
                color = (Color) cd.lineColors.get(colorIndex++ % cd.lineColors.size());
            }
            if (color != null) {
                renderer.setSeriesPaint(i, color);
            }
        }

        CategoryAxis domainAxis = new CategoryAxis();
        JFreeChartGraphRenderer.applyAxis(domainAxis, cd.xAxis,
                cd.xAxis.title != null ? cd.xAxis.title : JFreeChartGraphRenderer.getLabels(xAxisProperties));
        if (Boolean.TRUE.equals(cd.xAxis.tickRotation)) {
            domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        }
        ValueAxis rangeAxis = JFreeChartGraphRenderer.createValueAxis(cd.yAxis, false,
                cd.yAxis.title != null ? cd.yAxis.title : JFreeChartGraphRenderer.getLabels(properties));
        JFreeChartGraphRenderer.applyFormatMask(rangeAxis, JFreeChartGraphRenderer.getFormatMask(properties));

        CategoryPlot plot = new CategoryPlot(dataset, domainAxis, rangeAxis, renderer);
        JFreeChartGraphRenderer.applyBounds(rangeAxis, properties);
        JFreeChartGraphRenderer.applyChartArea(plot, cd);
        plot.setDomainGridlinesVisible(cd.xAxis.grid);
        if (cd.xAxis.gridColor != null) {
            plot.setDomainGridlinePaint(cd.xAxis.gridColor);
        }
        plot.setRangeGridlinesVisible(cd.yAxis.grid);
        if (cd.yAxis.gridColor != null) {
            plot.setRangeGridlinePaint(cd.yAxis.gridColor);
        }
        if (cd.yAxisColor && !properties.isEmpty()) {
            JFreeChartGraphRenderer.setAxisColor(rangeAxis, renderer.lookupSeriesPaint(0));
        }
        chart = JFreeChartGraphRenderer.createChart(cd, plot);
    }

    /**
     * Save the chart to an output stream as png or jpeg, at the width and height of the chart data.
     */
    public void saveToStream(OutputStream outStream, String format) throws GraphException {
        JFreeChartGraphRenderer.writeChart(chart, cd, outStream, format);
    }

    /**
     * Draws the chart into the bounds.
     */
    public void drawToGraphics(Graphics2D g2d, Rectangle2D bounds) throws GraphException {
        chart.draw(g2d, bounds);
    }

    /**
     * Releases the chart.
     */
    public void close() throws GraphException {
        chart = null;
        cd = null;
    }

    /**
     * @return the format of the category labels: the x-axis format mask where set, else dates by day
     *         (and time when some value is not at midnight) and plain numbers
     */
    private Format getCategoryFormat(TreeSet xValues, String formatMask) {
        if (formatMask != null) {
            try {
                return cd.isDate ? (Format) new SimpleDateFormat(formatMask) : new DecimalFormat(formatMask);
            } catch (IllegalArgumentException e) {
                log.warn("Unable to use format mask " + formatMask, e);
            }
        }
        if (cd.isDate) {
            Calendar calendar = Calendar.getInstance();
            for (Iterator I = xValues.iterator(); I.hasNext();) {
                calendar.setTimeInMillis(((Double) I.next()).longValue());
                if (calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0) {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm");
                }
            }
            return new SimpleDateFormat("yyyy-MM-dd");
        }
        return NumberFormat.getInstance();
    }

    /**
     * @return the category label of an x value
     */
    private String getCategory(Format format, Double x) {
        return format.format(cd.isDate ? (Object) new Date(x.longValue()) : x);
    }
}
