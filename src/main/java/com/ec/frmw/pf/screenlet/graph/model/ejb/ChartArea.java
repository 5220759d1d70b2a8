package com.ec.frmw.pf.screenlet.graph.model.ejb;

/**
 * A holder of graph settings for the area
 */
class ChartArea extends ChartDesign {

    /**
     * The parent is where getFont looks when this area has no font of its own.
     */
    ChartArea(ChartDesign parent) {
        this.parent = parent;
    }
}
