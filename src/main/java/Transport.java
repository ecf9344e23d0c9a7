import maximal.optimax.Mpllib;

//-----------------------------------------------------------------------------------------
// MPL TRANSPORT LP MODEL (using the Java API)
//-----------------------------------------------------------------------------------------
//
/**
 * The Transport model is a Linear Programming (LP) problem example
 * solved with the Java MPL library.
 */

class Transport           // Transportation model related data and code.
{
  /**
   * Names are comma separated. Their order fixes the rows and columns of DistCost, Supply and
   * Demand, and the counts 4 and 5 passed below must match them.
   */
  private static String      // Define River and City names to associate with column and row data in the following arrays.
    rivers = "Colombo, Sacron, Calorie, Dummy",
    cities = "Berdoo_min, Berdoo_extra, LosDevils, SanGo, Hollyglass";

  /**
   * There are 4 rows, one per river, by 5 columns, one per city, for 20 values in all. Any entry
   * of 1000 gets no variable, because of the WHERE filter below.
   */
  private static double DistCost[] =     // River to City distribution costs (1000 marks an unused route).
  {
      16, 16, 13, 22, 17,
      14, 14, 13, 19, 15,
      19, 19, 20, 23, 1000,
    1000,  0, 1000,  0,  0
  };

  /**
   * Supply totals 50+60+50+50 = 210 and demand totals 30+20+70+30+60 = 210. Both constraint sets
   * are equalities, so the two totals must stay equal.
   */
  private static double
    Supply[] =      // Supply Truck Loads available per days.
    {
      50, 60, 50, 50
    },
    Demand[] =      // Demand in City in truck loads per day.
    {
      30, 20, 70, 30, 60
  };



  private static int            // Load Transportation model data into MPL model pointer.
  LoadTransportModel ( long Model )
  {
    try
    {
      if ( Mpllib.ModelAddIndexNameSetStr      (Model, "river", rivers, 4) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddIndexNameSetStr      (Model, "city",  cities, 5) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddDataVectorDense   (Model, "DistCost[river, city]", DistCost, 20) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddDataVectorDense   (Model, "Supply[river]", Supply, 4) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddDataVectorDense   (Model, "Demand[city]", Demand, 5) == 0 ) throw new Exception();
      // Only routes with DistCost below 1000 get a variable. That leaves out Calorie to Hollyglass
      // and Dummy to Berdoo_min and LosDevils, so 17 of the 20 routes remain.
      if ( Mpllib.ModelAddVariableVectorEx  (Model, "Distribute[river, city]", "WHERE (DistCost < 1000)", 1) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddObjective   (Model, "TotalCost", 1, "SUM(river, city: DistCost * Distribute)") == 0 ) throw new Exception();
      if ( Mpllib.ModelAddConstraintVector  (Model, "Source[river]", "SUM(city: Distribute) = Supply") == 0 ) throw new Exception();
      if ( Mpllib.ModelAddConstraintVector  (Model, "Destination[city]", "SUM(river: Distribute) = Demand") == 0 ) throw new Exception();
    }
    catch ( Exception e )
    {
    }

    return Mpllib.ModelGetLastResult (Model);
  }



  public static boolean
  SolveTransportModel ()
  {
    long VarVec;     // Vector Handle for a variable.

    long MPL = Mpllib.InitLibrary (0L, "");             // Initialize MPL library instance pointer.
    Mpllib.OptionNameSetValue (MPL, "UseAdvBasis", 0);        // Turn off Advanced Basis option for this example.
    Mpllib.OptionNameSetValue (MPL, "MaxVarLen", 30);         // Maximum variable name length.
    Mpllib.OptionNameSetValue (MPL, "MaxSubLen", 10);         // Maximum subscript name length.

    long solver = Mpllib.AddSolver( MPL, "CPLEX" );
    long Model = Mpllib.AddModel( MPL, "Transport");
    Mpllib.ModelSetWorkingDir ( Model, Mpllib.GetModelDir(MPL) );

    // Prints all of the error detail whatever the result code, then frees both handles before
    // returning.
    if ( LoadTransportModel (Model) != 0)
    {
      System.out.println (Mpllib.ModelGetResultString (Model));
      System.out.println (Mpllib.ModelGetErrorHeader (Model));
      System.out.println (Mpllib.ModelGetErrorLineStr (Model));
      System.out.println (Mpllib.ModelGetErrorMessage (Model));
      Mpllib.FreeModel (MPL, Model);
      Mpllib.FreeLibrary (MPL);
      return false;
    }

    // The solve result is not checked; the code below reads activities regardless.
    Mpllib.ModelSolve (Model, solver);               // Solve a MPL model with the current solver object pointer.

    Mpllib.SolutionGetResultString (Model); // Get result string.
    Mpllib.SolutionGetObjectValue (Model);  // Get objective value.

    // Method 1 of 3: Accessing a variable by specifying subscript numbers directly.
    // In the Distribute[river, city] vector variable, subscript #1 is set to the 3rd river
    // ("Calorie") and subscript #2 to the 1st city ("Berdoo_min").
    VarVec = Mpllib.VarVectorGetHandleByName (Model, "Distribute");
    Mpllib.VectorSetSubscrNr (VarVec, 1, 3);
    Mpllib.VectorSetSubscrNr (VarVec, 2, 1);
    // The move must follow both SetSubscrNr calls, because the variable number is read from the
    // position it reaches.
    Mpllib.VectorMoveSubscrPos (VarVec);
    int VarNr = Mpllib.VarVectorGetVariableNr (VarVec);

    String VarName = Mpllib.VariableGetName (Model, VarNr);
    double val = Mpllib.VariableGetActivity (Model, VarNr);
    System.out.println ("Variable: " + VarName + ", Activity = " + val);  // Display the selected variable.

    // Method 2 of 3: Looping over every river and city subscript number.
    Mpllib.SubscriptGetHandle ( VarVec );
    // Indexes 1 and 2 are used as river and city, which is the order LoadTransportModel adds them
    // in.
    int RiverCount = Mpllib.IndexGetElementCount ( Model, 1 );
    int CityCount = Mpllib.IndexGetElementCount ( Model, 2 );
    for ( int Rivers = 1; Rivers <= RiverCount; Rivers++ )
    {
      Mpllib.VectorSetSubscrNr( VarVec, 1, Rivers );
      System.out.println( "River: "+ Rivers );
      // This visits every river and city pair, 4 times 5 = 20, including the three routes that have
      // no variable.
      for ( int Cities = 1; Cities <= CityCount; Cities++ )
      {
        Mpllib.VectorSetSubscrNr( VarVec, 2, Cities );
        Mpllib.VectorMoveSubscrPos( VarVec );
        VarNr = Mpllib.VarVectorGetVariableNr( VarVec );
        VarName = Mpllib.VariableGetName( Model, VarNr );
        val = Mpllib.VariableGetActivity( Model, VarNr );
        System.out.println( "  City: "+ Cities +", "+ VarName +" = "+ val );
      }
      System.out.println( "" );
    }

    // Method 3 of 3: Iterating over the positions of the vector of variables.
    long SUB = Mpllib.SubscriptGetHandle (VarVec);
    Mpllib.VectorMoveFirstPos (VarVec);
    while (Mpllib.VectorIsPosValid (VarVec))
    {
      VarNr = Mpllib.VarVectorGetVariableNr (VarVec);
      VarName = Mpllib.VariableGetName (Model, VarNr);
      val = Mpllib.VariableGetActivity (Model, VarNr);
      System.out.println (VarName + " = " + val + "  [" + Mpllib.SubscriptGetValueStr (SUB, 1) + "," + Mpllib.SubscriptGetValueStr (SUB, 2) + "]");
      Mpllib.VectorMoveNextPos (VarVec);
    }
    Mpllib.VarVectorFreeHandle (VarVec);     // Free Variable vector pointer.

    Mpllib.FreeModel (MPL, Model);    // Free the current model instance.
    Mpllib.FreeLibrary (MPL);         // Free the current library instance.

    return true;
  }



  public static void
  main (String[] args)
  {
    SolveTransportModel ();
  }
}
