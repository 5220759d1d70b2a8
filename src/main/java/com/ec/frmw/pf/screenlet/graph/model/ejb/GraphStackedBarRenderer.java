package com.ec.frmw.pf.screenlet.graph.model.ejb;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class describing stacked bar renderer of the graph
 */
public abstract class GraphStackedBarRenderer {

    /**
     * Initiates the renderer from the chart data.
     * 
     * @param cd the chart data.
     * 
     * @throws GraphException if initiation failed.
     */
    abstract public void initialize(ChartData cd) throws GraphException;

    /**
     * Save the chart to a file in the given format.
     * 
     * @param filename the name of the file.
     * @param format the image format.
     */
    public void saveToFile(String filename, String format) throws GraphException {
        // FileOutputStream creates the file or overwrites an existing one.
        try (FileOutputStream fos = new FileOutputStream(filename)) {
            // The stream is closed also when saveToStream fails.
            saveToStream(fos, format);
        } catch (FileNotFoundException e) {
            // An open failure and a write failure are both wrapped as GraphException.
            throw new GraphException(e.getMessage(), e);
        } catch (IOException e) {
            throw new GraphException(e.getMessage(), e);
        }
    }

    /**
     * Save the chart to an output stream.
     * 
     * @param outStream
     *            the output stream.
     * @throws GraphException
     *             if operation failed.
     */
    abstract public void saveToStream(OutputStream outStream, String format)
            throws GraphException;

    /**
     * Draws the rendered chart to a java.awt.Graphics2D object.
     * 
     * @param g2d
     *            the graphics object.
     * @param bounds
     *            the area to draw in.
     * @throws GraphException
     *             if operation failed.
     */
    abstract public void drawToGraphics(Graphics2D g2d, Rectangle2D bounds)
            throws GraphException;

    /**
     * Cleanup and close all resources of this renderer
     * 
     * @throws GraphException
     *             if operation failed.
     */
    abstract public void close() throws GraphException;
}
