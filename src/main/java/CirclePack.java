/*
 * Builds a nonlinear model that places CircleCount circles of one shared radius inside the square
 * from -1 to 1 without overlap, solves it with a named solver, and prints the radius and each
 * centre. SolveCirclePackModel drives the run: it creates the library, solver and model handles,
 * calls LoadCirclePackModel to add indexes, variables, objective and constraints, solves, then
 * calls DisplaySolution to read the variable activities. Both failure paths go through
 * DisplayMplError, which frees the model and library, so neither handle may be used after it
 * returns.
 */
import maximal.optimax.Mpllib;

//-------------------------------------------------------------------------
// MPL CIRCLE PACK NLP MODEL (Using The Java API)
//-------------------------------------------------------------------------
//
/**
 * The Circle Pack model is a Nonlinear Programming (NLP) problem example
 * solved with the MPL library.
 */

class CirclePack          // Circle Packing NLP model main driver class definition.
{
  /**
   * Returns the model's last result code, and the caller treats zero as success. Any add call that
   * returns 0 throws, and the empty catch then skips the remaining adds, so the failure reaches
   * the caller only through ModelGetLastResult.
   */
  private static int
  LoadCirclePackModel ( int CircleCount, long Model )
  {
    try
    {
      // Two indexes over the same range 1..CircleCount let the constraints pair circle i with
      // circle j.
      if ( Mpllib.ModelAddIndexNumRange (Model, "i", 1, CircleCount) == 0 ) throw new Exception();
      if ( Mpllib.ModelAddIndexNumRange (Model, "j", 1, CircleCount) == 0 ) throw new Exception();

      int RadiusVarNr = Mpllib.ModelAddPlainVariable (Model, "Radius");
      if ( RadiusVarNr == 0 ) throw new Exception();
      // Radius is one variable shared by all circles, and its cap of 1.0 equals the half-width of
      // the square.
      Mpllib.VariableSetUpperBound (Model, RadiusVarNr, 1.0);

      /* Add circle centre coordinates x[i] and y[i], bounded to [-1, 1]. */
      int xvecID = Mpllib.ModelAddVariableVectorEx (Model, "x[i]", "", 4);
      if ( xvecID == 0 ) throw new Exception();
      long xvec = Mpllib.VarVectorGetHandle (Model, xvecID);
      Mpllib.VarVectorSetLowerBound (xvec, -1.0);
      Mpllib.VarVectorSetUpperBound (xvec,  1.0);
      Mpllib.VarVectorFreeHandle (xvec);

      int yvecID = Mpllib.ModelAddVariableVectorEx (Model, "y[i]", "", 4);
      if ( yvecID == 0 ) throw new Exception();
      long yvec = Mpllib.VarVectorGetHandle (Model, yvecID);
      Mpllib.VarVectorSetLowerBound (yvec, -1.0);
      Mpllib.VarVectorSetUpperBound (yvec,  1.0);
      Mpllib.VarVectorFreeHandle (yvec);

      if ( Mpllib.ModelAddObjective (Model, "Radius", 2, "") == 0 ) throw new Exception();
      // For each pair with i < j, the distance between the two centres must be at least twice the
      // radius. The WHERE clause keeps one constraint per unordered pair and drops i = j, so 5
      // circles give 10 constraints.
      if ( Mpllib.ModelAddConstraintVectorEx (Model, "NoOverlap[i,j]",
            "2 * Radius <= ((x[i] - x[i:=j])^2 + (y[i] - y[i:=j])^2)^0.5", "WHERE(i < j)") == 0 ) throw new Exception();
      // These four constraints keep each whole circle inside the square, not just its centre. For
      // example, with Radius 0.3, x may range only from -0.7 to 0.7.
      if ( Mpllib.ModelAddConstraintVector (Model, "InBoundsA[i]", "x + Radius <= 1") == 0 ) throw new Exception();
      if ( Mpllib.ModelAddConstraintVector (Model, "InBoundsB[i]", "x - Radius >= -1") == 0 ) throw new Exception();
      if ( Mpllib.ModelAddConstraintVector (Model, "InBoundsC[i]", "y + Radius <= 1") == 0 ) throw new Exception();
      if ( Mpllib.ModelAddConstraintVector (Model, "InBoundsD[i]", "y - Radius >= -1") == 0 ) throw new Exception();
    } catch (Exception e) {}

    return Mpllib.ModelGetLastResult (Model);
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

    // Frees both handles, so a caller must return right after this call.
    Mpllib.FreeModel (MPL, Model);
    Mpllib.FreeLibrary (MPL);
  }



    private static void
    DisplaySolution ( int XYCount, long Model )
    {
      double[] x = null;           // Variable activity array.
      double[] y = null;           // Variable activity array.

      int VarNr;                   // Variable number.

      long VarVec;                 // Variable vector handle.

      // Get Radius Value
      int RadiusVarNr = Mpllib.VariableLocateName (Model, "Radius");
      double Radius   = Mpllib.VariableGetActivity (Model, RadiusVarNr);

      // Get x Values
      x = new double [ XYCount ];
      VarVec = Mpllib.VarVectorGetHandleByName (Model, "x");
      long XSub = Mpllib.SubscriptGetHandle (VarVec);
      // Subscript values start at 1, so subtracting 1 stores circle 3's x in x[2]. XYCount must be
      // at least the number of elements in the index for this to fit.
      for ( boolean MoreData=Mpllib.VectorMoveFirstPos(VarVec);MoreData;MoreData=Mpllib.VectorMoveNextPos(VarVec))
      {
        VarNr = Mpllib.VarVectorGetVariableNr (VarVec);
        x[ Mpllib.SubscriptGetValue ( XSub, 1) - 1] = Mpllib.VariableGetActivity ( Model, VarNr );
      }
      Mpllib.VarVectorFreeHandle (VarVec);

      // Get y Values
      y = new double [ XYCount ];
      VarVec = Mpllib.VarVectorGetHandleByName (Model, "y");
      long YSub = Mpllib.SubscriptGetHandle (VarVec);
      for ( boolean MoreData=Mpllib.VectorMoveFirstPos(VarVec);MoreData;MoreData=Mpllib.VectorMoveNextPos(VarVec))
      {
        VarNr = Mpllib.VarVectorGetVariableNr (VarVec);
        y[ Mpllib.SubscriptGetValue ( YSub, 1) - 1] = Mpllib.VariableGetActivity ( Model, VarNr );
      }
      Mpllib.VarVectorFreeHandle (VarVec);

      System.out.println ( "Solution: Radius = " + Radius );
      for ( int ii = 1; ii <= XYCount; ii++ )
        System.out.println ("Circle "+ii+": x = "+ x[ii-1] + ", y = "+ y[ii-1] );
    }



  public static boolean
  SolveCirclePackModel ( int CircleCount, String SolverName )
  {
    long MPL = Mpllib.InitLibrary (0L, "");
    Mpllib.OptionNameSetValueStr (MPL, "ModelType", "Nonlinear");
    Mpllib.OptionNameSetValueStr (MPL, "ParserType", "Extended");

    long Solver = Mpllib.AddSolver (MPL, SolverName);
    long Model = Mpllib.AddModel (MPL, "CirclePack");
    Mpllib.ModelSetWorkingDir ( Model, Mpllib.GetModelDir(MPL) );

    // A nonzero code means an add call failed, and the model is freed before false is returned.
    if ( LoadCirclePackModel (CircleCount, Model) != 0 )
    {
      DisplayMplError ( MPL, Model );
      return false;
    } else
      System.out.println ("Solve '" + Mpllib.ModelGetTitle(Model) + "' model with " + Mpllib.SolverGetName(Solver) + " solver...");

    if (Mpllib.ModelSolve (Model, Solver) != 0)
    {
      DisplayMplError ( MPL, Model );
      return false;
    }

    Mpllib.SolutionGetResultString (Model);
    Mpllib.SolutionGetObjectValue (Model);

    // DisplaySolution reads from Model, so it must run before FreeModel. Passing CircleCount sizes
    // its arrays to match the i index.
    DisplaySolution ( CircleCount, Model );

    Mpllib.FreeModel (MPL, Model);
    Mpllib.FreeLibrary (MPL);

    return true;
  }


  public static void
  main (String[] args)
  {
    // Solves for five circles with the solver named "LGO", and the returned flag is not checked.
    SolveCirclePackModel (5, "LGO");
  }
}
