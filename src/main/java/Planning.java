import maximal.optimax.Mpllib;

//-------------------------------------------------------------------------
// MPL PLANNING LP MODEL (Using The Java API)
//-------------------------------------------------------------------------
//
/**
 * The Planning model is a Linear Programming (LP) problem example
 * solved with the MPL library.
 */

class Planning            // Planning LP model main driver class definition.
{
  /**
   * Reads planning.mpl from the model directory, solves it with CPLEX and prints every Production
   * variable. Returns false only when the read fails. The ModelSolve result is not checked, so
   * activities are printed either way.
   */
  public static boolean
  SolvePlanningModel ()
  {
    long   VarVec;                       // Vector Handle for a variable.

    long MPL = Mpllib.InitLibrary (0L, "");    // Allocate and initialize a MPL library instance.

    Mpllib.OptionNameSetValue (MPL, "UseAdvBasis", 0);         // Turn off Advanced Basis option for this example.

    long Solver = Mpllib.AddSolver (MPL, "CPLEX");             // Allocate a new MPL library solver pointer of the specified type.

    // Create a new model instance.
    long Model = Mpllib.AddModel (MPL, "Planning");
    Mpllib.ModelSetWorkingDir ( Model, Mpllib.GetModelDir(MPL) );             // Set the Working directory.

    // A nonzero result means the read failed; both handles are freed before returning.
    if (Mpllib.ModelReadModel (Model, "planning.mpl") != 0)    // Read a MPL model into a MPL model pointer.
    {
      System.out.println ("MPLModelGetResultString() = '"+Mpllib.ModelGetResultString (Model)+"'");
      Mpllib.FreeModel (MPL, Model);
      Mpllib.FreeLibrary (MPL);
      return false;
    }

    Mpllib.ModelSolve (Model, Solver);       // Solve a MPL model with a solver pointer.

    Mpllib.SolutionGetResultString (Model);
    Mpllib.SolutionGetObjectValue (Model);

    // Display results.
    VarVec = Mpllib.VarVectorGetHandleByName (Model, "Production"); // Get Production Vector of variables handle.
    // The loop advances the position itself at the end of each pass. Without the call at the
    // bottom, VectorIsPosValid would stay true forever.
    Mpllib.VectorMoveFirstPos (VarVec);               // Move to first element in VarVec vector.
    while (Mpllib.VectorIsPosValid (VarVec))          // Current vector element position is valid.
    {
      int VarNr = Mpllib.VarVectorGetVariableNr (VarVec);          // Get variable number for the current vector position.
      double Val = Mpllib.VariableGetActivity (Model, VarNr);      // Get the variable activity.
      String VarName = Mpllib.VariableGetName (Model, VarNr);
      System.out.println ( "VarName = '"+VarName+"', VarNr = "+VarNr+", Activity = "+Val );

      Mpllib.VectorMoveNextPos (VarVec);
    }
    Mpllib.VarVectorFreeHandle (VarVec);

    Mpllib.FreeModel (MPL, Model);          // Free the current model instance.
    Mpllib.FreeLibrary (MPL);               // Free the current library instance.

    return true;
  }



  public static void
  main (String[] args)
  {
    SolvePlanningModel ();
  }
}
