package com.ec.frmw.pf.screenlet.graph.model.ejb;

import com.ec.eccore.util.xml.XMLDateFormatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;

/**
 * Renders the chart data as an xy chart with JFreeChart: one plot per unit group, all sharing the
 * x axis.
 */
public class JFreeChartGraphRenderer extends GraphRenderer {

    private static Logger log = Logger.getLogger(JFreeChartGraphRenderer.class.getName());

    /**
     * Shown in the chart area when there is nothing to plot.
     */
    static final String NO_DATA_MESSAGE = "No data";

    private ChartData cd = null;

    private JFreeChart chart = null;

    /**
     * Position in cd.lineColors of the next series without a line color of its own.
     */
    private int colorIndex = 0;

    private List seriesKeys = new ArrayList(); // String

    /**
     * Builds the chart from the chart data.
     * 
     * @param cd the chart data.
     */
    public void initialize(ChartData cd) throws GraphException {
        this.cd = cd;
        colorIndex = 0;
        seriesKeys.clear();
        boolean isDate = cd.isDate && !cd.noData;
        ValueAxis domainAxis = createValueAxis(cd.xAxis, isDate,
                cd.xAxis.title != null ? cd.xAxis.title : getLabels(getXAxisProperties(cd)));
        applyFormatMask(domainAxis, getFormatMask(getXAxisProperties(cd)));

        // One plot per unit group. The no-data chart has a single plot without series.
        List plots = new ArrayList(); // XYPlot
        if (!cd.noData) {
            for (Iterator I = cd.propertiesPerUnitList.iterator(); I.hasNext();) {
                plots.add(createPlot((List) I.next()));
            }
        }
        if (plots.isEmpty()) {
            plots.add(createPlot(new ArrayList()));
        }
        XYPlot firstPlot = (XYPlot) plots.get(0);
        if (!cd.noData && !cd.otherAxisProperties.isEmpty()) {
            // The other-axis properties share a second range axis on the first plot.
            XYSeriesCollection dataset = new XYSeriesCollection();
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
            addSeries(dataset, renderer, cd.otherAxisProperties);
            ValueAxis rangeAxis = createValueAxis(cd.yAxis, isDateProperties(cd.otherAxisProperties),
                    getLabels(cd.otherAxisProperties));
            applyFormatMask(rangeAxis, getFormatMask(cd.otherAxisProperties));
            firstPlot.setDataset(1, dataset);
            firstPlot.setRangeAxis(1, rangeAxis);
            firstPlot.setRenderer(1, renderer);
            firstPlot.mapDatasetToRangeAxis(1, 1);
            applyBounds(rangeAxis, cd.otherAxisProperties);
        }

        Plot plot;
        if (plots.size() == 1) {
            firstPlot.setDomainAxis(domainAxis);
            plot = firstPlot;
        } else {
            CombinedDomainXYPlot combinedPlot = new CombinedDomainXYPlot(domainAxis);
            for (Iterator I = plots.iterator(); I.hasNext();) {
                combinedPlot.add((XYPlot) I.next());
            }
            plot = combinedPlot;
        }
        if (!cd.noData) {
            applyBounds(domainAxis, getXAxisProperties(cd));
        }

        for (int i = 0; i < plots.size(); i++) {
            XYPlot xyPlot = (XYPlot) plots.get(i);
            applyChartArea(xyPlot, cd);
            xyPlot.setDomainGridlinesVisible(cd.xAxis.grid);
            if (cd.xAxis.gridColor != null) {
                xyPlot.setDomainGridlinePaint(cd.xAxis.gridColor);
            }
            xyPlot.setRangeGridlinesVisible(cd.yAxis.grid);
            if (cd.yAxis.gridColor != null) {
                xyPlot.setRangeGridlinePaint(cd.yAxis.gridColor);
            }
            if (!cd.noData) {
                for (Iterator I = cd.xIntervals.iterator(); I.hasNext();) {
                    String[] interval = (String[]) I.next();
                    IntervalMarker marker = new IntervalMarker(toXValue(interval[0]), toXValue(interval[1]));
                    marker.setAlpha(0.3f);
                    xyPlot.addDomainMarker(marker, Layer.BACKGROUND);
                }
            }
            if (cd.yAxisColor) {
                // Each range axis takes the color of the first series drawn against it.
                for (int d = 0; d < xyPlot.getDatasetCount(); d++) {
                    if (xyPlot.getDataset(d) != null && xyPlot.getDataset(d).getSeriesCount() > 0) {
                        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) xyPlot.getRenderer(d);
                        setAxisColor(xyPlot.getRangeAxisForDataset(d), renderer.lookupSeriesPaint(0));
                    }
                }
            }
        }
        chart = createChart(cd, plot);
    }

    /**
     * Save the chart to an output stream as png or jpeg, at the width and height of the chart data.
     */
    public void saveToStream(OutputStream outStream, String format) throws GraphException {
        writeChart(chart, cd, outStream, format);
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
     * @param properties the properties of one unit group
     * @return a plot of the properties against its own range axis, without a domain axis
     */
    private XYPlot createPlot(List properties) {
        XYSeriesCollection dataset = new XYSeriesCollection();
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        addSeries(dataset, renderer, properties);
        ValueAxis rangeAxis = createValueAxis(cd.yAxis, isDateProperties(properties),
                cd.yAxis.title != null ? cd.yAxis.title : getLabels(properties));
        applyFormatMask(rangeAxis, getFormatMask(properties));
        XYPlot plot = new XYPlot(dataset, null, rangeAxis, renderer);
        applyBounds(rangeAxis, properties);
        return plot;
    }

    /**
     * Adds one series per property. Objects without an x value are left out, and objects without
     * a value leave a gap in the line.
     */
    private void addSeries(XYSeriesCollection dataset, XYLineAndShapeRenderer renderer, List properties) {
        for (Iterator I = properties.iterator(); I.hasNext();) {
            PropertyData propertyData = (PropertyData) I.next();
            ClassData classData = propertyData.classData;
            XYSeries series = new XYSeries(getSeriesKey(seriesKeys, propertyData), true, true);
            for (int j = 0; j < classData.dataCount; j++) {
                Double x = getXValue(classData.xAxisProperty, j);
                if (x != null) {
                    String value = propertyData.getValue(j);
                    series.add(x.doubleValue(), value == null ? null : Double.valueOf(toValue(propertyData, value)));
                }
            }
            int i = dataset.getSeriesCount();
            dataset.addSeries(series);
            Color color = propertyData.lineColor != null ? propertyData.lineColor : nextLineColor();
            if (color != null) {
                renderer.setSeriesPaint(i, color);
            }
            renderer.setSeriesLinesVisible(i, cd.lines && classData.lines);
            renderer.setSeriesShapesVisible(i, propertyData.isShape());
        }
    }

    /**
     * @return the next of the chart's line colors, or null to let JFreeChart choose
     */
    private Color nextLineColor() {
        if (cd.lineColors == null || cd.lineColors.isEmpty()) {
            return null;
        }
        return (Color) cd.lineColors.get(colorIndex++ % cd.lineColors.size());
    }

    /**
     * @return the x value of object j, or null when the object has none
     */
    static Double getXValue(PropertyData xAxisProperty, int j) {
        if (xAxisProperty.isDate) {
            if (xAxisProperty.dates != null && j < xAxisProperty.dates.length && xAxisProperty.dates[j] != null) {
                return Double.valueOf(xAxisProperty.dates[j].getTime());
            }
        } else if (xAxisProperty.numbers != null && j < xAxisProperty.numbers.length) {
            return Double.valueOf(xAxisProperty.numbers[j]);
        }
        return null;
    }

    /**
     * @return the value as a number, dates as epoch milliseconds
     */
    static double toValue(PropertyData propertyData, String value) {
        if (propertyData.isDate) {
            return XMLDateFormatter.xmlFormatToDate(value).getTime();
        }
        return Double.parseDouble(value);
    }

    /**
     * @return a marker value on the x axis, dates converted as validateChart converts them
     */
    private double toXValue(String value) {
        if (cd.isDate) {
            Date d = cd.isSummerTime() ? GraphUtil.convertLocalToUTC(value, false)
                    : XMLDateFormatter.xmlFormatToDate(value);
            return d.getTime();
        }
        return Double.parseDouble(value);
    }

    /**
     * Series keys must differ within the chart, so a repeated label gets a number.
     * 
     * @param keys the keys given so far, the new key is added
     */
    static String getSeriesKey(List keys, PropertyData propertyData) {
        String key = propertyData.label;
        for (int n = 2; keys.contains(key); n++) {
            key = propertyData.label + " (" + n + ")";
        }
        keys.add(key);
        return key;
    }

    /**
     * @return the x-axis property of every class
     */
    static List getXAxisProperties(ChartData cd) {
        List properties = new ArrayList();
        for (Iterator I = cd.classes.values().iterator(); I.hasNext();) {
            properties.add(((ClassData) I.next()).xAxisProperty);
        }
        return properties;
    }

    /**
     * @return the distinct full labels of the properties, joined by ", ", or null for none
     */
    static String getLabels(List properties) {
        List labels = new ArrayList();
        for (Iterator I = properties.iterator(); I.hasNext();) {
            String label = ((PropertyData) I.next()).getFullLabel();
            if (!labels.contains(label)) {
                labels.add(label);
            }
        }
        String text = null;
        for (Iterator I = labels.iterator(); I.hasNext();) {
            text = text == null ? (String) I.next() : text + ", " + I.next();
        }
        return text;
    }

    /**
     * @return the first format mask set on the properties, or null
     */
    static String getFormatMask(List properties) {
        for (Iterator I = properties.iterator(); I.hasNext();) {
            String formatMask = ((PropertyData) I.next()).formatMask;
            if (formatMask != null && formatMask.length() > 0) {
                return formatMask;
            }
        }
        return null;
    }

    /**
     * @return true if the first property holds dates
     */
    private static boolean isDateProperties(List properties) {
        return !properties.isEmpty() && ((PropertyData) properties.get(0)).isDate;
    }

    /**
     * Creates a date, logarithmic or number axis and applies the axis settings.
     */
    static ValueAxis createValueAxis(ChartAxisData axisData, boolean isDate, String label) {
        ValueAxis axis;
        if (isDate) {
            axis = new DateAxis();
        } else if (axisData.logarithmic) {
            LogarithmicAxis logAxis = new LogarithmicAxis(null);
            // Values at or below zero are drawn at the bottom instead of failing.
            logAxis.setStrictValuesFlag(false);
            axis = logAxis;
        } else {
            NumberAxis numberAxis = new NumberAxis();
            numberAxis.setAutoRangeIncludesZero(axisData.origo);
            axis = numberAxis;
        }
        axis.setVerticalTickLabels(Boolean.TRUE.equals(axisData.tickRotation));
        applyAxis(axis, axisData, label);
        return axis;
    }

    /**
     * Applies title, fonts, colors, title rotation and visibility of the axis settings. Without
     * annotation the axis has no title.
     */
    static void applyAxis(Axis axis, ChartAxisData axisData, String label) {
        axis.setLabel(axisData.annotation ? label : null);
        if (axisData.getFont() != null) {
            axis.setLabelFont(axisData.getFont());
        }
        if (axisData.getTickFont() != null) {
            axis.setTickLabelFont(axisData.getTickFont());
        }
        if (axisData.foregroundColor != null) {
            axis.setLabelPaint(axisData.foregroundColor);
            axis.setTickLabelPaint(axisData.foregroundColor);
        }
        if (axisData.borderColor != null) {
            axis.setAxisLinePaint(axisData.borderColor);
        }
        if (axisData.titleRotation != null) {
            axis.setLabelAngle(Math.toRadians(axisData.titleRotation.intValue()));
        }
        axis.setVisible(axisData.visible);
    }

    /**
     * Colors title, tick labels and line of the axis.
     */
    static void setAxisColor(Axis axis, Paint paint) {
        axis.setLabelPaint(paint);
        axis.setTickLabelPaint(paint);
        axis.setAxisLinePaint(paint);
    }

    /**
     * Formats the tick labels by the mask: a date pattern on a date axis, else a decimal pattern.
     */
    static void applyFormatMask(ValueAxis axis, String formatMask) {
        if (formatMask == null) {
            return;
        }
        try {
            if (axis instanceof DateAxis) {
                ((DateAxis) axis).setDateFormatOverride(new SimpleDateFormat(formatMask));
            } else if (axis instanceof NumberAxis) {
                ((NumberAxis) axis).setNumberFormatOverride(new DecimalFormat(formatMask));
            }
        } catch (IllegalArgumentException e) {
            log.warn("Unable to use format mask " + formatMask, e);
        }
    }

    /**
     * Sets the axis range from the lowest lower bound and the highest upper bound of the
     * properties. An unset bound stays automatic.
     */
    static void applyBounds(ValueAxis axis, List properties) {
        double lower = Double.NaN;
        double upper = Double.NaN;
        for (Iterator I = properties.iterator(); I.hasNext();) {
            PropertyData propertyData = (PropertyData) I.next();
            if (!Double.isNaN(propertyData.lowerBound) && !(lower <= propertyData.lowerBound)) {
                lower = propertyData.lowerBound;
            }
            if (!Double.isNaN(propertyData.upperBound) && !(upper >= propertyData.upperBound)) {
                upper = propertyData.upperBound;
            }
        }
        if (!Double.isNaN(lower) && !Double.isNaN(upper)) {
            axis.setRange(lower, upper);
        } else if (!Double.isNaN(lower)) {
            axis.setLowerBound(lower);
        } else if (!Double.isNaN(upper)) {
            axis.setUpperBound(upper);
        }
    }

    /**
     * Applies the chart area settings to a plot.
     */
    static void applyChartArea(Plot plot, ChartData cd) {
        plot.setNoDataMessage(NO_DATA_MESSAGE);
        if (cd.chartArea.getFont() != null) {
            plot.setNoDataMessageFont(cd.chartArea.getFont());
        }
        if (cd.chartArea.foregroundColor != null) {
            plot.setNoDataMessagePaint(cd.chartArea.foregroundColor);
        }
        if (cd.chartArea.backgroundColor != null) {
            plot.setBackgroundPaint(cd.chartArea.backgroundColor);
        }
        if (cd.chartArea.borderColor != null) {
            plot.setOutlinePaint(cd.chartArea.borderColor);
        }
    }

    /**
     * Creates the chart around the plot with title, subtitles, colors and legend of the chart data.
     */
    static JFreeChart createChart(ChartData cd, Plot plot) {
        Font font = cd.getFont();
        String title = cd.title != null && cd.title.length() > 0 ? cd.title : null;
        JFreeChart chart = new JFreeChart(title, font != null ? font : JFreeChart.DEFAULT_TITLE_FONT, plot,
                cd.legend.visible);
        if (chart.getTitle() != null && cd.foregroundColor != null) {
            chart.getTitle().setPaint(cd.foregroundColor);
        }
        // Subtitles go before the legend, so they stay next to the title.
        for (int i = 0; i < cd.subTitles.size(); i++) {
            TextTitle subTitle = new TextTitle((String) cd.subTitles.get(i));
            if (font != null) {
                subTitle.setFont(font);
            }
            if (cd.foregroundColor != null) {
                subTitle.setPaint(cd.foregroundColor);
            }
            chart.addSubtitle(i, subTitle);
        }
        if (cd.backgroundColor != null) {
            chart.setBackgroundPaint(cd.backgroundColor);
        }
        if (cd.borderColor != null) {
            chart.setBorderVisible(true);
            chart.setBorderPaint(cd.borderColor);
        }
        LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setPosition(getEdge(cd.legend.anchor));
            if (cd.legend.getFont() != null) {
                legend.setItemFont(cd.legend.getFont());
            }
            if (cd.legend.foregroundColor != null) {
                legend.setItemPaint(cd.legend.foregroundColor);
            }
            if (cd.legend.backgroundColor != null) {
                legend.setBackgroundPaint(cd.legend.backgroundColor);
            }
            if (cd.legend.borderColor != null) {
                legend.setFrame(new BlockBorder(cd.legend.borderColor));
            }
        }
        return chart;
    }

    /**
     * @return the chart edge of a legend anchor: north, south, east or west. Any other gives south.
     */
    private static RectangleEdge getEdge(String anchor) {
        if ("north".equalsIgnoreCase(anchor)) {
            return RectangleEdge.TOP;
        } else if ("east".equalsIgnoreCase(anchor)) {
            return RectangleEdge.RIGHT;
        } else if ("west".equalsIgnoreCase(anchor)) {
            return RectangleEdge.LEFT;
        }
        return RectangleEdge.BOTTOM;
    }

    /**
     * Writes the chart as png or jpeg at the width and height of the chart data.
     */
    static void writeChart(JFreeChart chart, ChartData cd, OutputStream outStream, String format)
            throws GraphException {
        try {
            if ("png".equalsIgnoreCase(format)) {
                ChartUtilities.writeChartAsPNG(outStream, chart, cd.width, cd.height);
            } else if ("jpeg".equalsIgnoreCase(format) || "jpg".equalsIgnoreCase(format)) {
                ChartUtilities.writeChartAsJPEG(outStream, chart, cd.width, cd.height);
            } else {
                throw new GraphException("Image format must be png or jpeg - not " + format);
            }
        } catch (IOException e) {
            throw new GraphException(e.getMessage(), e);
        }
    }
}
