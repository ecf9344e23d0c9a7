import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PlanningTest
{
  @Test
  void ProductionFillsTheHoursAtTheOptimum ()
  {
    String Out = Output.Of (Planning::SolvePlanningModel);
    assertTrue (Output.Returned);

    // planning.mpl: ProdRate per product, ProdHours per month, and the demand totals of A1 and A3.
    double[] Rate = {500, 450, 550}, Hours = {23, 20, 23, 21}, Used = new double[4], Made = new double[3];
    Matcher m = Pattern.compile ("VarName = 'Production\\[A(\\d),(\\w+)\\]', VarNr = \\d+, Activity = (\\S+)").matcher (Out);
    int Lines = 0;
    for ( ; m.find (); Lines++ )
    {
      int p = Integer.parseInt (m.group (1)) - 1, t = "JanFebMarApr".indexOf (m.group (2)) / 3;
      Made[p] += Double.parseDouble (m.group (3));
      Used[t] += Double.parseDouble (m.group (3)) / Rate[p];
    }
    assertEquals (12, Lines);
    for ( int t = 0; t < 4; t++ ) assertEquals (Hours[t], Used[t], 1e-6);   // The capacity binds each month.
    // A3 and A1 earn most per hour and meet all their demand; A2 gets the hours left.
    assertEquals (11100, Made[2], 1e-6);
    assertEquals (18500, Made[0], 1e-6);
    assertEquals ((87 - 18500 / 500.0 - 11100 / 550.0) * 450, Made[1], 1e-6);
  }

  @Test
  void NoModelFileIsReportedByName () throws Exception
  {
    String Dir = System.getProperty ("user.dir");
    Path Empty = Files.createTempDirectory ("planning");
    System.setProperty ("user.dir", Empty.toString ());
    try
    {
      String Out = Output.Of (Planning::SolvePlanningModel);
      assertFalse (Output.Returned);
      assertTrue (Out.startsWith ("MPLModelGetResultString() = '") && Out.contains ("planning.mpl"));
    }
    finally { System.setProperty ("user.dir", Dir); }
  }
}
