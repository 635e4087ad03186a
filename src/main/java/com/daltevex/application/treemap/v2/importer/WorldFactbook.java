/*
 * Command-line job that loads one row per country from a local MySQL database through a
 * JDBCDataSource and writes the result as an mtm file with TreeMapFileFormat. The query chooses
 * the columns and their display names. Population sets the cell sizes and population growth rate
 * the colours. The file goes into the folder named by the treemap.datasets system property, as in
 * the other importer.
 */
package com.daltevex.application.treemap.v2.importer;

import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.application.treemap.v2.file.TreeMapFileFormat;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.db.DatabaseDriver;
import com.daltevex.data.db.DatabaseDriverFactory;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.data.source.JDBCDataSource;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Builds a treemap mtm file from World Factbook 2003 data stored in a MySQL
 * database.
 */
public class WorldFactbook {

  public static void main(String[] args) {
    // Finds the database driver the factory knows under the name MySQL.
    DatabaseDriver mysqlDriver = DatabaseDriverFactory.find("MySQL");
    try {
      // The query builds one row per country; each line starting with # is a MySQL comment up to
      // its newline, so those columns are left out, and quoted aliases become the column names.
      // The FROM part joins Countries to a derived table of distinct Map references per region
      // from GenericAttributes, and to cshapes matched by either country name or ISO name, keeping
      // only shapes whose valid years cover the query year. A country with no matching shape or no
      // Map references row is dropped, and one with several matching shapes gets several rows.
      JDBCDataSource dataSource = new JDBCDataSource(mysqlDriver, "jdbc:mysql://localhost:3307/dataset", "root", "<password>",
          "SELECT \n" +
              "  Countries.regionName as 'Country',\n" +
              "  `Map references` as 'Region',\n" +
              "# totalArea,\n" +
              "# landArea,\n" +
              "# waterArea,\n" +
              "coastline as Coastline,\n" +
              "arableLand as 'Land Use: arable land',\n" +
              "permanentCrops as 'Land use: permanent crops',\n" +
              "otherLandUse as 'Land use: other',\n" +
              "irrigatedLand as 'Irrigated land',\n" +
              "# totalRenewableWaterResources,\n" +
              "# totalFreshwaterWithdrawal,\n" +
              "# domesticFreshwaterWithdrawal,\n" +
              "# industrialFreshwaterWithdrawal,\n" +
              "# agriculturalFreshwaterWithdrawal,\n" +
              "# totalFreshwaterWithdrawalPerCapita,\n" +
              "population as Population,\n" +
              "populationYoungMale as 'Population: 0-14 years male',\n" +
              "populationYoungFemale as 'Population: 0-14 years female',\n" +
              "populationAdultMale as 'Population: 15-64 years male',\n" +
              "populationAdultFemale as 'Population: 15-64 years female',\n" +
              "populationOldMale as 'Population: 65 years and over male',\n" +
              "populationOldFemale as 'Population: 65 years and over female',\n" +
              "medianAge as 'Median age: total',\n" +
              "medianAgeMale as 'Median age: male',\n" +
              "medianAgeFemale as 'Median age: female',\n" +
              "populationGrowthRate as 'Population growth rate',\n" +
              "birthRate,\n" +
              "deathRate,\n" +
              "netMigrationRate,\n" +
              "# urbanPopulation,\n" +
              "# urbanizationRate,\n" +
              "sexRatioAtBirth,\n" +
              "sexRatioYoung,\n" +
              "sexRatioAdult,\n" +
              "sexRatioOld,\n" +
              "sexRatio,\n" +
              "infantMortalityRate,\n" +
              "infantMortalityRateMale,\n" +
              "infantMortalityRateFemale,\n" +
              "lifeExpectancyAtBirth,\n" +
              "lifeExpectancyAtBirthMale,\n" +
              "lifeExpectancyAtBirthFemale,\n" +
              "totalFertilityRate,\n" +
              "HIVadultPrevalenceRate,\n" +
              "peopleLivingWithHIV,\n" +
              "literacy,\n" +
              "literacyMale,\n" +
              "literacyFemale,\n" +
              "# schoolLifeExpectancy,\n" +
              "# schoolLifeExpectancyMale,\n" +
              "# schoolLifeExpectancyFemale,\n" +
              "# educationExpenditures,\n" +
              "GDPPurchasingPowerParity,\n" +
              "# GDPOfficialExchangeRate,\n" +
              "GDPRealGrowthRate,\n" +
              "GDPPerCapitaPPP,\n" +
              "GDPAgriculture,\n" +
              "GDPIndustry,\n" +
              "GDPServices,\n" +
              "laborForce,\n" +
              "unemploymentRate,\n" +
              "householdIncomeLowest,\n" +
              "householdIncomeHighest,\n" +
              "giniIndex,\n" +
              "# investment,\n" +
              "revenues,\n" +
              "expenditures,\n" +
              "# publicDebt,\n" +
              "inflationRate,\n" +
              "# centralBankDiscountRate,\n" +
              "# commercialBankPrimeLendingRate,\n" +
              "# stockOfMoney,\n" +
              "# stockOfQuasiMoney,\n" +
              "# stockOfDomesticCredit,\n" +
              "# marketValueOfPubliclyTradedShares,\n" +
              "industrialProductionGrowthRate,\n" +
              "electricityProduction,\n" +
              "electricityConsumption,\n" +
              "electricityExports,\n" +
              "electricityImports,\n" +
              "oilProduction,\n" +
              "oilConsumption,\n" +
              "oilExports,\n" +
              "oilImports,\n" +
              "oilProvedReserves,\n" +
              "naturalGasProduction,\n" +
              "naturalGasConsumption,\n" +
              "naturalGasExports,\n" +
              "naturalGasImports,\n" +
              "naturalGasProvedReserves,\n" +
              "# currentAccountBalance,\n" +
              "exports,\n" +
              "# reservesOfForeignExchangeAndGold,\n" +
              "debtExternal,\n" +
              "# stockOfDirectForeignInvestmentAtHome,\n" +
              "# stockOfDirectForeignInvestmentAbroad,\n" +
              "telephonesMainLinesInUse,\n" +
              "telephonesMobileCellular,\n" +
              "# internetHosts,\n" +
              "internetUsers,\n" +
              "airports,\n" +
              "heliports,\n" +
              "militaryExpenditures,\n" +
              "Geometry as 'Geometry' \n" +
              "FROM `dataset`.`Countries`,(SELECT DISTINCT regionName,content as 'Map references' FROM `dataset`.`GenericAttributes` where attribute = 'Map references') as map,`cshapes` WHERE (Countries.regionName = cshapes.cntry_name OR Countries.regionName = cshapes.isoname) AND cowsyear <= 2003 AND coweyear >= 2003 AND Countries.regionName = map.regionName;");
      try {
        // Loading runs the query; an SQL error there goes to the outer catch and an I/O error to
        // the inner one. Settings are passed as null here, whereas ImportFileFormat passes
        // TreeMap.getDefaultSettings().
        DefaultCalculatedMTreeMapModel treeMapModel = new DefaultCalculatedMTreeMapModel(dataSource, dataSource.load(null), null);
        // Cell sizes come from the Population column and colours from Population growth rate, both
        // found by the alias names given in the query.
        treeMapModel.getSettings().setSizeByName("Population");
        treeMapModel.getSettings().setColorByName("Population growth rate");

        // The format uses the shared tree map data format and the application model, whose version
        // and license user go into the file's XML.
        TreeMapFileFormat fileFormat = new TreeMapFileFormat(DataSourceFactory.getTreeMapDataFormat(), TreeMap.getApplicationModel());
        // writeData throws its write failures to the catch below and logs any other error
        // itself.
        fileFormat.writeData(new File(System.getProperty("treemap.datasets", "/Users/user/datasets/treemap"), "CIA World Factbook 2003.mtm"), treeMapModel);
      } catch (IOException e) {
        // Failures are only printed, and main returns normally.
        e.printStackTrace();
      }
    } catch (SQLException e) {
      // Reached for SQL errors, including those from loading the query result; nothing is written
      // then.
      e.printStackTrace();
    }
  }

}
