package com.ec.frmw.pf.screenlet.graph.model.ejb;

import java.awt.Color;
import java.awt.Font;

/**
 * A holder of graph axis (x,y) settings
 */
class ChartAxisData extends ChartDesign {

    /**
     * NaN compares unequal to every value, itself included, so check it with Double.isNaN and not
     * with ==.
     */
    double minValue = Double.NaN;

    double maxValue = Double.NaN;

    boolean annotation = true;

    boolean grid = true;

    boolean logarithmic = false;

    boolean origo = false;

    Color gridColor = null;

    Integer titleRotation;

    Boolean tickRotation = null;

    Font tickFont = null;

    /**
     * Construcor
     * @param parent the parent
     */
    ChartAxisData(ChartData parent) {
        this.parent = parent;
    }

    /**
     * @return the tickfont
     */
    Font getTickFont() {
        // Falls back to the font inherited through the parent chain when no tick font is set.
        return tickFont != null ? tickFont : getFont();
    }

}
