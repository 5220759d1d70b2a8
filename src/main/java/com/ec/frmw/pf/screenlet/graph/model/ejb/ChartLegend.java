package com.ec.frmw.pf.screenlet.graph.model.ejb;

/**
 * A holder of graph settings for the legend
 */
class ChartLegend extends ChartDesign {

    /**
     * Defaults to "south" until set otherwise.
     */
    String anchor = "south";

    ChartLegend(ChartDesign parent) {
        // The parent is where getFont looks when the legend has no font of its own.
        this.parent = parent;
    }
}
