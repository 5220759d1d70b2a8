/*
 * Runs the host's img mode end to end and checks the PNG it writes. The graph settings and data
 * XML go to files in a temporary folder, and the test reads the image back. It then checks the
 * image size and counts pixels of exact series colors, so a count above zero shows that the series
 * was drawn with the color its settings give. The cases are: a date chart with two unit plots and
 * markers, a number chart with a logarithmic axis and an other axis, an object without an x value,
 * stacked bars, a malformed color, and mixed x-axis types.
 */
package com.ec.frmw.pf.screenlet.graph.model.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.FrontController;
import com.ec.eccore.controller.event.ViewEventImpl;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The `img` jobs of the example host, checked on what the settings put into the PNG. */
public class JFreeChartGraphRendererTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * WATER has no graphlinecolor, so the one lineColors entry, #008000, is what makes it green;
     * the white chart area is what the mixed-axes case counts.
     */
    private static final String GRAPH = "<graph><lineColors><color><rgbvalue>#008000</rgbvalue></color></lineColors>"
            + "<chartArea><background><name>white</name></background></chartArea>"
            + "<legend><anchor>south</anchor></legend></graph>";

    /** Oil and water in Sm3 (one plot), gas in kSm3 (another plot), by date. */
    private static final String DAYS = "<data><class name=\"WELL_DAY\">"
            + "<property name=\"DAYTIME\" datatype=\"DATE\" graphxaxis=\"true\"/>"
            + "<property name=\"OIL\" datatype=\"NUMBER\" viewunit=\"Sm3\" graphlinecolor=\"red\"/>"
            + "<property name=\"WATER\" datatype=\"NUMBER\" viewunit=\"Sm3\"/>"
            + "<property name=\"GAS\" datatype=\"NUMBER\" viewunit=\"kSm3\" graphlinecolor=\"#0000FF\"/></class>"
            + day("01", 10, 2, 5) + day("02", 12, 3, 6) + day("03", 9, 4, 4) + "</data>";

    /** Rate against choke, temperature on the other axis. */
    private static final String CHOKES = "<data><class name=\"TEST_RESULT\">"
            + "<property name=\"CHOKE\" datatype=\"NUMBER\" graphxaxis=\"true\"/>"
            + "<property name=\"RATE\" datatype=\"NUMBER\" graphlinecolor=\"fuchsia\" graphshape=\"true\"/>"
            + "<property name=\"TEMP\" datatype=\"NUMBER\" graphotheraxis=\"true\" graphlinecolor=\"#FF8000\""
            + " graphshape=\"true\" graphrangemax=\"100\"/></class>"
            + choke(8, 12, 40) + choke(16, 150, 55) + choke(32, 2400, 70) + "</data>";

    /**
     * The day string is put into a January 2024 date at midnight.
     */
    private static String day(String day, int oil, int water, int gas) {
        return "<object name=\"WELL_DAY\"><property name=\"DAYTIME\" datavalue=\"2024-01-" + day + "T00:00:00\"/>"
                + "<property name=\"OIL\" datavalue=\"" + oil + "\"/><property name=\"WATER\" datavalue=\"" + water
                + "\"/><property name=\"GAS\" datavalue=\"" + gas + "\"/></object>";
    }

    private static String choke(int choke, int rate, int temp) {
        return "<object name=\"TEST_RESULT\"><property name=\"CHOKE\" datavalue=\"" + choke + "\"/>"
                + "<property name=\"RATE\" datavalue=\"" + rate + "\"/><property name=\"TEMP\" datavalue=\"" + temp
                + "\"/></object>";
    }

    /**
     * newFile fails on a name already used, so each call within a test needs its own name.
     */
    private String file(String name, String xml) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), xml.getBytes("UTF-8"));
        return f.getPath();
    }

    /** Runs the host's img mode and reads the PNG it wrote. */
    private BufferedImage img(String graph, String... args) throws Exception {
        // System.nanoTime keeps the names of repeated calls in one test apart.
        String out = new File(tmp.getRoot(), "chart" + System.nanoTime() + ".png").getPath();
        // Holds "img", the graph file, the caller's arguments, then "out=" with the path, which is
        // why it has three slots more than args.
        String[] argv = new String[args.length + 3];
        argv[0] = "img";
        argv[1] = file("graph" + System.nanoTime() + ".xml", graph);
        System.arraycopy(args, 0, argv, 2, args.length);
        argv[argv.length - 1] = "out=" + out;
        assertEquals("Wrote " + out, FrontController.run(argv));
        return ImageIO.read(new File(out));
    }

    /** @return how many pixels have exactly this color */
    private static int count(BufferedImage img, int rgb) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                // The mask drops alpha; only exact colors count, so blended edge pixels of a line
                // are left out.
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void dateChartOfTwoUnitsWithMarkers() throws Exception {
        String markers = file("m.xml", "<data><object><property name=\"from\" datavalue=\"2024-01-02T00:00:00\"/>"
                + "<property name=\"to\" datavalue=\"2024-01-03T00:00:00\"/></object></data>");
        BufferedImage img = img(GRAPH, file("days.xml", DAYS), "markers=" + markers, "width=500", "height=400",
                "shape=true");
        assertEquals(500, img.getWidth());
        assertEquals(400, img.getHeight());
        assertTrue("red by name", count(img, 0xFF0000) > 0);
        assertTrue("blue by #RRGGBB", count(img, 0x0000FF) > 0);
        assertTrue("green from lineColors", count(img, 0x008000) > 0);
    }

    @Test
    public void numberChartWithLogarithmicAxisAndOtherAxis() throws Exception {
        // The rates run from 12 to 2400, so the values span more than two decades on the
        // logarithmic range axis.
        BufferedImage img = img(GRAPH.replace("</chartArea>", "<yaxis><logarithmic>true</logarithmic></yaxis></chartArea>"),
                file("chokes.xml", CHOKES));
        // With no width argument the image comes out 640 pixels wide.
        assertEquals(640, img.getWidth());
        assertTrue("fuchsia by name", count(img, 0xFF00FF) > 0);
        assertTrue("other-axis series", count(img, 0xFF8000) > 0);

        // lines=false turns off the lines and leaves the shapes as they are
        ChartData cd = new ChartData();
        cd.shape = true;
        // The lines attribute applied through applyJspConfig must clear cd.lines and leave
        // cd.shape, set beforehand, as it was.
        ViewEventImpl event = new ViewEventImpl("graph", null, new HashMap<String, String>());
        event.setAttribute("lines", "false");
        GraphUtil.applyJspConfig(cd, event);
        assertFalse(cd.lines);
        assertTrue(cd.shape);
    }

    @Test
    public void summerTimeChartWithAnObjectWithoutDaytime() throws Exception {
        // The first object loses its DAYTIME, so it has no x value; the second day moves to July
        // and gets SUMMER_TIME_POPUP set to YES.
        String days = DAYS.replace("<property name=\"DAYTIME\" datavalue=\"2024-01-01T00:00:00\"/>", "")
                .replace("2024-01-02T00:00:00\"/>", "2024-07-02T00:00:00\"/><property name=\"SUMMER_TIME_POPUP\" datavalue=\"YES\"/>");
        assertTrue(count(img(GRAPH, file("days.xml", days), "shape=true"), 0xFF0000) > 0);
    }

    @Test
    public void stackedBarChart() throws Exception {
        BufferedImage img = img(GRAPH, file("days.xml", DAYS), "stacked=true", "height=300");
        assertEquals(300, img.getHeight());
        // Bars are filled, so each series color must cover more than 1000 pixels; green again
        // comes from lineColors.
        assertTrue(count(img, 0xFF0000) > 1000);
        assertTrue(count(img, 0x0000FF) > 1000);
        assertTrue(count(img, 0x008000) > 1000);
    }

    @Test
    public void colorErrorAndMixedAxes() throws Exception {
        try {
            // "white" as an rgbvalue is not in #RRGGBB form, and the error message has to name
            // that form.
            img("<graph><background><rgbvalue>white</rgbvalue></background></graph>", file("days.xml", DAYS));
            fail("a color not coded as #RRGGBB");
        } catch (GraphException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("#RRGGBB"));
        }
        // dates and numbers as x axes: the no-data chart, on the white chart area and without series
        BufferedImage img = img(GRAPH, file("days2.xml", DAYS), file("chokes.xml", CHOKES));
        // The default height is 480 pixels.
        assertEquals(480, img.getHeight());
        // More than 100000 of the 640 by 480 pixels are white chart area, and none has a series
        // color, since the no-data chart has no series.
        assertTrue(count(img, 0xFFFFFF) > 100000);
        assertEquals(0, count(img, 0xFF0000) + count(img, 0x0000FF) + count(img, 0xFF00FF));
    }
}
