/*
 * Base styling for chart, axis, area and legend nodes, linked by parent so unset values can be
 * inherited.
 */
package com.ec.frmw.pf.screenlet.graph.model.ejb;

import java.awt.Color;
import java.awt.Font;

/**
 * Settings for the chart
 */
abstract class ChartDesign {
    String title = null;

    ChartDesign parent = null;

    Color backgroundColor = null;

    Color borderColor = null;

    Color foregroundColor = null;

    Font font = null;

    boolean visible = true;

    /**
     * @return the font
     */
    public Font getFont() {
        // An unset font climbs the parent chain and gives null at the root.
        return font != null ? font : parent != null ? parent.getFont() : null;
    }
}
