/*
 * Checks that ImageFormTransformer places groups absolutely over a background image. run() builds
 * a PLANT class with three groups: SEP has a position and a label, PUMP has a position but no
 * label, and OFF has no viewposx. It then passes name and value pairs as arguments. Property
 * numbers follow the order of the group set, so the test reads them back from the script instead
 * of fixing them.
 */
package com.ec.pf.screenlet.imageform.model.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ec.eccore.controller.event.ViewEventImpl;
import java.util.HashMap;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class ImageFormTransformerTest {

    /**
     * image is an XML fragment placed first inside the class, and pairs alternate argument names
     * and values.
     */
    static String run(String image, String... pairs) throws Exception {
        String xml = "<data><class name=\"PLANT\">" + image
                + "<group viewgroup=\"SEP\" viewposx=\"120\" viewposy=\"40\" viewgrouplabel=\"Separator\"/>"
                + "<group viewgroup=\"PUMP\" viewposx=\"400\" viewposy=\"200\"/><group viewgroup=\"OFF\" viewposy=\"9\"/>"
                + "<label name=\"PRESSURE\" viewgroup=\"SEP\" viewrow=\"1\" viewcol=\"1\"/>"
                + "<property name=\"PRESSURE\" datatype=\"NUMBER\" viewgroup=\"SEP\" viewrow=\"1\" viewcol=\"2\" viewlabel=\"Pressure\" viewformatmask=\"#0.0\"/>"
                + "<property name=\"RUNNING\" datatype=\"STRING\" viewgroup=\"PUMP\" viewrow=\"1\" viewcol=\"1\" viewtype=\"checkbox\"/>"
                + "<property name=\"SPARE\" datatype=\"STRING\" viewgroup=\"OFF\" viewrow=\"1\" viewcol=\"1\"/></class>"
                + "<object name=\"PLANT\"><property name=\"PRESSURE\" datavalue=\"12.34\"/><property name=\"RUNNING\" datavalue=\"Y\"/>"
                + "<property name=\"SPARE\" datavalue=\"x\"/></object></data>";
        Map<String, String> args = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            args.put(pairs[i], pairs[i + 1]);
        }
        return new ImageFormTransformer().transformToString(DocumentHelper.parseText(xml), args,
                new ViewEventImpl("imageform", null, args));
    }

    @Test
    public void placesPositionedGroupsOverTheBackgroundImage() throws Exception {
        // positiontop is added to each group's viewposy: 40 becomes 140 and 200 becomes 300, while
        // left keeps viewposx.
        String html = run("<backgroundimage url=\"/img/plant.png\" width=\"640\"/>", "positiontop", "100");
        assertTrue(html.contains("</script>\n<img id=\"myObjectImg\" src=\"/img/plant.png\" border=\"0\" width=\"640\">"));
        // groups come in the order of the group set, so the property numbers are read from the buffer
        String sep = html.replaceAll("(?s).*t.obj_1_datavalue_(\\d+)=\"12.34\".*", "$1");
        // (?s) lets . cross newlines, so the whole output is reduced to the digits in front of
        // that value.
        String pump = html.replaceAll("(?s).*t.obj_1_datavalue_(\\d+)=\"Y\".*", "$1");
        // A group with a label is drawn as a positioned fieldset with a legend.
        assertTrue(html.contains("<fieldset style=\"z-index: 1; position: absolute;left:120; top: 140\"><legend>Separator</legend>"
                + "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td nowrap valign=\"bottom\" class=\"label\">"
                + "<label for=\"myObject_obj_1_datavalue_" + sep + "\">Pressure</label></td><td nowrap><input name=\"obj_1_datavalue_" + sep + "\""));
        // The mask #0.0 shows 12.34 as 12.3.
        assertTrue(html.contains("value=\"12.3\" maxlength=\"42\"></td></tr></table></fieldset>"));
        // A group with no label is drawn as a positioned table; the checkbox viewtype gives a
        // checkbox input.
        assertTrue(html.contains("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"z-index: 1; position: absolute;left:400; top: 300\">"
                + "<tr><td nowrap><input type=\"checkbox\" name=\"obj_1_datavalue_" + pump + "\""));
        // a group without viewposx is not shown; its property is still numbered, after the shown ones
        assertTrue(html.contains("t.obj_1_datavalue_3=\"x\";"));
        // OFF's property is numbered but has no input.
        assertFalse(html.contains("name=\"obj_1_datavalue_3\""));
    }

    @Test
    public void showsAPlaceholderWithoutABackgroundImageUrl() throws Exception {
        // No url attribute, and no positiontop argument.
        String html = run("<backgroundimage width=\"640\"/>");
        // Without a url, a text placeholder replaces the image.
        assertTrue(html.contains("</script>\n<p>did not find imageFormUrl property for background picture</p>"));
        // With no positiontop, the top is viewposy unchanged: 200.
        assertTrue(html.contains("position: absolute;left:400; top: 200\">"));
    }
}
