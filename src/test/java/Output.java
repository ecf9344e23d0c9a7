/*
 * Swaps System.out for a byte buffer while the call runs, restores it even if the call throws,
 * echoes the captured text and keeps the call's result in the shared Returned flag.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

class Output              // What a program's Solve call prints, and what it returns.
{
  static boolean Returned;

  static String
  Of ( BooleanSupplier Call )
  {
    PrintStream Old = System.out;
    ByteArrayOutputStream Bytes = new ByteArrayOutputStream ();
    System.setOut (new PrintStream (Bytes, true));
    try { Returned = Call.getAsBoolean (); }
    finally { System.setOut (Old); }
    System.out.print (Bytes);
    return Bytes.toString ();
  }
}
