/*
 * Runs the five-circle packing with LGO, reads the radius and the five centres from what it
 * prints, and checks the radius and that every circle fits the square from −1 to 1 without
 * overlap; an unknown solver name must make the call return false and print no radius.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class CirclePackTest
{
  @Test
  void FiveCirclesReachTheKnownRadius ()
  {
    String Out = Output.Of (() -> CirclePack.SolveCirclePackModel (5, "LGO"));
    assertTrue (Output.Returned);
    Matcher r = Pattern.compile ("Solution: Radius = (\\S+)").matcher (Out);
    assertTrue (r.find ());
    double Radius = Double.parseDouble (r.group (1));
    // √2 − 1 ≈ 0.4142 is the radius at which four corner circles centred at (±(1−r), ±(1−r)) just
    // touch a circle at the centre, because the half diagonal √2(1−r) then equals 2r.
    assertEquals (Math.sqrt (2) - 1, Radius, 1e-4);

    List<double[]> c = new ArrayList<> ();
    for ( Matcher m = Pattern.compile ("Circle \\d: x = (\\S+), y = (\\S+)").matcher (Out); m.find (); )
      c.add (new double[] {Double.parseDouble (m.group (1)), Double.parseDouble (m.group (2))});
    assertEquals (5, c.size ());
    for ( int i = 0; i < 5; i++ )
    {
      assertTrue (Math.abs (c.get (i)[0]) + Radius <= 1 + 1e-6 && Math.abs (c.get (i)[1]) + Radius <= 1 + 1e-6);
      for ( int j = i + 1; j < 5; j++ )
        assertTrue (Math.hypot (c.get (i)[0] - c.get (j)[0], c.get (i)[1] - c.get (j)[1]) >= 2 * Radius - 1e-6);
    }
  }

  @Test
  void AnUnknownSolverIsRefused ()
  {
    String Out = Output.Of (() -> CirclePack.SolveCirclePackModel (5, "SIMPLEX"));
    assertFalse (Output.Returned);
    assertTrue (Out.contains ("No such solver"));
    assertFalse (Out.contains ("Radius"));
  }
}
