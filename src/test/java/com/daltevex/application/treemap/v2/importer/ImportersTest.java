/*
 * Runs two command-line importers end to end through their main methods and checks the files they
 * write into a temporary folder named by the "treemap.datasets" system property. One test seeds a
 * database with countries, attributes and shapes, runs the database importer and reloads the
 * written .mtm through TreeMapDataSource; it is skipped when no server answers on the port. The
 * other tests write small HTML list pages into a dataset folder, run the page importer, and
 * compare its tab-separated, comma-separated and .mtm output. The property is cleared after each
 * test.
 */
package com.daltevex.application.treemap.v2.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.data.source.TreeMapDataSource;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two command-line importers, run through their main methods with the "treemap.datasets"
 * folder pointed at a temporary directory.
 */
class ImportersTest {

    /** The numeric Countries columns the WorldFactbook query reads (the "#" lines are left out). */
    private static final String COUNTRY_COLUMNS = "coastline arableLand permanentCrops otherLandUse irrigatedLand population"
            + " populationYoungMale populationYoungFemale populationAdultMale populationAdultFemale populationOldMale"
            + " populationOldFemale medianAge medianAgeMale medianAgeFemale populationGrowthRate birthRate deathRate"
            + " netMigrationRate sexRatioAtBirth sexRatioYoung sexRatioAdult sexRatioOld sexRatio infantMortalityRate"
            + " infantMortalityRateMale infantMortalityRateFemale lifeExpectancyAtBirth lifeExpectancyAtBirthMale"
            + " lifeExpectancyAtBirthFemale totalFertilityRate HIVadultPrevalenceRate peopleLivingWithHIV literacy"
            + " literacyMale literacyFemale GDPPurchasingPowerParity GDPRealGrowthRate GDPPerCapitaPPP GDPAgriculture"
            + " GDPIndustry GDPServices laborForce unemploymentRate householdIncomeLowest householdIncomeHighest giniIndex"
            + " revenues expenditures inflationRate industrialProductionGrowthRate electricityProduction"
            + " electricityConsumption electricityExports electricityImports oilProduction oilConsumption oilExports"
            + " oilImports oilProvedReserves naturalGasProduction naturalGasConsumption naturalGasExports"
            + " naturalGasImports naturalGasProvedReserves exports debtExternal telephonesMainLinesInUse"
            + " telephonesMobileCellular internetUsers airports heliports militaryExpenditures";

    /**
     * An instance field, so JUnit gives each test a fresh empty directory and each importer run
     * starts from nothing.
     */
    @TempDir
    Path datasets;

    @AfterEach
    void clearProperty() {
        // Cleared after every test, so a later test never sees a path to a directory that has
        // already been deleted.
        System.clearProperty("treemap.datasets");
    }

    /** WorldFactbook reads the "dataset" database on localhost:3307 and writes an .mtm. */
    @Test
    void worldFactbookWritesMtmFromDatabase() throws Exception {
        // A plain socket connect with a one-second timeout probes the port. Any failure, whether
        // refused or timed out, becomes a skipped test through assumeTrue rather than a failed
        // one.
        boolean serverUp;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("localhost", 3307), 1000);
            serverUp = true;
        } catch (Exception e) {
            serverUp = false;
        }
        assumeTrue(serverUp, "no MySQL/MariaDB server on localhost:3307");

        // The credentials WorldFactbook itself uses.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3307/", "root", "<password>");
             Statement statement = connection.createStatement()) {
            // Dropping and recreating the database makes each run start from exactly the rows
            // inserted below.
            statement.execute("DROP DATABASE IF EXISTS dataset");
            statement.execute("CREATE DATABASE dataset");
            statement.execute("USE dataset");
            // Every name in COUNTRY_COLUMNS becomes a DOUBLE column after the VARCHAR region name.
            // Joining with " DOUBLE, " and appending a final " DOUBLE" types the last name too;
            // for example, "a b" gives "a DOUBLE, b DOUBLE".
            statement.execute("CREATE TABLE Countries (regionName VARCHAR(100), "
                    + String.join(" DOUBLE, ", COUNTRY_COLUMNS.split(" ")) + " DOUBLE)");
            statement.execute("CREATE TABLE GenericAttributes (regionName VARCHAR(100), attribute VARCHAR(100), content TEXT)");
            statement.execute("CREATE TABLE cshapes (cntry_name VARCHAR(100), isoname VARCHAR(100), cowsyear INT, coweyear INT, Geometry GEOMETRY)");
            // Only four numeric columns get values and the rest stay NULL. Atlantis is inserted
            // here, yet the written table is expected to hold only France and Japan.
            statement.execute("INSERT INTO Countries (regionName, population, populationGrowthRate, permanentCrops, irrigatedLand) VALUES"
                    + " ('France', 60180529, 0.4, 2.02, 26700), ('Japan', 127214499, 0.11, 1, 2), ('Atlantis', 10, 1, 1, 2)");
            statement.execute("INSERT INTO GenericAttributes VALUES ('France', 'Map references', 'Europe'),"
                    + " ('France', 'Capital', 'Paris'), ('Japan', 'Map references', 'Asia'), ('Atlantis', 'Map references', 'Ocean')");
            // France's 4 by 4 square has area 16. Japan has two shapes under the isoname Japan,
            // one ending in 1990 and one from 1991, and both triangles have area 0.5, so the check
            // below holds for either. Atlantis has only a point whose years end in 1950.
            statement.execute("INSERT INTO cshapes VALUES"
                    + " ('France', 'France', 1946, 2016, ST_GeomFromText('POLYGON((0 0, 4 0, 4 4, 0 4, 0 0))')),"
                    + " ('Japan', 'Japan', 1946, 1990, ST_GeomFromText('POLYGON((9 9, 10 9, 10 10, 9 9))')),"
                    + " ('Nippon', 'Japan', 1991, 2016, ST_GeomFromText('POLYGON((5 5, 6 5, 6 6, 5 5))')),"
                    + " ('Atlantis', 'Atlantis', 1900, 1950, ST_GeomFromText('POINT(1 1)'))");
        }

        // The importer takes its output folder from this property, which is where the .mtm is
        // looked for next.
        System.setProperty("treemap.datasets", datasets.toString());
        WorldFactbook.main(new String[0]);

        final File mtm = datasets.resolve("CIA World Factbook 2003.mtm").toFile();
        assertTrue(mtm.isFile(), "no .mtm written");
        final TreeMapDataSource dataSource = new TreeMapDataSource(mtm);
        final TableModel table = dataSource.load(null);
        // Two rows: Atlantis does not reach the written data.
        assertEquals(2, table.getRowCount());
        final int country = column(table, "Country");
        final int region = column(table, "Region");
        final int population = column(table, "Population");
        final int geometry = column(table, "Geometry");
        // The test does not fix the row order, so France's index is found first and Japan is taken
        // as the other row.
        final int row = "France".equals(table.getValueAt(0, country)) ? 0 : 1;
        assertEquals("France", table.getValueAt(row, country));
        assertEquals("Japan", table.getValueAt(1 - row, country));
        assertEquals("Europe", table.getValueAt(row, region));
        // Population may come back as any Number type, so it is compared as a double.
        assertEquals(60180529.0, ((Number) table.getValueAt(row, population)).doubleValue());
        // Database column names come back under display names: permanentCrops 2.02 is read from
        // "Land use: permanent crops", and irrigatedLand 26700 from "Irrigated land".
        assertEquals(2.02, table.getValueAt(row, column(table, "Land use: permanent crops")));
        assertEquals(26700.0, table.getValueAt(row, column(table, "Irrigated land")));
        // assertInstanceOf both checks that the value is a Geometry and returns it cast; the
        // square's area of 16 is compared within 1e-9.
        assertEquals(16.0, assertInstanceOf(Geometry.class, table.getValueAt(row, geometry)).getArea(), 1e-9);
        assertEquals(0.5, ((Geometry) table.getValueAt(1 - row, geometry)).getArea(), 1e-9);

        // Settings are read from the source's saved document as XML; the label searched for is one
        // the importer puts there beyond the raw table.
        final String settings = dataSource.getDocument(TreeMap.getApplicationModel()).toXML();
        assertTrue(settings.contains("Population growth rate"), settings);
    }

    /** Global2000 reads the saved list pages and writes .txt, .csv and .mtm files. */
    @Test
    void global2000WritesTextCsvAndMtmFromSavedPages() throws Exception {
        // The importer reads the folder named after the dataset. As the expected rows show, the
        // part of each file name before "-N.html" becomes the Industry value.
        final Path pages = Files.createDirectory(datasets.resolve("Forbes Global 2000 - 2012"));
        // row() takes sales, profits, assets and market value in that order. "$1,234.5 B" becomes
        // 1234.5 and "$850 M" becomes 0.85, so amounts end up in billions with the grouping commas
        // dropped.
        writePage(pages.resolve("Major Banks-1.html"),
                row(1, "Alpha Bank", "/companies/alpha-bank/", "United States", "$1,234.5 B", "$850 M", "$2,000 B", "$150.25 B"));
        writePage(pages.resolve("Major Banks-2.html"),
                row(3, "Gamma Bank", "/companies/gamma/", "Japan", "$10 B", "-$1.5 B", "$500 B", "$20 B"));
        // A market value of "- B" has no number, so that field is left empty in the text output.
        // The ampersand in "Oil & Gas Operations" comes from the file name, not from the page.
        writePage(pages.resolve("Oil & Gas Operations-1.html"),
                row(2, "Beta Oil", "/companies/beta-oil/", "Norway", "$300 B", "$25 B", "$400 B", "- B"));

        System.setProperty("treemap.datasets", datasets.toString());
        Global2000.main(new String[0]);

        final List<String> txt = Files.readAllLines(datasets.resolve("Forbes Global 2000 - 2012.txt"));
        // Text is quoted; the "- B" market value is missing; a row's place is its rank.
        assertEquals("\"Company\"\t\"Industry\"\t\"Country\"\t\"Market Value\"\t\"Sales\"\t\"Profits\"\t\"Assets\"\t\"Rank\"\t\"Forbes Webpage\"", txt.get(0));
        assertEquals("\"Alpha Bank\"\t\"Major Banks\"\t\"United States\"\t150.25\t1234.5\t0.85\t2000.0\t1\t\"http://www.forbes.com/companies/alpha-bank/\"", txt.get(1));
        // Ranks 1, 2 and 3 come from three different files, yet the lines follow rank, so Beta Oil
        // from the second file lands between the two banks.
        assertEquals("\"Beta Oil\"\t\"Oil & Gas Operations\"\t\"Norway\"\t\t300.0\t25.0\t400.0\t2\t\"http://www.forbes.com/companies/beta-oil/\"", txt.get(2));
        assertEquals("\"Gamma Bank\"\t\"Major Banks\"\t\"Japan\"\t20.0\t10.0\t-1.5\t500.0\t3\t\"http://www.forbes.com/companies/gamma/\"", txt.get(3));
        final List<String> csv = Files.readAllLines(datasets.resolve("Forbes Global 2000 - 2012.csv"));
        // The CSV holds the same fields with commas in place of tabs; the Gamma Bank line contains
        // no commas of its own, so the replaced text line must match exactly.
        assertEquals(txt.get(3).replace('\t', ','), csv.get(3));

        final TreeMapDataSource dataSource = new TreeMapDataSource(datasets.resolve("Forbes Global 2000 - 2012.mtm").toFile());
        final TableModel table = dataSource.load(null);
        assertEquals("Alpha Bank", table.getValueAt(0, column(table, "Company")));
        // Profits of "$850 M" read back from the .mtm as 0.85, within 1e-9.
        assertEquals(0.85, ((Number) table.getValueAt(0, column(table, "Profits"))).doubleValue(), 1e-9);
        assertEquals("Gamma Bank", table.getValueAt(2, column(table, "Company")));
        final String settings = dataSource.getDocument(TreeMap.getApplicationModel()).toXML();
        assertTrue(settings.contains("Profits as % of Sales"), settings);
    }

    @Test
    void global2000KeepsCompaniesSharingTheLastRank() throws Exception {
        final Path pages = Files.createDirectory(datasets.resolve("Forbes Global 2000 - 2012"));
        writePage(pages.resolve("Major Banks-1.html"),
                row(2000, "Omega Bank", "/companies/omega/", "Chile", "$1 B", "$1 B", "$1 B", "$1 B")
                        + row(2000, "Zeta Bank", "/companies/zeta/", "Peru", "$2 B", "$2 B", "$2 B", "$2 B"));

        System.setProperty("treemap.datasets", datasets.toString());
        Global2000.main(new String[0]);

        final List<String> txt = Files.readAllLines(datasets.resolve("Forbes Global 2000 - 2012.txt"));
        assertTrue(txt.get(txt.size() - 2).startsWith("\"Omega Bank\""), txt.get(txt.size() - 2));
        assertTrue(txt.get(txt.size() - 1).startsWith("\"Zeta Bank\""), txt.get(txt.size() - 1));
    }

    /**
     * Builds one table row in the page layout the importer reads. The rank and company cells carry
     * classes, the company link's rel attribute holds its relative path, and the four amounts sit
     * in nowrap cells. An ampersand in the company name is escaped as &amp;.
     */
    private static String row(int rank, String company, String rel, String country, String sales, String profits,
                              String assets, String marketValue) {
        return "<tr><td class=\"rank\">" + rank + "</td><td class=\"company\"><h3><a rel=\"" + rel + "\" href=\"#\">"
                + company.replace("&", "&amp;") + "</a></h3></td><td>" + country + "</td><td class=\"nowrap\">" + sales
                + "</td><td class=\"nowrap\">" + profits + "</td><td class=\"nowrap\">" + assets
                + "</td><td class=\"nowrap\">" + marketValue + "</td></tr>";
    }

    private static void writePage(Path file, String rows) throws Exception {
        // Wraps the rows in the tbody with id "listbody" after a one-cell header row, and writes
        // the page as UTF-8.
        Files.writeString(file, "<html><body><table><thead><tr><th>Rank</th></tr></thead><tbody id=\"listbody\">"
                + rows + "</tbody></table></body></html>", StandardCharsets.UTF_8);
    }

    /**
     * Finds a column by its exact name. When none matches, it fails the test with the name in the
     * message rather than returning an index.
     */
    private static int column(TableModel table, String name) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (table.getColumnName(column).equals(name)) {
                return column;
            }
        }
        throw new AssertionError("no column " + name);
    }
}
