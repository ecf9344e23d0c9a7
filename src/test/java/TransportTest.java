/*
 * Runs the transport program and checks three ways it prints the solution: one known activity,
 * twenty river and city lines of which three are empty, and seventeen variable lines. The costs of
 * those seventeen lines, read from the program's own data by reflection, must sum to 2460.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class TransportTest
{
  private static Object
  Data ( String Name ) throws Exception
  {
    Field f = Transport.class.getDeclaredField (Name);
    f.setAccessible (true);
    return f.get (null);
  }

  @Test
  void ShipsAllWaterAtTheLeastCost () throws Exception
  {
    String Out = Output.Of (Transport::SolveTransportModel);
    assertTrue (Output.Returned);
    assertTrue (Out.contains ("Variable: Distribute[Calorie,Berdoo_min], Activity = 30.0\n"));

    // Method 2: every river and city pair, the three routes without a variable empty.
    assertEquals (20, Pattern.compile ("(?m)^  City: ").matcher (Out).results ().count ());
    assertEquals (3, Pattern.compile ("(?m)^  City: \\d,  = 0.0$").matcher (Out).results ().count ());

    // Method 3: the 17 variables; their shipped cost is the LP optimum.
    List<String> Rivers = Arrays.asList (((String) Data ("rivers")).split (", ")), Cities = Arrays.asList (((String) Data ("cities")).split (", "));
    double[] Cost = (double[]) Data ("DistCost");
    Matcher m = Pattern.compile ("(?m)^Distribute\\[.*\\] = (\\S+)  \\[(\\w+),(\\w+)\\]$").matcher (Out);
    double Total = 0;
    int Count = 0;
    for ( ; m.find (); Count++ )
      Total += Double.parseDouble (m.group (1)) * Cost[Rivers.indexOf (m.group (2)) * Cities.size () + Cities.indexOf (m.group (3))];
    assertEquals (17, Count);
    assertEquals (2460, Total, 1e-6);
  }
}
