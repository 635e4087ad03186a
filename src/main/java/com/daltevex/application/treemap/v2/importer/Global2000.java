/*
 * Command-line importer that reads saved HTML pages of a company ranking list, one or more per
 * industry, from a folder under the treemap.datasets directory. It collects one row per company in
 * a table indexed by rank. The constructor does the whole run: it reads every industry's pages,
 * counts the filled rows and saves the table as tab-delimited text and as CSV. It then reloads the
 * text file as a data source, sets up colours, number formats, calculated ratio columns and
 * popups, and writes an mtm file through TreeMapFileFormat. The rows array and the table model
 * over it are shared by all page reads.
 */
package com.daltevex.application.treemap.v2.importer;

import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.application.treemap.v2.file.TreeMapFileFormat;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.model.MExpressionCalculatedColumn;
import com.daltevex.data.DataHelper;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.data.source.TabDelimitedDataSource;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.writer.TableModelDataModel;
import com.daltevex.palette.PaletteFactory;
import com.daltevex.treemap.TreeMapField;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;

import javax.swing.table.TableModel;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads saved Forbes Global 2000 list pages and produces a treemap mtm file.
 */
public class Global2000 {

  /**
   * Industry names as used in the saved page file names; each is decoded for the file name and
   * stored in the Industry column.
   */
  String[] industries = new String[] {
      "Advertising",
      "Aerospace & Defense",
      "Air Courier",
      "Airline",
      "Aluminum",
      "Apparel/Accessories",
      "Apparel/Footwear Retail",
      "Auto & Truck Manufacturers",
      "Auto & Truck Parts",
      "Beverages",
      "Biotechs",
      "Broadcasting & Cable",
      "Business & Personal Services",
      "Business Products & Supplies",
      "Casinos & Gaming",
      "Communications Equipment",
      "Computer & Electronics Retail",
      "Computer Hardware",
      "Computer Services",
      "Computer Storage Devices",
      "Conglomerates",
      "Construction Materials",
      "Construction Services",
      "Consumer Electronics",
      "Consumer Financial Services",
      "Containers & Packaging",
      "Department Stores",
      "Discount Stores",
      "Diversified Chemicals",
      "Diversified Insurance",
      "Diversified Metals & Mining",
      "Diversified Utilities",
      "Drug Retail",
      "Electric Utilities",
      "Electrical Equipment",
      "Electronics",
      "Environmental & Waste",
      "Food Processing",
      "Food Retail",
      "Furniture & Fixtures",
      "Healthcare Services",
      "Heavy Equipment",
      "Home Improvement Retail",
      "Hotels & Motels",
      "Household Appliances",
      "Household/Personal Care",
      "Insurance Brokers",
      "Internet & Catalog Retail",
      "Investment Services",
      "Iron & Steel",
      "Life & Health Insurance",
      "Major Banks",
      "Managed Health Care",
      "Medical Equipment & Supplies",
      "Natural Gas Utilities",
      "Oil & Gas Operations",
      "Oil Services & Equipment",
      "Other Industrial Equipment",
      "Other Tranportation",
      "Paper & Paper Products",
      "Pharmaceuticals",
      "Precision Healthcare Equipment",
      "Printing & Publishing",
      "Property & Casualty Insurance",
      "Railroads",
      "Real Estate",
      "Recreational Products",
      "Regional Banks",
      "Rental & Leasing",
      "Restaurants",
      "Security Systems",
      "Semiconductors",
      "Software & Programming",
      "Specialized Chemicals",
      "Specialty Stores",
      "Telecommunications services",
      "Thrifts & Mortgage Finance",
      "Tobacco",
      "Trading Companies",
      "Trucking"
  };

  /**
   * The folder of the saved pages and the files written: the system property "treemap.datasets",
   * by default /Users/user/datasets/treemap.
   */
  final String datasets = System.getProperty("treemap.datasets", "/Users/user/datasets/treemap");
  /**
   * Folder holding the saved pages, named industry-page.html with pages numbered from 1.
   */
  final String dataDirectory = datasets + "/Forbes Global 2000 - 2012";

  String[] columnNames = {"Company", "Industry", "Country", "Market Value", "Sales", "Profits", "Assets", "Rank", "Forbes Webpage"};
  /**
   * Parallel to columnNames: the type at each index belongs to the column at the same index.
   */
  Class[] columnTypes = {String.class, String.class, String.class, Double.class, Double.class, Double.class, Double.class, Integer.class, URL.class};
  /**
   * Holds 2000 rows, and one more for each company that a shared last rank pushes past them. A
   * row whose company column stays null is counted as not read.
   */
  Object[][] rows = new Object[2000][columnNames.length];
  /**
   * Reassigned whenever rows grows, so code must read this field rather than keep an earlier
   * reference.
   */
  TableModel tableModel = new SimpleTableModel(columnNames, columnTypes, rows);

  public Global2000() {
    // read data from the saved Forbes Global 2000 list pages
    for (String industry : industries) {
      // Each call starts at page 1 and follows further pages on its own.
      scrapeIndustry(industry, 1);
    }

    // count number of fetched companies
    int countNonEmpty = 0;
    for (int row = 0; row < tableModel.getRowCount(); row++) {
      // The field is read here, not a saved reference, because scrapeIndustry may have replaced
      // the model while growing the rows.
      if (tableModel.getValueAt(row, 0) != null) {
        countNonEmpty++;
      }
    }
    System.out.println("Successfully scrapped " + countNonEmpty + " companies");

    // save tab-delimited text and CSV files
    final TableModelDataModel dataModel = new TableModelDataModel(tableModel);
    final File outputFile = new File(datasets, "Forbes Global 2000 - 2012.txt");
    // The tab-delimited file is also the source the treemap is built from below.
    DataHelper.saveCustom(dataModel, outputFile, "\t", true, true, "");
    DataHelper.saveCustom(dataModel, new File(datasets, "Forbes Global 2000 - 2012.csv"), ",", true, true, "");

    // create treemap
    DataSource dataSource = new TabDelimitedDataSource(outputFile);
    try {
      // The model is built from the saved text file through a data source, not from the in-memory
      // table.
      DefaultCalculatedMTreeMapModel treeMapModel = new DefaultCalculatedMTreeMapModel(dataSource, dataSource.load(null), null);

      // treemap settings
      treeMapModel.getSettings().setColorByName("Profits");
      // Profits colour the cells, using the palette named negpos.
      treeMapModel.getSettings().getFieldSettings(treeMapModel.getTreeMapField("Profits")).getColorMap().setPalette(PaletteFactory.getInstance().get("negpos").getPalette());
      // parseAmount stores amounts in billions, so these patterns label them that way.
      treeMapModel.setFormatPattern(treeMapModel.getTreeMapField("Market Value").getIndex(), "#,##0.00 $bil");
      treeMapModel.setFormatPattern(treeMapModel.getTreeMapField("Sales").getIndex(), "#,##0.00 $bil");
      treeMapModel.setFormatPattern(treeMapModel.getTreeMapField("Profits").getIndex(), "#,##0.00 $bil");
      treeMapModel.setFormatPattern(treeMapModel.getTreeMapField("Assets").getIndex(), "#,##0.00 $bil");
      // Two calculated columns divide Profits by Assets and by Sales for each row; they are added
      // before their format patterns below because those patterns look the fields up by name.
      treeMapModel.getCalculatedTableModel().addColumn(new MExpressionCalculatedColumn(treeMapModel.getCalculatedTableModel(), "Profits as % of Assets", "[Profits] / [Assets]"));
      treeMapModel.getCalculatedTableModel().addColumn(new MExpressionCalculatedColumn(treeMapModel.getCalculatedTableModel(), "Profits as % of Sales", "[Profits] / [Sales]"));
      treeMapModel.setFormatPattern(treeMapModel.getTreeMapField("Profits as % of Assets").getIndex(), "#%");
      treeMapModel.setFormatPattern(treeMapModel.getTreeMapField("Profits as % of Sales").getIndex(), "#%");

      for (int columnIndex = 0; columnIndex < treeMapModel.getColumnCount(); columnIndex++) {
        TreeMapField field = treeMapModel.getTreeMapField(columnIndex);
        // Popups show every field except the webpage link and rank columns, while every field gets
        // a tooltip label.
        treeMapModel.getSettings().setShowPopup(field, !field.getName().equals("Forbes Webpage") && !field.getName().equals("Rank"));
        treeMapModel.getSettings().getFieldSettings(field).setShowTooltipLabel(true);
      }

      // Write File
      TreeMapFileFormat fileFormat = new TreeMapFileFormat(DataSourceFactory.getTreeMapDataFormat(), TreeMap.getApplicationModel());
      // Written after all settings are made, so they are saved in the file's XML entry.
      fileFormat.writeData(new File(datasets, "Forbes Global 2000 - 2012.mtm"), treeMapModel);
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads one saved page of an industry and stores each company row, then recurses into the next
   * page if its file exists; a missing page file or an I/O error ends that industry with no
   * further pages read.
   */
  void scrapeIndustry(final String industry, final int page) {
    System.out.println("Scrapping " + industry + "-" + page);
    try {
      // The file name uses the decoded industry name, so an industry with an HTML entity or %20 in
      // its name maps to a file with the plain characters.
      final org.jsoup.nodes.Document doc = Jsoup.parse(new File(dataDirectory, decodeIndustry(industry) + "-" + page + ".html"), "UTF-8");
      Element listbody = doc.getElementById("listbody");
      for (Element element : listbody.getElementsByTag("tr")) {
        // An encoded ampersand %26 is turned back into & for the stored name.
        final String industryName = decodeIndustry(industry).replace("%26", "&");
        final int rank = Integer.parseInt(element.select("td.rank").first().text());
        final Element companyElement = element.select("td.company").first();
        final String companyName = companyElement.text();
        final String webpage = companyElement.select("a").first().attr("rel");
        // Country is the third td cell of the row, taken by position.
        final String country = element.select("td").get(2).text();
        // The nowrap cells are taken in page order as sales, profits, assets and market value,
        // which differs from the column order stored below.
        final Elements emphElements = element.select("td.nowrap");
        final Number sales = parseAmount(emphElements.get(0).text());
        final Number profits = parseAmount(emphElements.get(1).text());
        final Number assets = parseAmount(emphElements.get(2).text());
        final Number marketValue = parseAmount(emphElements.get(3).text());

        System.out.println(rank + ", " + companyName + ", " + country + ", " + industryName + ", " + webpage + ", " + sales + ", " + profits + ", " + assets + ", " + marketValue);

        // companies sharing a rank take the next free rows
        int row = rank - 1;
        while (rows[row][0] != null) {
          row++;
          // Past the last row, the array grows by one row and a new table model is built on it.
          if (row == rows.length) {
            rows = Arrays.copyOf(rows, row + 1);
            rows[row] = new Object[columnNames.length];
            tableModel = new SimpleTableModel(columnNames, columnTypes, rows);
          }
        }
        rows[row][0] = companyName.trim();
        rows[row][1] = industryName.trim();
        rows[row][2] = country.trim();
        rows[row][3] = marketValue;
        rows[row][4] = sales;
        rows[row][5] = profits;
        rows[row][6] = assets;
        // The rank is kept as read, even when the row index has moved past rank - 1.
        rows[row][7] = rank;
        // The anchor's rel value is a site path, prefixed with the site's base address; a
        // malformed result raises an I/O error that ends this page.
        rows[row][8] = new URL("http://www.forbes.com" + webpage.trim());
      }

      // Pages are expected without gaps: reading stops at the first missing page number.
      final File nextFile = new File(dataDirectory, decodeIndustry(industry) + "-" + (page + 1) + ".html");
      if (nextFile.exists()) {
        scrapeIndustry(industry, page + 1);
      }
    } catch (IOException e) {
      // Rows stored before the error stay in the table.
      e.printStackTrace();
    }

  }


  /**
   * "%20" becomes a space first, then HTML entities are unescaped. For example,
   * "Oil%20&amp;%20Gas" gives "Oil & Gas".
   */
  String decodeIndustry(String industry) {
    return StringEscapeUtils.unescapeHtml(industry.replace("%20", " "));
  }

  Number parseAmount(String amount) {
    // Commas and dollar signs are removed first, so $1,234.5 B becomes 1234.5 B.
    amount = amount.replace(",", "").replace("$", "");
    if (amount.endsWith("B")) {
      amount = amount.replace("B", "");
      // After removing B, a dash value becomes a dash and a space and yields null; otherwise the
      // number is parsed, and parseDouble ignores the trailing space.
      if (amount.equals("- ")) {
        return null;
      }
      return Double.parseDouble(amount);
    } else if (amount.endsWith("M")) {
      amount = amount.replace("M", "");
      // Millions become billions with four decimals, rounded half up: 850 M gives 0.85 and
      // 1234.56789 M gives 1.2346.
      return new BigDecimal(Double.parseDouble(amount)).divide(new BigDecimal(1000), 4, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // A value with neither suffix gives null, which is stored as is in the row.
    return null;
  }

  public static void main(String[] args) {
    // All the work runs in the constructor.
    new Global2000();
  }

}
