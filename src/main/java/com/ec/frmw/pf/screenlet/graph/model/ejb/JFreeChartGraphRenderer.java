package com.ec.frmw.pf.screenlet.graph.model.ejb;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;

public class JFreeChartGraphRenderer extends GraphRenderer {

    public void initialize(ChartData cd) throws GraphException {
        throw new UnsupportedOperationException("JFreeChartGraphRenderer.initialize");
    }

    public void saveToStream(OutputStream outStream, String format) throws GraphException {
        throw new UnsupportedOperationException("JFreeChartGraphRenderer.saveToStream");
    }

    public void drawToGraphics(Graphics2D g2d, Rectangle2D bounds) throws GraphException {
        throw new UnsupportedOperationException("JFreeChartGraphRenderer.drawToGraphics");
    }

    public void close() throws GraphException {
        throw new UnsupportedOperationException("JFreeChartGraphRenderer.close");
    }
}
