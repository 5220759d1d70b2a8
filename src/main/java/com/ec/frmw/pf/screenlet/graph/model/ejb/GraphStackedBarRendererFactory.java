package com.ec.frmw.pf.screenlet.graph.model.ejb;

/**
 * Factory for GraphStackedBarRenderer
 */
public class GraphStackedBarRendererFactory {

    /**
     * Get a new GraphStackedBarRenderer from chart data
     * 
     * @param data the chart data
     * 
     * @return the graph renderer.
     */
    static public GraphStackedBarRenderer getGraphStackedBarRenderer(ChartData data) {
        // The chart data is not used here. Callers must still call initialize on the result.
        return new JFreeChartStackedBarGraphRenderer();
    }
}
