package com.ec.frmw.pf.screenlet.textfileviewer.model.web;

import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Reads file content of a given file and shows it as an XML-Stream.<br>
 * To get the filename of a file the result of the ListFilesModel is used, where
 * the filename and the filepath is get / configured.
 */

public class TextFileModel extends AbstractWebModel implements DocumentModel {

  Logger cat = Logger.getLogger(TextFileModel.class.getName());

  public Document toDocument() throws ViewEventException {
    try
    {
       String xmlString = toXml();
       return DocumentHelper.parseText(xmlString);
    }
    catch(DocumentException e)
    {
       throw new ViewEventException(
           e.getMessage());
    }
  }

  public String toXml() throws ViewEventException
  {
    final XMLResolveArgs     xmlResolveArgs     = new XMLResolveArgs();
    Iterator  l_it;
    Element   l_oRoot;
    String    xml = null;
    String    stringFile  = "";
    String    stringPath   = "";
    String    stringFilter   = "";
    long      longMaxBytes = -1;

    try
    {
      // get paramater(s)
      l_it    = getConfiguration().elementIterator("arg");
      while(l_it.hasNext())
      {
        l_oRoot=(Element)l_it.next();
        // we have to find the file name for the file to be shown first
        // so filter out all other parameters for now
        if ("xmlResultUrl".equalsIgnoreCase(l_oRoot.attributeValue("name")))
        {
            String filename = (String)xmlResolveArgs.resolveArgumentValue(l_oRoot,getViewEvent());
            // check for illegal filename like '..' or '\'. Filename should not start with a '\', which is a network path
            if ((filename != null) && (filename.indexOf("..") == -1) && (!filename.startsWith("\\")))
                stringFile = filename;
            // read the nested arguments
            Iterator  j_it    = l_oRoot.elementIterator("arg");
            while(j_it.hasNext())
            {
                Element args = (Element)j_it.next();
                if("filepath".equalsIgnoreCase(args.attributeValue("name"))) {
                    String folder= (String)xmlResolveArgs.resolveArgumentValue(args,getViewEvent());
                    cat.debug(args + ": " + folder);
                    if (folder != null)
                        stringPath=folder;
                }
                if("filter".equalsIgnoreCase(args.attributeValue("name"))) {
                    String filter= (String)xmlResolveArgs.resolveArgumentValue(args,getViewEvent());
                    cat.debug(args + ": " + filter);
                    if (filter != null)
                        stringFilter=filter;
                }
                if("maxSize".equalsIgnoreCase(args.attributeValue("name"))) {
                    String tmpSize= (String)xmlResolveArgs.resolveArgumentValue(args,getViewEvent());
                    Long size = null;
                    try { size = new Long(tmpSize); } catch (Exception e) { cat.debug("Error converting maxSize to a long number."); }
                    cat.debug(args + ": " + size);
                    if ((size != null) && (size > 0))
                        longMaxBytes=size;
                }
            }
            // read the file only if its name matches the filter
            if (filename.matches(stringFilter)) {
                xml=readFileContent(stringFile,stringPath,longMaxBytes);
            } else {
                cat.debug("NO MATCH BETWEEN FILENAME AND FILTER!");
            }
        }

      }
     }
     catch (Exception e) {
			cat.error("Got an exception: " + e.getMessage(), e);
     }
     // no file read: the "File not found." answer
     return (xml != null) ? xml : readFileContent(null, stringPath, longMaxBytes);
   }

  /*************************************************************************
   * Reads a file and wraps its content in an XML data stream
   * @param stringFile filename that has to be fetched
   * @param stringPath path where the files are stored
   * @param maxBytes   maximum number of characters to read, not limited if not positive
   * @return the XML data stream with the file contents
   ************************************************************************/
  public String readFileContent(String stringFile, String stringPath, long maxBytes) {
    String xml = null;

    if ((stringFile != null) && !("".equals(stringFile))) {
        // read the file content
        InputStream is = null;
        try
        {
          StringWriter sw = new StringWriter();
          is = new FileInputStream(resolveInFolder(stringPath, stringFile));
          char[] buffer = new char[640000];
          BufferedReader br = new BufferedReader(
                   new InputStreamReader(is), buffer.length);
          int charsRead = 0;
          long totalBytesRead = 0;
          boolean readMore = true;
          // write contents to a string
          while(((charsRead = br.read(buffer)) != -1) && readMore)
          {
              totalBytesRead+=charsRead;
              if ((maxBytes > 0) && (totalBytesRead >= maxBytes)) {
                  readMore=false;
                  // only the part of the current chunk that is still within the limit
                  sw.write(buffer, 0, (int)(charsRead - (totalBytesRead - maxBytes)));
                  sw.write("\n\n...[file is truncated]...", 0, "\n\n...[file is truncated]...".length() );
              }
              else
                  sw.write(buffer, 0, charsRead);
          }
          String content = sw.toString();
          Pattern pat = Pattern.compile("");
          Matcher m = pat.matcher(content);
          content = m.replaceAll("");
          sw.close();
          // now assemble xml stream
          xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n";
          xml+= "  <class name=\"TEXTVIEW\"/>\n    <property name=\"TEXT\"/>\n";
          xml+= "  <object name=\"TEXTVIEW\">\n";
          xml+= "    <property name=\"TEXT\"><![CDATA["+content+"]]></property>\n";
          xml+= "  </object>\n";
          xml+= "</data>\n";
        }
        catch (FileNotFoundException e) {
          cat.error("Got an FileNotFound exception: " + e.getMessage(),e);
        }
        catch (IOException e) {
          cat.error("Got an IO exception: " + e.getMessage(),e);
        }
        catch (Exception e) {
          cat.error("Got an exception: " + e.getMessage(),e);
        }
        finally {
          if (is != null) try { is.close(); } catch (IOException e) { cat.debug("Error closing the file."); }
        }
      }
      // if file is not found, write so
      if (xml==null) {
            xml = "<data>\n";
            xml+= "  <class name=\"TEXTVIEW\"/>\n";
            xml+= "  <object name=\"TEXTVIEW\">\n";
            xml+= "    <property name=\"TEXT\">File not found.</property>\n";
            xml+= "  </object>\n";
            xml+= "</data>";
      }
      return xml;
  }

  /*************************************************************************
   * Resolves a file name against the folder and makes sure it lies inside it
   * @param stringPath path where the files are stored
   * @param stringFile filename that has to be fetched
   * @return the file within the folder
   ************************************************************************/
  private File resolveInFolder(String stringPath, String stringFile) throws IOException {
    String path = (stringPath == null) ? "" : stringPath;
    File base = new File("".equals(path) ? "." : path).getCanonicalFile();
    File file = new File(base, stringFile).getCanonicalFile();
    String basePath = base.getPath();
    if (!basePath.endsWith(File.separator))
        basePath += File.separator;
    if (!file.getPath().startsWith(basePath))
        throw new FileNotFoundException("File is outside of the configured folder: " + stringFile);
    return file;
  }
}
