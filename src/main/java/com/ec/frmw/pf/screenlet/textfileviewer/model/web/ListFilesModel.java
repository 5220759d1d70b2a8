package com.ec.frmw.pf.screenlet.textfileviewer.model.web;

import com.ec.eccommon.genericmodel.model.web.GenericUtilModel;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.Transform;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Lists files of a folder and shows it as an XML-Stream.<br>
 * To get the path where the text files are stored the method reads configuration values from MDB.<br>
 * Optionally a filter as a string can be applied. It is written in regular expression (RegExp).
 */

public class ListFilesModel extends AbstractWebModel {

  /* ----------------------------------------------------- instance variables */

  Logger cat = Logger.getLogger(ListFilesModel.class.getName());

  public String toXml() throws ViewEventException
  {
    String xml = null;
    try
    {
      xml = XMLFormatHelper.toXml(toDocument());
    } catch (IOException e)
    {
      throw new ViewEventException ("Error parsing document", e);
    }
    return xml;

  }

  public Document toDocument() throws ViewEventException {
    final GenericUtilModel   genericUtilModel	= new GenericUtilModel();
    final XMLResolveArgs     xmlResolveArgs     = new XMLResolveArgs();
    XMLFormatHelper      result             = null;

    Iterator  l_it;
    Element   l_oRoot;
    String    xml="";
    String    folder;
    String    filter;

    // The initial path and filter are placeholders; a listing is only built after both flags below
    // are set from the configuration.
    String stringPath="folder, key not defined in database";
    String stringFilter = ".txt";
    boolean bPath  =false;
    boolean bFilter=false;

    try
    {
      // get paramater(s)
      l_it    = getConfiguration().elementIterator("arg");

      while(l_it.hasNext())
      {
        l_oRoot =(Element)l_it.next();
        // A null resolved value leaves the flag unset, so that argument counts as missing.
        if("filepath".equalsIgnoreCase(l_oRoot.attributeValue("name")))
        {
          folder= (String)xmlResolveArgs.
            resolveArgumentValue(l_oRoot,getViewEvent());
          cat.debug(l_oRoot + ": " + folder);
          if (folder != null) {
            stringPath=folder;
            bPath=true;
          }
        }
        else if("filter".equalsIgnoreCase(l_oRoot.attributeValue("name")))
        {
          filter= (String)xmlResolveArgs.
            resolveArgumentValue(l_oRoot,getViewEvent());
          cat.debug(l_oRoot + ": " + filter);
          if (filter != null) {
            stringFilter=filter;
            bFilter=true;
          }
        }
        else if("xmlMerge".equalsIgnoreCase(l_oRoot.attributeValue("name")))
        {
            String url = (String)xmlResolveArgs
                                 .resolveArgumentValue(l_oRoot,getViewEvent());
            // Receives the helper built so far, which is still null if no listing has been
            // generated yet.
            genericUtilModel.performeXmlMerge(result, url, l_oRoot, getViewEvent());
        }
        else if("".equalsIgnoreCase(l_oRoot.attributeValue("name")))
        {
            genericUtilModel.performeXsltTransformation(result, l_oRoot, getViewEvent());
        }
        else if("transform".equalsIgnoreCase(l_oRoot.attributeValue("name")))
        {
            genericUtilModel.doTransformation(result, l_oRoot, getViewEvent());
        }
        // Checked after every argument, so the listing is built right after the later of
        // "filepath" and "filter". The null check keeps a helper from being rebuilt by a later
        // argument.
        if ((bPath) && (bFilter) && (result == null))
        {
          cat.debug("Got all parameters, reading filelist");
          xml=generateXML(stringPath, stringFilter);
          result = new XMLFormatHelper (xml);
        }
      }
    }
    catch (Exception e) {
      cat.error("Got an exception: " + e.getMessage(), e);
      throw new ViewEventException("Error listing files", e);
    }
	return result.getDocument();
  }

  /*************************************************************************
   * Dynamically creates an XML data stream
   * @param stringPath   path where the file is stored
   * @param stringFilter regular expression as a filter
   ************************************************************************/
  private String generateXML (String stringPath, String stringFilter) {
    String xml="";
    try {
      cat.debug("reading from server path: '" + stringPath +"'");
      cat.debug("reading from server with filter: '" + stringFilter + "'");
      String filelist[][] = getDirectoryContent(stringPath,stringFilter);
      xml+= "<data><class name=\"FILE_LIST\">";
      xml+= "<property name=\"FILE_NAME\" viewtype=\"label\" datatype=\"STRING\" viewlabel=\"Filename\" viewcol=\"1\" sortheader=\"true\"/>";
      xml+= "<property name=\"FILE_SIZE\" viewtype=\"label\" datatype=\"STRING\" viewlabel=\"Size\" viewcol=\"2\"/>";
      xml+= "<property name=\"FILE_MODIFIED\" viewtype=\"label\" datatype=\"DATE\" viewlabel=\"Modified Date\" viewcol=\"3\" sortheader=\"true\"/>";
      xml+= "</class>";
      for (int j=0; j<filelist.length;j++) {
        xml+= "<object name=\"FILE_LIST\">";
        // Only the name is escaped. Size and date come from number and date formats in
        // getDirectoryContent.
        xml+= "<property name=\"FILE_NAME\" datavalue=\"" + Transform.escapeTags(filelist[j][0]) + "\"/>";
        xml+= "<property name=\"FILE_SIZE\" datavalue=\"" + filelist[j][1] + "\"/>";
        xml+= "<property name=\"FILE_MODIFIED\" datavalue=\"" + filelist[j][2] + "\"/>";
        xml+= "</object>";
      }
      xml+="</data>";
      cat.debug("FILELIST-XML: "+  xml);
    }
    catch (Exception e) {
      // Fallback for any exception while listing, for example when the path is not a directory and
      // File.list returns null. A one-row list naming the escaped path is returned so the view
      // still has data.
      xml= "<data><class name=\"FILE_LIST\">"
                + "<property name=\"FILE_NAME\" viewtype=\"label\" datatype=\"STRING\" viewlabel=\"Filename\" viewcol=\"1\"/></class>";
      xml+= "<object name=\"FILE_LIST\">";
      xml+= "<property name=\"FILE_NAME\" datavalue=\"Error displaying content of " + Transform.escapeTags(stringPath) + "\"/>";
      xml+= "<property name=\"FILE_SIZE\" datavalue=\"\"/>";
      xml+= "<property name=\"FILE_MODIFIED\" datavalue=\"\"/>";
      xml+= "</object>";
      xml+="</data>";
      cat.error("Got an exception, could it be the path specified in ctrl_property_meta reference: " + e.getMessage(),e);
    }
    if (xml==null) xml="<data/>";
    return xml;
  }

  /*************************************************************************
   * Reads the files from a given directory
   * @param path   path where the files are stored
   * @param filter regular expression the file names have to match
   * @return an array of string
   ************************************************************************/
  private String[][] getDirectoryContent(String path, String filter) {
    File pathContent = new File(path);
    String[] filenames = pathContent.list(new TextFileRegExpFilter(filter));
    cat.debug("Number of files added to listing: " + filenames.length);
    // The outer array is sized by the filtered names, so each row index lines up with filenames.
    String[][] files = new String[filenames.length][];
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DecimalFormat decimalformat = new DecimalFormat("#.00");
    for (int i=0; i<filenames.length; i++)
    {
      File f = new File (path, filenames[i]);
      files[i] = new String[3];
      files[i][0] = filenames[i];
      long filesize = f.length();
      String size = "" + filesize;
      // Sizes over 1 MiB are given in MiB and sizes over 1 KiB in KiB, with two decimals and no
      // unit. For example, 1536 bytes gives 1536/1024.0 = "1.50", 2097152 bytes gives "2.00", and
      // exactly 1024 bytes stays "1024".
      if (filesize > (1024*1024)) size = decimalformat.format(filesize/(1024.0*1024.0));
      else if (filesize > 1024)   size = decimalformat.format(filesize/1024.0);
      files[i][1] = size;
      Date d = new Date(f.lastModified());
      files[i][2] = dateformat.format(d);
    }
    return files;
  }

  /**
   * FilenameFilter to only fetch files that match a regular expression
   */
  class TextFileRegExpFilter implements FilenameFilter {

    private String filter="";

    /**
     * Constructor
     * @param filter = String in regular expression (RegExp)
     */
    public TextFileRegExpFilter (String filter) {
      this.filter = filter;
      cat.debug("Constructor / this.filter: " + this.filter);
    }

    /*************************************************************************
     * Filter which checks if file holds given string/regular expression
     * @param  f //File object to get path and filename
     * @param  name //Filename
     * @return boolean yes/no
     ************************************************************************/
    @Override
    public boolean accept(File f, String name)
    {
      cat.debug("Accept / this.filter: " + this.filter);
      cat.debug("Filename: " + name);
      // f is the folder being listed, so the entry is rebuilt from its path to test whether it is
      // a directory.
      File currFile = new File(f.getPath(), name);
      // don't show directories
      if (currFile.isDirectory()) {
        cat.debug("...is a directory, not showing (" + currFile.getName() + ")");
        return false;
      }
      // check if the filter matches the file name
      return (name.matches(this.filter));
    }
  }

}
