package com.ec.frmw.pf.screenlet.graph.model.ejb;

/**
 * Factory for GraphRenderer
 */
public class GraphRendererFactory {

    /**
     * Get a new GraphRenderer from chart data
     * 
     * @param data the chart data
     * 
     * @return the graph renderer.
     */
    static public GraphRenderer getGraphRenderer(ChartData data) {
        // The chart data is not used here, so the returned renderer still needs initialize(cd).
        return new JFreeChartGraphRenderer();
    }
}
