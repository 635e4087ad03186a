/*
 * Opens files of a FileURLDataFormat through the application framework's FileFormat, for reading
 * only. readData gets a DataSource for the file, loads it into a table model and passes both to
 * createTreeMapModel. createTreeMapModel wraps them in a calculated tree map model with default
 * settings. When a TreeMap.mtms file lies in the same folder, it loads that file's XML settings
 * over those defaults, and any failure there keeps the defaults. Conversion is offered only toward
 * TreeMapFileFormat, the writable subclass.
 */
package com.daltevex.application.treemap.v2.file;

import com.jidesoft.app.framework.file.FileFormat;
import com.jidesoft.app.framework.file.UnsupportedFormatException;
import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.format.FileURLDataFormat;
import com.daltevex.data.source.DataSource;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.table.TableModel;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.xml.sax.XMLReader;

/**
 * Read-only file format that imports data through a {@link FileURLDataFormat}.
 */
public class ImportFileFormat extends FileFormat {

  /**
   * Supplies the file filter and type given to the superclass and the DataSource for each file
   * read.
   */
  private final FileURLDataFormat dataFormat;

  public ImportFileFormat(FileURLDataFormat dataFormat) {
    super(dataFormat.getFileFilter().getExtensions(), dataFormat.getFileFilter().getName(), dataFormat.getType(), null);
    // New documents cannot be created in this format; TreeMapFileFormat turns this back on.
    setCanCreate(false);
    this.dataFormat = dataFormat;
  }

  @Override
  public boolean isConvertableTo(FileFormat fileFormat) {
    // Since TreeMapFileFormat extends this class, a TreeMapFileFormat also counts as convertible
    // to its own format.
    return fileFormat instanceof TreeMapFileFormat;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public Object makeDefaultData() {
    return null;
  }

  @Override
  public void writeData(File urlFile, Object o) throws UnsupportedFormatException, FileNotFoundException, IOException {
    throw new UnsupportedFormatException();
  }

  protected Component getDialogParent() {
    // Parent for any dialog shown while loading and for error reports; null here, and a subclass
    // may override it.
    return null;
  }

  @Override
  public Object readData(File file) throws UnsupportedFormatException, FileNotFoundException, IOException {
    try {
      DataSource dataSource = dataFormat.getDataSource(file);
      return createTreeMapModel(file, dataSource, dataSource.load(getDialogParent()), getDialogParent());
    } catch (UnsupportedFormatException e) {
      throw e;
    } catch (FileNotFoundException e) {
      throw e;
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      // I/O failures above pass through unchanged; any other exception is logged and then reported
      // as an unsupported format.
      Logging.getInstance().process(e);
      throw new UnsupportedFormatException();
    }
  }

  public static CalculatedMTreeMapModel createTreeMapModel(final File file, final DataSource dataSource, final TableModel tableModel, final Component parent) {
    final CalculatedMTreeMapModel treeMapModel = new DefaultCalculatedMTreeMapModel(dataSource, tableModel, TreeMap.getDefaultSettings());

    try {
      Element rootElement = null;
      // The canonical path gives a real parent folder even for a relative name such as data.txt,
      // whose plain getParentFile would be null.
      final File parentDirectory = file.getCanonicalFile().getParentFile();
      if (parentDirectory != null) {
        // look for a settings file next to the data file
        final File[] files = parentDirectory.listFiles(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            // The name is matched ignoring case, so treemap.MTMS is found too.
            return name.equalsIgnoreCase("TreeMap.mtms");
          }
        });

        if (files != null && files.length > 0) {
          // the settings file is parsed without resolving external entities
          final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
          parserFactory.setNamespaceAware(true);
          final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
          xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
          xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          final Builder builder = new Builder(xmlReader, false);
          try {
            // If several names match, the first one that listFiles returns is used.
            rootElement = builder.build(new BufferedInputStream(new FileInputStream(files[0]))).getRootElement();
          } catch (ParsingException e) {
            // A parse or read error is only printed, leaving rootElement null so the default
            // settings stay.
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        if (rootElement != null) {
          try {
            treeMapModel.load(rootElement);
          } catch (Exception e) {
            // Errors while applying the settings are reported against the given parent component.
            Logging.getInstance().process(parent, e);
          }
        }
      }
    } catch (Exception e) {
      // Reached for errors such as a failed canonical path or parser setup; the model with default
      // settings is still returned.
      e.printStackTrace();
    }

    return treeMapModel;
  }

}
