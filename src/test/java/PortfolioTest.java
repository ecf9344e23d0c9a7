/*
 * Checks the portfolio program's printed output. A normal run with CPLEX must meet the return
 * target at the expected least risk and allocate 100%. A missing data file, an empty data file and
 * a model naming an undefined symbol must each make the solve return false. The missing file and
 * the bad model must print their error, and the empty file must leave no descriptor open.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PortfolioTest       // The program's counts only grow with each read, so the plain run comes first.
{
  private static String       // Runs the program with one of its file names changed.
  SolveWith ( String Name, String File ) throws Exception
  {
    Field f = Portfolio.class.getDeclaredField (Name);
    f.setAccessible (true);
    Object Old = f.get (null);
    // Reflection reaches the program's private static file name, and the old value is put back in
    // finally, so later tests see the real file even when the run throws.
    f.set (null, File);
    try { return Output.Of (Portfolio::SolvePortfolioModel); }
    finally { f.set (null, Old); }
  }

  private static double
  Printed ( String Out, String Name )
  {
    Matcher m = Pattern.compile (Name + " *= (\\S+)").matcher (Out);
    assertTrue (m.find (), Name);
    return Double.parseDouble (m.group (1));
  }

  @Test
  @Order(1)
  void HoldsTheLeastRiskThatMeetsTheTarget ()
  {
    String Out = Output.Of (Portfolio::SolvePortfolioModel);
    assertTrue (Output.Returned);
    assertTrue (Out.contains ("Solving 'Portfolio_Selection' model with CPLEX"));
    assertTrue (Printed (Out, "Target") >= 5.0 - 1e-9);
    assertEquals (5.80192, Printed (Out, "Risk"), 1e-4);     // Found apart, by SLSQP on the same data.
    // At least three lines must start with four capital letters, then a colon, spaces and a digit.
    assertTrue (Pattern.compile ("(?m)^[A-Z]{4} : +\\d").matcher (Out).results ().count () >= 3);
    assertTrue (Out.contains ("Total: 100.0%"));
  }

  @Test
  void NoDataFileStops () throws Exception
  {
    String Missing = Files.createTempDirectory ("portfolio").resolve ("StockPrice.dat").toString ();
    String Out = SolveWith ("dataFilename", Missing);
    assertFalse (Output.Returned);
    assertTrue (Out.contains ("ERROR: Could not read '" + Missing + "' data file."));
    assertFalse (Out.contains ("Loading"));
  }

  @Test
  void AnEmptyDataFileIsClosed () throws Exception
  {
    Path Data = Files.createTempFile ("StockPrice", ".dat");
    // Counts this process's open descriptors through /proc/self/fd, which exists only on Linux;
    // the count after the run must match, so the program has to close the empty file it opened.
    int Open = new java.io.File ("/proc/self/fd").list ().length;
    SolveWith ("dataFilename", Data.toString ());
    assertFalse (Output.Returned);
    assertEquals (Open, new java.io.File ("/proc/self/fd").list ().length);
  }

  @Test
  void AModelErrorShowsItsLineAndMessage () throws Exception
  {
    Path Model = Files.createTempFile ("Portfolio", ".mpl");
    Files.writeString (Model, "DATA_RETURN_MARKER\nVARIABLES Invest[stock];\nMODEL\n  MIN Risk = SUM(stock: Invest * Risky);\nEND\n");
    String Out = SolveWith ("modelFilename", Model.toString ());
    assertFalse (Output.Returned);
    assertTrue (Out.contains ("Error in the model text\nError in model file '" + Model + "'\nMIN Risk = SUM(stock: Invest * Risky)\n'Risky' is not defined"));
  }
}
