/*
 * Tests ListFilesModel, which lists the files of a folder whose names match a regular-expression
 * filter, as a FILE_LIST object with FILE_NAME and FILE_SIZE properties. The config's args are
 * applied in order, so xmlMerge args placed after the listing add the root objects of other XML
 * documents to it. The run helper wires a config element and request parameters into the model and
 * parses its XML. values collects and sorts the texts an XPath finds, so the order of the listing
 * does not matter.
 */
package com.ec.frmw.pf.screenlet.textfileviewer.model.web;

import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.event.ViewEventImpl;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListFilesModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Document run(String config, Map<String, String> params) throws Exception {
        ListFilesModel model = new ListFilesModel();
        model.setConfiguration(DocumentHelper.parseText(config).getRootElement());
        model.init(new ViewEventImpl("files", null, params));
        return DocumentHelper.parseText(model.toXml());
    }

    private static String values(Document doc, String xpath) {
        List<String> out = new ArrayList<String>();
        for (Object n : doc.selectNodes(xpath)) {
            out.add(((Node) n).getText());
        }
        Collections.sort(out);
        return String.join(",", out);
    }

    @Test
    public void listsTheMatchingFilesOfTheFolder() throws Exception {
        Files.writeString(tmp.newFile("a.txt").toPath(), "hello");
        Files.write(tmp.newFile("big.txt").toPath(), new byte[2048]);
        tmp.newFile("r&d <1>.txt");
        tmp.newFile("c.log");
        tmp.newFolder("dir.txt");
        // The folder comes from the DIR request parameter. The subfolder dir.txt and the file
        // c.log are left out, and the name containing & and < survives the round trip through XML.
        Document doc = run("<config><arg name='filepath' parameter='DIR'/><arg name='filter' value='.*\\.txt'/></config>",
                Map.of("DIR", tmp.getRoot().getPath()));
        assertEquals("a.txt,big.txt,r&d <1>.txt", values(doc, "/data/object/property[@name='FILE_NAME']/@datavalue"));
        // The 2048-byte file shows as 2.00, while the 5-byte and empty files show their byte
        // counts.
        assertEquals("0,2.00,5", values(doc, "/data/object/property[@name='FILE_SIZE']/@datavalue"));
    }

    @Test
    public void laterArgsWorkOnTheListing() throws Exception {
        tmp.newFile("a.txt");
        File one = tmp.newFile("one.xml");
        File two = tmp.newFile("two.xml");
        Files.writeString(one.toPath(), "<data><object name='ONE'/></data>");
        Files.writeString(two.toPath(), "<data><object name='TWO'/></data>");
        Document doc = run("<config><arg name='filepath' value='" + tmp.getRoot() + "'/><arg name='filter' value='a.*'/>"
                + "<arg name='xmlMerge' value='" + one.toURI() + "'/><arg name='xmlMerge' value='" + two.toURI() + "'/></config>", Map.of());
        assertEquals("FILE_LIST,ONE,TWO", values(doc, "/data/object/@name"));
    }
}
