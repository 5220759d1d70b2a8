/*
 * Tests TextFileModel, which shows the text of one file as the TEXT property of a TEXTVIEW object.
 * The file name comes from a request parameter and is resolved only inside the configured folder
 * and filter; an optional maxSize cuts long text. show builds that config and reads back the text.
 * folder makes a logs folder holding a 16-character f.txt and returns its path with a trailing
 * separator.
 */
package com.ec.frmw.pf.screenlet.textfileviewer.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.event.ViewEventImpl;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFileModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The text shown for the file name, read from folder with the maxSize arg (none when null). */
    private static String show(String name, String folder, String maxSize) throws Exception {
        TextFileModel model = new TextFileModel();
        model.setConfiguration(DocumentHelper.parseText("<config><arg name='xmlResultUrl' parameter='FILE_NAME'>"
                + "<arg name='filepath' value='" + folder + "'/><arg name='filter' value='.*\\.txt'/>"
                + (maxSize == null ? "" : "<arg name='maxSize' value='" + maxSize + "'/>") + "</arg></config>").getRootElement());
        model.init(new ViewEventImpl("text", null, Map.of("FILE_NAME", name)));
        return model.toDocument().valueOf("/data/object[@name='TEXTVIEW']/property[@name='TEXT']");
    }

    private String folder() throws Exception {
        File dir = tmp.newFolder("logs");
        Files.writeString(new File(dir, "f.txt").toPath(), "0123456789abcdef");
        return dir.getPath() + File.separator;
    }

    @Test
    public void showsTheFileOfTheFolder() throws Exception {
        assertEquals("0123456789abcdef", show("f.txt", folder(), null));
    }

    @Test
    public void cutsTheTextPastMaxSize() throws Exception {
        String dir = folder();
        // With maxSize 10, the first 10 characters are kept and a truncation note follows. 17 is
        // more than the 16 characters, so nothing is cut, and a non-numeric maxSize is ignored.
        assertEquals("0123456789\n\n...[file is truncated]...", show("f.txt", dir, "10"));
        assertEquals("0123456789abcdef", show("f.txt", dir, "17"));
        assertEquals("0123456789abcdef", show("f.txt", dir, "ten"));
    }

    @Test
    public void readsNoFileOutsideTheFolderOrTheFilter() throws Exception {
        String dir = folder();
        Files.writeString(tmp.newFile("secret.txt").toPath(), "secret");
        Files.writeString(tmp.newFile("logsf.txt").toPath(), "secret");
        Files.writeString(new File(dir, "f.log").toPath(), "log");
        // Climbing out of the folder with .., naming a missing file and naming a file outside the
        // filter all give the same File not found text.
        assertEquals("File not found.", show("../secret.txt", dir, null));
        assertEquals("File not found.", show("nothere.txt", dir, null));
        // the folder without its separator is still the folder, not the sibling logsf.txt
        assertEquals("0123456789abcdef", show("f.txt", dir.substring(0, dir.length() - 1), null));
        assertEquals("File not found.", show("f.log", dir, null));
    }
}
