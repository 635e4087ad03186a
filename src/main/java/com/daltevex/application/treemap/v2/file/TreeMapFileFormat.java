/*
 * Saves a calculated tree map model as a zip with two entries: datasource.ser, the serialized
 * original table data, then treemap.xml, the model's settings under a TreeMap root element. It
 * inherits readData from ImportFileFormat but, unlike it, allows creating and writing files.
 */
package com.daltevex.application.treemap.v2.file;

import com.jidesoft.app.framework.file.FileFormat;
import com.jidesoft.app.framework.file.UnsupportedFormatException;
import com.daltevex.application.ApplicationModel;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.data.SimpleDataModel;
import com.daltevex.data.format.FileURLDataFormat;
import com.daltevex.data.writer.TableModelDataModel;
import com.daltevex.util.logging.Logging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

/**
 * File format for "mtm" files: a zip archive holding the serialized original
 * data and the tree map settings as XML.
 */
public class TreeMapFileFormat extends ImportFileFormat {

  private final ApplicationModel applicationModel;

  public TreeMapFileFormat(FileURLDataFormat dataFormat, ApplicationModel applicationModel) {
    super(dataFormat);
    // Undoes the parent constructor's setCanCreate(false).
    setCanCreate(true);
    this.applicationModel = applicationModel;
  }

  @Override
  public Object makeDefaultData() {
    return null;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public Object convertData(Object currentData, FileFormat newFormat, File newFile)
      throws UnsupportedFormatException, FileNotFoundException, IOException {
    // Conversion returns the model as it is, without changing it.
    return currentData;
  }

  @Override
  public void writeData(File file, Object data) throws UnsupportedFormatException, FileNotFoundException, IOException {
    // The data must be a CalculatedMTreeMapModel; any other type fails with ClassCastException
    // before the file is opened.
    CalculatedMTreeMapModel treeMapModel = (CalculatedMTreeMapModel) data;

    final Element rootElement = new Element("TreeMap");
    // The root records the application version and, only when a license model exists, its user
    // name.
    rootElement.addAttribute(new Attribute("version", applicationModel.getVersionModel().toString()));
    if (applicationModel.getLicenseModel() != null) {
      rootElement.addAttribute(new Attribute("user", applicationModel.getLicenseModel().getUsername()));
    }
    treeMapModel.save(rootElement);
    Document doc = new Document(rootElement);

    // The streams are closed even when writing fails; a write error goes to the caller, so a
    // failed save is not taken as done.
    try (ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
      // Entries are written in this order, serialized data first and XML second, each closed
      // before the next begins.
      zout.putNextEntry(new ZipEntry("datasource.ser"));

      // Only the original table model is stored, wrapped as a SimpleDataModel for serialization.
      SimpleDataModel dsDataModel = new SimpleDataModel(new TableModelDataModel(treeMapModel.getOriginalTableModel()));
      // This ObjectOutputStream is not closed itself, since closing it would also close the zip
      // stream before the XML entry.
      ObjectOutputStream out = new ObjectOutputStream(zout);
      out.writeObject(dsDataModel);

      zout.closeEntry();
      zout.putNextEntry(new ZipEntry("treemap.xml"));

      Serializer serializer = new Serializer(zout, "UTF-8");
      // The XML is written as UTF-8 with four-space indentation.
      serializer.setIndent(4);
      serializer.write(doc);
      zout.closeEntry();
      zout.close();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      // Any exception that is not an IOException is logged here and not passed to the caller.
      Logging.getInstance().process(e);
    }
  }

}
