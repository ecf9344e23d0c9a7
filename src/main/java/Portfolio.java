import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

import maximal.optimax.Mpllib;

//-----------------------------------------------------------------------------------------
// MPL INVESTMENT PORTFOLIO QP MODEL (Using The Java API)
//-----------------------------------------------------------------------------------------
//
/**
 * The Portfolio model is a Quadratic Programming (QP) problem example
 * solved with the MPL library.
 */

class Portfolio           // Investment Portfolio QP model main driver class definition.
{
  /**
   * These counts are only added to while reading. ReadStockInputDataFile never resets them, so
   * their values depend on how many reads have run.
   */
  private static int         // Declaration of data variables.
    periodCount = 0,         // Number of monthly period data available.
    stockCount = 0,          // Number of different stocks available.
    priceCount = 0;          // Total number of historical stock price data.

  private static String
    periodNames = "",        // List of monthly period names.
    stockNames  = "";        // List of stock names.

  private static double
    stockPrices[] = null,    // Vector of stock price values.
    maxInvest     = 1.0,     // Maximum percent investable. (100 % of your budget to invest).
    minInvest     = 0.0,     // Minimum percent investable. (No investment requirement)
    maxStock      = 10.0,    // Maximum investable stocks. (Select no more than this many stocks)
    minStock      = 5.0,     // Minimum investable stocks. (Don't select less than this many stocks)
    targetReturn  = 5.0;     // Target return cutoff for model.
    
  private static String
    solverName    = "CPLEX",
    dataFilename  = "StockPrice.dat",
    modelFilename = "Portfolio.mpl";


  /**
   * The first line holds the period names. Each later line holds a stock name followed by one
   * price per period. Returns 1 on success, and 0 when nothing is ready to read or any exception
   * occurs.
   */
  private static int               // Read a comma delimited stock price data text file.
  ReadStockInputDataFile ( String filename)
  {
    try ( BufferedReader inputFile = new BufferedReader (new FileReader (filename)) )     // Open comma delimited input table data file.
    {
      if (!inputFile.ready ()) return 0;                  // Nothing to read.

      String line = inputFile.readLine ();
      // Strips tabs and carriage returns so that they cannot end up inside names or numbers.
      line = line.replaceAll ("[\t\r\n]", "");
      String[] entry = line.split (",");          // Get the list of period names.

      line = new String();
      // Every header field counts as one period, after surrounding spaces are trimmed.
      for ( String dataEntry : entry )
      {
        line += dataEntry.trim() + ",";
        periodCount++;
      }
      // For example, the header " Jan, Feb" becomes "Jan,Feb" with periodCount 2.
      if ( periodCount > 0 )
        periodNames = line.substring (0, line.length()-1);  // Remove ending comma.

      // Read stock prices and indexed names from file.
      String names = new String();                   // Accumulate stock names.
      Vector<Double> prices = new Vector<Double>();  // Accumulate price data.

      while (inputFile.ready())
      {
        line = inputFile.readLine ();
        line = line.replaceAll ("[\t\r\n]", "");
        entry = line.split (",");

        names += entry[0].trim() + ",";   // Get stock name.
        stockCount++;

        // Each row adds exactly periodCount prices. Short rows are padded with 0.0 and extra
        // fields are ignored, so 3 stocks over 4 periods always give 12 prices, stored stock after
        // stock.
        for ( int slot = 1; slot <= periodCount; slot++ )
        {
          if ( slot >= entry.length )     // Missing a stock price for period, set price to zero.
            prices.add (0.0);
          else
            prices.add (Double.valueOf (entry[ slot ].trim()));
        }
      }
      if ( stockCount > 0 )
        stockNames = names.substring (0, names.length()-1);  // Remove ending comma.

      priceCount = prices.size();    // Total number of price values read.
      if ( priceCount > 0 )
      {
        stockPrices = new double [ priceCount ];

        int index = 0;
        // Copies the values into a primitive array, the form the dense data call takes.
        for ( Double value : prices ) stockPrices[ index++ ] = value;
      }

      System.out.println ("Periods = " + periodCount +
                                  ", Stocks = " + stockCount);

      return 1;

    } catch ( Exception ex )
    {
      System.out.println( ex.toString());
      return 0;
    }
  }



  /**
   * Every add call must return nonzero. The first failure skips the rest, and the library's last
   * result code is returned, where 0 means success.
   */
  private static int               // Load all model data into a model pointer.
  LoadPortfolioModelData ( double TargetReturn, long Model )
  {
    try
    {
      // Add index sets.
      int stockSet = Mpllib.ModelAddIndexNameSetStr (Model, "stock", stockNames, stockCount);
      if ( stockSet == 0 ) throw new Exception();

      // This is a second name for the stock set, so that two stock subscripts can be used at once.
      if ( Mpllib.ModelAddIndexAlias (Model, "stock2", stockSet) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddIndexNameSetStr (Model, "month", periodNames, periodCount) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddIndexSet (Model, "period[month]", "month - (First(month))") == 0 ) throw new Exception();      

      if ( Mpllib.ModelAddDataConstant (Model, "MaxInvest", maxInvest) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddDataConstant (Model, "MinInvest", minInvest) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddDataConstant (Model, "MaxStocks", maxStock) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddDataConstant (Model, "MinStocks", minStock) == 0 ) throw new Exception();      
      if ( Mpllib.ModelAddDataConstant (Model, "TargetReturn", TargetReturn) == 0 ) throw new Exception();
      // The stockPrices array holds periodCount values per stock, stock after stock. The length
      // passed is the full stockCount times periodCount.
      if ( Mpllib.ModelAddDataVectorDense (Model, "Price[stock,month]", stockPrices, periodCount * stockCount) == 0 ) throw new Exception();      
    } catch ( Exception e ) {}

    return Mpllib.ModelGetLastResult (Model);
  }



  /**
   * Prints only holdings with an activity of at least 0.0001, as percentages, so 0.25 prints as
   * 25.0%. The total sums only the printed holdings.
   */
  private static void
  DisplayPortfolioVarVectorValues ( String title, String vector, long Model )
  {
    System.out.println ("\n"+title+": "+vector);

    long vectorID = Mpllib.VarVectorGetHandleByName (Model, vector);
    long subscript = Mpllib.SubscriptGetHandle (vectorID);

    double total = 0.0;
    for ( boolean More=Mpllib.VectorMoveFirstPos(vectorID); More; More=Mpllib.VectorMoveNextPos(vectorID))
    {
      double activity = Mpllib.VariableGetActivity (Model, Mpllib.VarVectorGetVariableNr (vectorID));
      if ( activity >= 0.0001 )
      {
        String stockName = Mpllib.SubscriptGetValueStr (subscript, 1);
        System.out.printf ("%-5s: %5.1f%%\n", stockName, activity * 100.0);
        total += activity;
      }
    }
    Mpllib.VarVectorFreeHandle (vectorID);

    System.out.printf ("%-5s: %5.1f%%\n\n", "Total", total * 100.0);
  }



  private static void
  DisplayMplError ( long MPL, long Model )
  {
    System.out.println (Mpllib.ModelGetResultString (Model));

    if ( Mpllib.ModelGetLastResult (Model) == 2 )
    {
      System.out.println (Mpllib.ModelGetErrorHeader (Model));
      System.out.println (Mpllib.ModelGetErrorLineStr (Model));
      System.out.println (Mpllib.ModelGetErrorMessage (Model));
    }

    Mpllib.FreeModel (MPL, Model);
    Mpllib.FreeLibrary (MPL);
  }



  public static boolean
  SolvePortfolioModel ()
  {
    long MPL = Mpllib.InitLibrary (0L, "");                    // Initialize MPL library.
    long Solver = Mpllib.AddSolver (MPL, solverName);    // Get solver pointer from value.
    long Model = Mpllib.AddModel (MPL, "Portfolio");           // Initialize MPL Stock Price model pointer.
    Mpllib.OptionNameSetValue (MPL, "UseAdvBasis", 0);
    Mpllib.OptionNameSetValueStr (MPL, "ModelType", "Quadratic");      
    Mpllib.ModelSetWorkingDir ( Model, Mpllib.GetModelDir(MPL) );

    System.out.println ("\nReading '" + dataFilename + "' data file...");
    // The file must be read before the data load, because the load uses the names, counts and
    // prices the read fills in.
    if ( ReadStockInputDataFile ( dataFilename ) == 0 )
    {
      System.out.println ("\nERROR: Could not read '" + dataFilename + "' data file.");
      Mpllib.FreeModel( MPL, Model );
      Mpllib.FreeLibrary( MPL );
      return false;
    }
    System.out.println ("Loading '" + Mpllib.ModelGetName(Model) + "' data into MPL...");
    // Only the target return is passed in; the other limits come from the static fields.
    if ( LoadPortfolioModelData (targetReturn, Model) != 0)
    {
      DisplayMplError ( MPL, Model );
      return false;
    }
    System.out.println ("Reading '" + modelFilename + "' model file into MPL...");
    if (Mpllib.ModelReadFilePart (Model, modelFilename, 0, 0, "DATA_RETURN_MARKER", "") != 0)
    {
      DisplayMplError ( MPL, Model );
      return false;
    }
    System.out.println ("Solving '" + Mpllib.ModelGetTitle(Model) + "' model with " + Mpllib.SolverGetName(Solver) + " " + Mpllib.SolverGetVersionStr(Solver) + " solver...");
    if (Mpllib.ModelSolve (Model, Solver) != 0)
    {
      DisplayMplError ( MPL, Model );
      return false;
    }

    // Display results
    System.out.println ("\n" + Mpllib.SolutionGetResultString (Model));
    // Target and Variance are looked up by name in the solved model.
    System.out.println ("Target = " + Mpllib.MacroGetValueByName (Model, "Target"));
    System.out.println ("Risk   = " + Mpllib.MacroGetValueByName (Model, "Variance"));
    DisplayPortfolioVarVectorValues ("Solution", "Invest", Model);

    Mpllib.FreeModel (MPL, Model);            // Free the current model instance.
    Mpllib.FreeLibrary (MPL);                 // Free the current library instance.

    return true;
  }



  public static void
  main (String[] args)
  {
    SolvePortfolioModel ();
  }
}
