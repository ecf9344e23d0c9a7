/*
 * Each call works on long handles that map, in one static table, to a library's option map, a
 * solver name, a model or a variable cursor. A model must get its indexes and data before the
 * variables, rows and objective whose text names them, because statements are parsed at once into
 * closures over index bindings and variable values. ModelSolve builds an ojAlgo model by
 * evaluating each row at nudged variable values. For the Nonlinear model type it instead repeats
 * such linear solves from ten seeded starts. The result calls then read the stored values.
 */
package maximal.optimax;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.function.ToIntFunction;
import java.util.regex.*;

import org.ojalgo.optimisation.*;
import org.ojalgo.optimisation.integer.IntegerStrategy;

//-----------------------------------------------------------------------------------------
// STAND-IN FOR THE MODELLING LIBRARY, written for the four example programs
//-----------------------------------------------------------------------------------------
//
/**
 * Holds only the calls that the programs make. It keeps indexes, data, variables, rows and
 * macros itself, reads model files in a small subset of the modelling language, and hands
 * each solve to ojAlgo.
 */

public class Mpllib
{
  private static HashMap<Long,Object> Handles = new HashMap<> ();
  private static long LastHandle = 0;

  private interface Node { double Eval ( HashMap<String,Integer> B, double[] x ); }  // Over index bindings and variable values.

  private static class Index        // A subset or alias shares its parent's element list.
  {
    String Name; List<String> Elems; int[] Pos, Nr;    // Pos: element positions in order; Nr: element number by position, 0 when not in.
    Index ( String Name, List<String> Elems, boolean[] In )
    {
      this.Name = Name; this.Elems = Elems; Nr = new int[Elems.size ()];
      int c = 0;
      for ( int e = 0; e < Nr.length; e++ ) if ( In == null || In[e] ) Nr[e] = ++c;
      Pos = new int[c];
      for ( int e = 0; e < Nr.length; e++ ) if ( Nr[e] > 0 ) Pos[Nr[e] - 1] = e;
    }
    boolean[] Members () { boolean[] a = new boolean[Nr.length]; for ( int p : Pos ) a[p] = true; return a; }
  }

  private static class Vec          // Data or variables; with no indexes a constant or plain variable.
  {
    String Name; Index[] Idx; int[] Stride; double[] Val; int[] VarNr; List<Integer> Nrs = new ArrayList<> ();
    Vec ( String Name, Index[] Idx, boolean Var )
    {
      this.Name = Name; this.Idx = Idx; Stride = new int[Idx.length];
      int Size = 1;
      for ( int k = Idx.length - 1; k >= 0; k-- ) { Stride[k] = Size; Size *= Idx[k].Nr.length; }
      Val = new double[Size];
      VarNr = Var ? new int[Size] : null;
    }
  }

  private static class Var { Vec V; int[] Sub; double Lo = 0, Up = Double.POSITIVE_INFINITY; boolean Bin; }

  private static class Row { Node F; HashMap<String,Integer> B = new HashMap<> (); int Op; }    // F op 0; Op -1 (<=), 0 (=), 1 (>=).

  private static class Model
  {
    HashMap<String,String> Options; String Name, Title, Dir = "";
    int Result = 0; String ResultStr = "OK", Header = "", Line = "", Message = "", SolutionStr = "Not solved";
    HashMap<String,Object> Names = new HashMap<> ();
    List<Index> Indexes = new ArrayList<> ();
    List<Vec> VarVecs = new ArrayList<> ();
    List<Var> Vars = new ArrayList<> (Collections.singletonList (null));   // Numbers start at 1.
    List<Row> Rows = new ArrayList<> ();
    Row Objective; int Sense = 1;
    double[] X = new double[1];
  }

  private static class Cursor { Model M; Vec V; int Pos; int[] Sub; int Nr () { return Pos >= 0 && Pos < V.Nrs.size () ? V.Nrs.get (Pos) : 0; } }



  private static long
  New ( Object o )
  {
    Handles.put (++LastHandle, o);
    return LastHandle;
  }

  @SuppressWarnings("unchecked")
  private static <T> T
  Get ( long Handle )
  {
    return (T) Handles.get (Handle);
  }

  private static RuntimeException
  Err ( String Message )
  {
    return new IllegalArgumentException (Message);
  }

  private static int           // Keep a failed result and return its code.
  Fail ( Model m, int Code, String Str, String Header, String Line, String Message )
  {
    m.Result = Code; m.ResultStr = Str; m.Header = Header; m.Line = Line; m.Message = Message;
    return Code;
  }

  private static int           // A fault in an add is an error in model text (2); the add gives 0.
  Add ( long Model, String Line, ToIntFunction<Model> Body )
  {
    Model m = Get (Model);
    try { return Body.applyAsInt (m); }
    catch ( RuntimeException e ) { Fail (m, 2, "Error in the model text", "Error while adding a model statement", Line, "" + e.getMessage ()); return 0; }
  }



  //---------------------------------------------------------------------------------------
  // Expressions, set expressions and heads.

  private static class Parser
  {
    Model M; List<String> T = new ArrayList<> (); int P;

    Parser ( Model M, String s )
    {
      this.M = M;
      Matcher t = Pattern.compile ("\\d*\\.?\\d+(?:[eE][-+]?\\d+)?|\\w+|:=|<=|>=|\\S").matcher (s);
      while ( t.find () ) T.add (t.group ());
    }
    String Peek () { return P < T.size () ? T.get (P) : ""; }
    boolean Eat ( String s ) { if ( !Peek ().equalsIgnoreCase (s) ) return false; P++; return true; }
    String Next () { if ( P >= T.size () ) throw Err ("unexpected end of statement"); return T.get (P++); }
    void Expect ( String s ) { if ( !Eat (s) ) throw Err ("'" + s + "' expected, not '" + Peek () + "'"); }
    void End () { if ( P < T.size () ) throw Err ("unexpected '" + Peek () + "'"); }

    Index
    IndexNamed ( String s )
    {
      if ( !(M.Names.get (s) instanceof Index) ) throw Err ("'" + s + "' is not an index");
      return (Index) M.Names.get (s);
    }

    Index[]
    Indexes ( String Stop )
    {
      List<Index> l = new ArrayList<> ();
      do l.add (IndexNamed (Next ())); while ( Eat (",") );
      Expect (Stop);
      return l.toArray (new Index[0]);
    }

    Index[]              // The whole text is Name[i, j] or Name.
    Head ()
    {
      Next ();
      Index[] Idx = Eat ("[") ? Indexes ("]") : new Index[0];
      End ();
      return Idx;
    }

    Node                 // The whole text is one expression, a comparison giving 1 or 0.
    Whole ()
    {
      Node a = Rel ();
      End ();
      return a;
    }

    Node
    Rel ()
    {
      Node a = Sum ();
      String o = Peek ();
      if ( !o.matches ("<=?|>=?|=") ) return a;
      P++;
      Node b = Sum ();
      return (B, x) -> { int c = Double.compare (a.Eval (B, x), b.Eval (B, x)); return o.contains ("<") && c < 0 || o.contains (">") && c > 0 || o.contains ("=") && c == 0 ? 1 : 0; };
    }

    Row                  // lhs op rhs as lhs - rhs op 0.
    Constraint ()
    {
      Row r = new Row ();
      Node a = Sum ();
      String o = Next ();
      if ( !o.matches ("<=|>=|=") ) throw Err ("'<=', '>=' or '=' expected, not '" + o + "'");
      Node b = Sum ();
      End ();
      r.F = (B, x) -> a.Eval (B, x) - b.Eval (B, x);
      r.Op = o.equals ("<=") ? -1 : o.equals ("=") ? 0 : 1;
      return r;
    }

    Node
    Sum ()
    {
      Node a = Term ();
      for ( boolean Plus; (Plus = Eat ("+")) || Eat ("-"); )
      {
        Node l = a, r = Term ();
        a = Plus ? (B, x) -> l.Eval (B, x) + r.Eval (B, x) : (B, x) -> l.Eval (B, x) - r.Eval (B, x);
      }
      return a;
    }

    Node
    Term ()
    {
      Node a = Unary ();
      for ( boolean Times; (Times = Eat ("*")) || Eat ("/"); )
      {
        Node l = a, r = Unary ();
        a = Times ? (B, x) -> l.Eval (B, x) * r.Eval (B, x) : (B, x) -> l.Eval (B, x) / r.Eval (B, x);
      }
      return a;
    }

    Node
    Unary ()
    {
      if ( Eat ("-") ) { Node u = Unary (); return (B, x) -> -u.Eval (B, x); }
      Node a = Atom ();
      if ( !Eat ("^") ) return a;
      Node e = Unary ();
      return (B, x) -> Math.pow (a.Eval (B, x), e.Eval (B, x));
    }

    Node
    Atom ()
    {
      String t = Next ();
      if ( t.equals ("(") ) { Node a = Rel (); Expect (")"); return a; }
      if ( t.matches ("[\\d.].*") ) { double v = Double.parseDouble (t); return (B, x) -> v; }
      if ( t.equalsIgnoreCase ("SUM") )
      {
        Expect ("(");
        Index[] Over = Indexes (":");
        Node a = Sum ();
        Expect (")");
        return (B, x) -> { double[] s = {0}; ForEach (Over, 0, B, () -> s[0] += a.Eval (B, x)); return s[0]; };
      }
      Object o = M.Names.get (t);
      if ( o instanceof Index ) return (B, x) -> ((Index) o).Nr[Bound (B, t)];   // Its element number.
      if ( o instanceof Node ) return (Node) o;                                  // A macro.
      if ( o instanceof Vec ) return Element ((Vec) o);
      throw Err ("'" + t + "' is not defined");
    }

    Node                 // v, v[i, j], v[i:=j], v[stock2], v[i, month-1]; left out, a subscript is its own index.
    Element ( Vec v )
    {
      int n = v.Idx.length;
      String[] Src = new String[n];
      int[] Off = new int[n];
      for ( int k = 0; k < n; k++ ) Src[k] = v.Idx[k].Name;
      if ( Eat ("[") )
        for ( int k = 0; !Eat ("]"); k++ )
        {
          if ( k > 0 ) Expect (",");
          String s = Next ();
          if ( Eat (":=") )          // v's index s takes the next one's element.
          {
            for ( k = 0; k < n && !v.Idx[k].Name.equals (s); k++ );
            s = Next ();
          }
          if ( k >= n ) throw Err ("too many subscripts for '" + v.Name + "'");
          Src[k] = IndexNamed (s).Name;
          if ( Peek ().matches ("[-+]") ) Off[k] = (Next ().equals ("-") ? -1 : 1) * Integer.parseInt (Next ());
        }
      return (B, x) ->
      {
        int Key = 0;
        for ( int k = 0; k < n; k++ )
        {
          int p = Bound (B, Src[k]) + Off[k];
          if ( p < 0 || p >= v.Idx[k].Nr.length || v.Idx[k].Nr[p] == 0 ) return 0;   // No such element.
          Key += p * v.Stride[k];
        }
        return v.VarNr == null ? v.Val[Key] : x[v.VarNr[Key]];
      };
    }

    boolean[]            // a - b - (First(c)), over one element list.
    Set ()
    {
      boolean[] a = SetTerm ();
      while ( Eat ("-") )
      {
        boolean[] b = SetTerm ();
        for ( int e = 0; e < a.length; e++ ) a[e] &= !b[e];
      }
      return a;
    }

    boolean[]
    SetTerm ()
    {
      if ( Eat ("(") ) { boolean[] a = Set (); Expect (")"); return a; }
      String s = Next ();
      boolean First = s.equalsIgnoreCase ("First") && Eat ("(");
      Index I = IndexNamed (First ? Next () : s);
      boolean[] a = I.Members ();
      if ( First ) { Expect (")"); Arrays.fill (a, false); if ( I.Pos.length > 0 ) a[I.Pos[0]] = true; }
      return a;
    }
  }

  private static int
  Bound ( HashMap<String,Integer> B, String Index )
  {
    Integer p = B.get (Index);
    if ( p == null ) throw Err ("index '" + Index + "' has no element here");
    return p;
  }

  private static void          // Body once per element, first index slowest.
  ForEach ( Index[] Idx, int k, HashMap<String,Integer> B, Runnable Body )
  {
    if ( k == Idx.length ) { Body.run (); return; }
    Integer Old = B.get (Idx[k].Name);
    for ( int p : Idx[k].Pos ) { B.put (Idx[k].Name, p); ForEach (Idx, k + 1, B, Body); }
    if ( Old == null ) B.remove (Idx[k].Name); else B.put (Idx[k].Name, Old);
  }

  private static int
  Key ( Vec v, HashMap<String,Integer> B )
  {
    int Key = 0;
    for ( int k = 0; k < v.Idx.length; k++ ) Key += B.get (v.Idx[k].Name) * v.Stride[k];
    return Key;
  }

  private static Node          // "WHERE (cond)", or "" for all.
  Where ( Model m, String Where )
  {
    return Where.isBlank () ? (B, x) -> 1 : new Parser (m, Where.trim ().replaceFirst ("^WHERE", "")).Whole ();
  }

  private static double
  Eval ( Row r, double[] x )
  {
    return r.F.Eval (r.B, x);
  }



  //---------------------------------------------------------------------------------------
  // The adds behind the calls and the model files.

  private static int
  NewIndex ( Model m, String Name, List<String> Elems, boolean[] In )
  {
    Index I = new Index (Name, Elems, In);
    m.Names.put (Name, I);
    m.Indexes.add (I);
    return m.Indexes.size ();
  }

  private static Vec
  NewVec ( Model m, String Head, boolean Var )
  {
    Parser p = new Parser (m, Head);
    Vec v = new Vec (p.Peek (), p.Head (), Var);
    m.Names.put (v.Name, v);
    if ( Var ) m.VarVecs.add (v);
    return v;
  }

  private static int           // Values in element order (last subscript fastest), or else from a formula.
  AddData ( Model m, String Head, double[] Values, String Formula )
  {
    Node e = Values == null ? new Parser (m, Formula).Whole () : null;
    Vec v = NewVec (m, Head, false);
    HashMap<String,Integer> B = new HashMap<> ();
    int[] i = {0};
    ForEach (v.Idx, 0, B, () -> v.Val[Key (v, B)] = e != null ? e.Eval (B, m.X) : i[0] < Values.length ? Values[i[0]++] : 0);
    return 1;
  }

  private static int
  AddVariables ( Model m, String Head, String Where, boolean Bin )
  {
    Node c = Where (m, Where);
    Vec v = NewVec (m, Head, true);
    HashMap<String,Integer> B = new HashMap<> ();
    ForEach (v.Idx, 0, B, () ->
    {
      if ( c.Eval (B, m.X) == 0 ) return;
      Var w = new Var ();
      w.V = v; w.Bin = Bin; w.Sub = new int[v.Idx.length];
      for ( int k = 0; k < w.Sub.length; k++ ) w.Sub[k] = B.get (v.Idx[k].Name);
      m.Vars.add (w);
      v.VarNr[Key (v, B)] = m.Vars.size () - 1;
      v.Nrs.add (m.Vars.size () - 1);
    });
    m.X = new double[m.Vars.size ()];
    return m.VarVecs.size ();
  }

  private static int
  AddRows ( Model m, String Head, String Formula, String Where )
  {
    Index[] Idx = new Parser (m, Head).Head ();
    Node c = Where (m, Where);
    Row f = new Parser (m, Formula).Constraint ();
    HashMap<String,Integer> B = new HashMap<> ();
    ForEach (Idx, 0, B, () ->
    {
      if ( c.Eval (B, m.X) == 0 ) return;
      Row r = new Row ();
      r.F = f.F; r.Op = f.Op; r.B.putAll (B);
      Eval (r, m.X);          // Every name must have its elements here.
      m.Rows.add (r);
    });
    return 1;
  }

  private static int
  AddObjective ( Model m, String Name, int Sense, String Formula )
  {
    Row r = new Row ();
    r.F = new Parser (m, Formula.isBlank () ? Name : Formula).Whole ();
    Eval (r, m.X);
    m.Objective = r; m.Sense = Sense;
    return 1;
  }

  private static int           // Statements end with ';', comments are { }, a section starts with its keyword.
  ReadText ( Model m, String Text, String FileName )
  {
    String Section = "", St = "";
    Pattern Key = Pattern.compile ("^(TITLE|INDEX|DATA|VARIABLES|BINARY|MACROS|MODEL|SUBJECT\\s+TO|END)\\b\\s*");
    Pattern Objective = Pattern.compile ("(?s)(MIN|MAX)\\w*\\s+(\\w+)\\s*=(.*)"), Constraint = Pattern.compile ("(?s)([^:]*?)(WHERE[^:]*)?:(?!=)(.*)");
    try
    {
      for ( String s : Text.replaceAll ("(?s)\\{.*?\\}", " ").split (";") )
      {
        St = s.trim ();
        for ( Matcher k = Key.matcher (St); k.find (); k = Key.matcher (St) ) { Section = k.group (1).replaceAll ("\\s+", " "); St = St.substring (k.end ()); }
        if ( Section.equals ("END") ) break;
        if ( St.isEmpty () ) continue;
        String[] a = St.split (":=", 2), List = a[a.length - 1].trim ().replaceAll ("^\\(|\\)$", "").trim ().split ("\\s*,\\s*"), w = St.split ("WHERE", 2);
        Matcher o = Objective.matcher (St), r = Constraint.matcher (St);
        if ( Section.equals ("TITLE") ) m.Title = St;
        else if ( Section.equals ("INDEX") && a.length == 2 ) NewIndex (m, a[0].trim (), Arrays.asList (List), null);
        else if ( Section.equals ("DATA") && a.length == 2 && a[1].trim ().matches ("\\([-+\\d.eE,\\s]*\\)") )
          AddData (m, a[0], Arrays.stream (List).mapToDouble (Double::parseDouble).toArray (), "");
        else if ( Section.equals ("DATA") && a.length == 2 ) AddData (m, a[0], null, a[1]);
        else if ( Section.matches ("VARIABLES|BINARY") ) AddVariables (m, w[0], w.length > 1 ? w[1] : "", Section.equals ("BINARY"));
        else if ( Section.equals ("MACROS") && a.length == 2 ) m.Names.put (a[0].trim (), new Parser (m, a[1]).Whole ());
        else if ( Section.equals ("MODEL") && o.matches () ) AddObjective (m, o.group (2), o.group (1).equals ("MIN") ? 1 : 2, o.group (3));
        else if ( Section.equals ("SUBJECT TO") && r.matches () ) AddRows (m, r.group (1), r.group (3), r.group (2) == null ? "" : r.group (2));
        else throw Err ("statement not understood in section '" + Section + "'");
      }
    }
    catch ( RuntimeException e )
    {
      return Fail (m, 2, "Error in the model text", "Error in model file '" + FileName + "'", St, "" + e.getMessage ());
    }
    m.Result = 0; m.ResultStr = "OK";
    return 0;
  }



  //---------------------------------------------------------------------------------------
  // Solving through ojAlgo.

  private static double        // Linear part of r at x into e by central differences (exact for linear and quadratic forms); r at x.
  Linear ( Expression e, Row r, double[] x, double h, Variable[] v )
  {
    for ( int k = 1; k < v.length; k++ )
    {
      double x0 = x[k];
      x[k] = x0 + h; double Up = Eval (r, x);
      x[k] = x0 - h; double Down = Eval (r, x);
      x[k] = x0;
      if ( Up != Down ) e.set (v[k], (Up - Down) / (2 * h));
    }
    return Eval (r, x);
  }

  private static Optimisation.Result   // The model linearised at x in steps v within Delta; Mu > 0 adds penalised slacks, else binaries and a quadratic objective are kept.
  Linearised ( Model m, double[] x, double Delta, double Mu, boolean Quadratic, Variable[] v )
  {
    ExpressionsBasedModel om = new ExpressionsBasedModel ();
    if ( Mu == 0 ) om.options.integer (IntegerStrategy.newConfigurable ().withParallelism (() -> 1));   // Parallel branching now and then ends short of the optimum.
    for ( int k = 1; k < v.length; k++ )
    {
      Var w = m.Vars.get (k);
      double Lo = Math.max (w.Lo - x[k], -Delta), Up = Math.min (w.Up - x[k], Delta);
      v[k] = om.addVariable ();
      if ( Double.isFinite (Lo) ) v[k].lower (Lo);
      if ( Double.isFinite (Up) ) v[k].upper (Up);
      if ( w.Bin && Mu == 0 ) v[k].binary ();
    }
    Expression o = om.addExpression ().weight (m.Sense == 2 ? -1 : 1);
    double h = Mu > 0 ? 1e-6 : 1, f0 = Linear (o, m.Objective, x, h, v), f1[] = new double[v.length];
    for ( int k = 1; Quadratic && k < v.length; k++ ) { x[k] = 1; f1[k] = Eval (m.Objective, x); x[k] = 0; }
    for ( int k = 1; Quadratic && k < v.length; k++ )
      for ( int l = k; l < v.length; l++ )
      {
        x[k]++; x[l]++;
        double q = Eval (m.Objective, x) - f1[k] - f1[l] + f0;   // The x[k]x[l] factor, twice it for k = l.
        x[k]--; x[l]--;
        if ( q != 0 ) o.set (v[k], v[l], k == l ? q / 2 : q);
      }
    for ( Row r : m.Rows )
    {
      Expression e = om.addExpression ();
      double c = -Linear (e, r, x, h, v);
      if ( Mu > 0 && r.Op <= 0 ) e.set (om.addVariable ().lower (0).weight (Mu), -1);
      if ( Mu > 0 && r.Op >= 0 ) e.set (om.addVariable ().lower (0).weight (Mu), 1);
      if ( r.Op <= 0 ) e.upper (c);
      if ( r.Op >= 0 ) e.lower (c);
    }
    return om.minimise ();
  }

  private static double
  Violation ( Model m, double[] x )
  {
    double s = 0;
    for ( Row r : m.Rows ) { double g = Eval (r, x); s += r.Op < 0 ? Math.max (g, 0) : r.Op > 0 ? Math.max (-g, 0) : Math.abs (g); }
    return s;
  }

  private static double        // The objective to minimise plus Mu times the violation.
  Merit ( Model m, double[] x, double Mu )
  {
    return (m.Sense == 2 ? -1 : 1) * Eval (m.Objective, x) + Mu * Violation (m, x);
  }

  private static double[]      // Sequential linear programming from seeded random starts; the best feasible end.
  SolveNonlinear ( Model m )
  {
    int n = m.Vars.size () - 1;
    double Mu = 100, Best[] = null;
    Random Rnd = new Random (1);
    Variable[] v = new Variable[n + 1];
    for ( int Start = 0; Start < 10; Start++ )
    {
      double[] x = new double[n + 1];
      for ( int k = 1; k <= n; k++ )
      {
        Var w = m.Vars.get (k);
        double Lo = Math.max (w.Lo, -1), Up = Math.max (Lo, Math.min (w.Up, Lo + 2));
        x[k] = Lo + Rnd.nextDouble () * (Up - Lo);
      }
      double Delta = 0.5, Mx = Merit (m, x, Mu);
      for ( int It = 0; It < 500 && Delta > 1e-9; It++ )
      {
        Optimisation.Result r = Linearised (m, x, Delta, Mu, false, v);
        if ( !r.getState ().isOptimal () || Mu * Violation (m, x) - r.getValue () < 1e-10 ) break;   // No step improves.
        double[] y = x.clone ();
        for ( int k = 1; k <= n; k++ ) y[k] += r.doubleValue (k - 1);
        double My = Merit (m, y, Mu);
        if ( My < Mx ) { x = y; Mx = My; } else Delta /= 2;
      }
      if ( Violation (m, x) < 1e-6 && (Best == null || Merit (m, x, Mu) < Merit (m, Best, Mu)) ) Best = x;
    }
    if ( Best == null ) throw Err ("no feasible solution found");
    return Best;
  }



  //---------------------------------------------------------------------------------------
  // The calls.

  public static long
  InitLibrary ( long Parent, String Options )
  {
    return New (new HashMap<String,String> ());
  }

  public static void
  FreeLibrary ( long MPL )
  {
    Handles.remove (MPL);
  }

  public static int
  OptionNameSetValue ( long MPL, String Name, double Value )
  {
    return OptionNameSetValueStr (MPL, Name, "" + Value);
  }

  public static int
  OptionNameSetValueStr ( long MPL, String Name, String Value )
  {
    ((HashMap<String,String>) Get (MPL)).put (Name, Value);
    return 1;
  }

  public static String
  GetModelDir ( long MPL )
  {
    return System.getProperty ("user.dir");
  }

  public static long           // Only the solvers that the programs name; another gives 0.
  AddSolver ( long MPL, String Name )
  {
    return Name.equals ("CPLEX") || Name.equals ("LGO") ? New (Name) : 0;
  }

  public static String
  SolverGetName ( long Solver )
  {
    return Get (Solver) == null ? "" : Get (Solver);
  }

  public static String
  SolverGetVersionStr ( long Solver )
  {
    return "(stand-in 1.0 on ojAlgo)";
  }

  public static long
  AddModel ( long MPL, String Name )
  {
    Model m = new Model ();
    m.Options = Get (MPL);
    m.Name = Name;
    return New (m);
  }

  public static void
  FreeModel ( long MPL, long Model )
  {
    Handles.remove (Model);
  }

  public static String
  ModelGetName ( long Model )
  {
    return ((Model) Get (Model)).Name;
  }

  public static String
  ModelGetTitle ( long Model )
  {
    Model m = Get (Model);
    return m.Title == null ? m.Name : m.Title;
  }

  public static int
  ModelGetLastResult ( long Model )
  {
    return ((Model) Get (Model)).Result;
  }

  public static String
  ModelGetResultString ( long Model )
  {
    return ((Model) Get (Model)).ResultStr;
  }

  public static String
  ModelGetErrorHeader ( long Model )
  {
    return ((Model) Get (Model)).Header;
  }

  public static String
  ModelGetErrorLineStr ( long Model )
  {
    return ((Model) Get (Model)).Line;
  }

  public static String
  ModelGetErrorMessage ( long Model )
  {
    return ((Model) Get (Model)).Message;
  }

  public static int
  ModelSetWorkingDir ( long Model, String Dir )
  {
    ((Model) Get (Model)).Dir = Dir;
    return 1;
  }

  public static int
  ModelReadModel ( long Model, String FileName )
  {
    return ModelReadFilePart (Model, FileName, 0, 0, "", "");
  }

  public static int            // The lines after the one holding Start ("": from the top) up to the one holding End ("": to the end).
  ModelReadFilePart ( long Model, String FileName, int Skip, int Count, String Start, String End )
  {
    Model m = Get (Model);
    Path File = Paths.get (m.Dir).resolve (FileName);
    boolean In = Start.isEmpty ();
    StringBuilder Text = new StringBuilder ();
    try
    {
      for ( String l : Files.readAllLines (File) )
      {
        if ( In && !End.isEmpty () && l.contains (End) ) break;
        if ( In ) Text.append (l).append ('\n');
        else In = l.contains (Start);
      }
    }
    catch ( IOException e )
    {
      return Fail (m, 1, "Could not read the model file '" + File + "'", "", "", "");
    }
    if ( !In ) return Fail (m, 2, "Error in the model text", "Error in model file '" + FileName + "'", "", "no line holds '" + Start + "'");
    return ReadText (m, Text.toString (), FileName);
  }

  public static int
  ModelAddIndexNameSetStr ( long Model, String Name, String Names, int Count )
  {
    return Add (Model, Name, m -> NewIndex (m, Name, Arrays.asList (Names.trim ().split ("\\s*,\\s*")), null));
  }

  public static int
  ModelAddIndexNumRange ( long Model, String Name, int First, int Last )
  {
    List<String> Elems = new ArrayList<> ();
    for ( int e = First; e <= Last; e++ ) Elems.add ("" + e);
    return Add (Model, Name, m -> NewIndex (m, Name, Elems, null));
  }

  public static int
  ModelAddIndexAlias ( long Model, String Name, int IndexNr )
  {
    return Add (Model, Name, m -> { Index I = m.Indexes.get (IndexNr - 1); return NewIndex (m, Name, I.Elems, I.Members ()); });
  }

  public static int            // Name[parent] := a set expression over the parent.
  ModelAddIndexSet ( long Model, String Head, String SetExpr )
  {
    return Add (Model, Head + " := " + SetExpr, m ->
    {
      Parser h = new Parser (m, Head), s = new Parser (m, SetExpr);
      String Name = h.Next ();
      h.Expect ("[");
      Index Parent = h.Indexes ("]")[0];
      h.End ();
      boolean[] In = s.Set ();
      s.End ();
      return NewIndex (m, Name, Parent.Elems, In);
    });
  }

  public static int
  ModelAddDataConstant ( long Model, String Name, double Value )
  {
    return Add (Model, Name, m -> AddData (m, Name, new double[] {Value}, ""));
  }

  public static int
  ModelAddDataVectorDense ( long Model, String Head, double[] Values, int Count )
  {
    return Add (Model, Head, m -> AddData (m, Head, Arrays.copyOf (Values, Math.min (Count, Values.length)), ""));
  }

  public static int
  ModelAddPlainVariable ( long Model, String Name )
  {
    return Add (Model, Name, m -> { AddVariables (m, Name, "", false); return m.Vars.size () - 1; });
  }

  public static int
  ModelAddVariableVectorEx ( long Model, String Head, String Where, int Type )
  {
    return Add (Model, Head + " " + Where, m -> AddVariables (m, Head, Where, false));
  }

  public static int
  ModelAddObjective ( long Model, String Name, int Sense, String Formula )
  {
    return Add (Model, Name + " = " + Formula, m -> AddObjective (m, Name, Sense, Formula));
  }

  public static int
  ModelAddConstraintVector ( long Model, String Head, String Formula )
  {
    return ModelAddConstraintVectorEx (Model, Head, Formula, "");
  }

  public static int
  ModelAddConstraintVectorEx ( long Model, String Head, String Formula, String Where )
  {
    return Add (Model, Head + " " + Where + ": " + Formula, m -> AddRows (m, Head, Formula, Where));
  }

  public static int
  VariableSetUpperBound ( long Model, int VarNr, double Value )
  {
    ((Model) Get (Model)).Vars.get (VarNr).Up = Value;
    return 1;
  }

  public static int            // Linear, unless ModelType is Quadratic (the objective) or Nonlinear.
  ModelSolve ( long Model, long Solver )
  {
    Model m = Get (Model);
    if ( Get (Solver) == null ) return Fail (m, 3, "No such solver: only CPLEX and LGO can be added", "", "", "");
    String Type = m.Options.getOrDefault ("ModelType", "Linear");
    int n = m.Vars.size () - 1;
    try
    {
      if ( m.Objective == null ) throw Err ("the model has no objective");
      if ( Type.equals ("Nonlinear") ) m.X = SolveNonlinear (m);
      else
      {
        Optimisation.Result r = Linearised (m, new double[n + 1], Double.POSITIVE_INFINITY, 0, Type.equals ("Quadratic"), new Variable[n + 1]);
        if ( !r.getState ().isOptimal () ) throw Err ("no optimal solution, the model is " + r.getState ().toString ().toLowerCase ());
        for ( int k = 1; k <= n; k++ ) m.X[k] = r.doubleValue (k - 1);
      }
    }
    catch ( RuntimeException e )
    {
      m.SolutionStr = "Solve failed: " + e.getMessage ();
      return Fail (m, 4, m.SolutionStr, "", "", "");
    }
    m.SolutionStr = Type.equals ("Nonlinear") ? "Best feasible solution found" : "Optimal solution found";
    m.Result = 0; m.ResultStr = m.SolutionStr;
    return 0;
  }

  public static String
  SolutionGetResultString ( long Model )
  {
    return ((Model) Get (Model)).SolutionStr;
  }

  public static double
  SolutionGetObjectValue ( long Model )
  {
    Model m = Get (Model);
    return m.Objective == null ? 0 : Eval (m.Objective, m.X);
  }

  public static double
  VariableGetActivity ( long Model, int VarNr )
  {
    return ((Model) Get (Model)).X[VarNr];
  }

  public static String         // Name[a,b], each subscript cut to MaxSubLen and the whole to MaxVarLen; "" for 0.
  VariableGetName ( long Model, int VarNr )
  {
    Model m = Get (Model);
    if ( VarNr == 0 ) return "";
    Var w = m.Vars.get (VarNr);
    int SubLen = (int) Double.parseDouble (m.Options.getOrDefault ("MaxSubLen", "1e9"));
    int VarLen = (int) Double.parseDouble (m.Options.getOrDefault ("MaxVarLen", "1e9"));
    StringJoiner s = new StringJoiner (",", w.V.Name + "[", "]");
    for ( int k = 0; k < w.Sub.length; k++ )
    {
      String e = w.V.Idx[k].Elems.get (w.Sub[k]);
      s.add (e.substring (0, Math.min (e.length (), SubLen)));
    }
    String Name = w.Sub.length == 0 ? w.V.Name : s.toString ();
    return Name.substring (0, Math.min (Name.length (), VarLen));
  }

  public static int
  VariableLocateName ( long Model, String Name )
  {
    Object v = ((Model) Get (Model)).Names.get (Name);
    return v instanceof Vec && ((Vec) v).VarNr != null ? ((Vec) v).VarNr[0] : 0;
  }

  public static double
  MacroGetValueByName ( long Model, String Name )
  {
    Model m = Get (Model);
    return m.Names.get (Name) instanceof Node ? ((Node) m.Names.get (Name)).Eval (new HashMap<> (), m.X) : 0;
  }

  public static int
  IndexGetElementCount ( long Model, int IndexNr )
  {
    return ((Model) Get (Model)).Indexes.get (IndexNr - 1).Pos.length;
  }

  public static long
  VarVectorGetHandle ( long Model, int VarVecId )
  {
    return VarVectorGetHandleByName (Model, ((Model) Get (Model)).VarVecs.get (VarVecId - 1).Name);
  }

  public static long           // A cursor over the vector's variables.
  VarVectorGetHandleByName ( long Model, String Name )
  {
    Cursor c = new Cursor ();
    c.M = Get (Model);
    if ( !(c.M.Names.get (Name) instanceof Vec) || ((Vec) c.M.Names.get (Name)).VarNr == null ) return 0;
    c.V = (Vec) c.M.Names.get (Name);
    c.Sub = new int[c.V.Idx.length];
    return New (c);
  }

  public static void
  VarVectorFreeHandle ( long VarVec )
  {
    Handles.remove (VarVec);
  }

  public static int
  VarVectorSetLowerBound ( long VarVec, double Value )
  {
    Cursor c = Get (VarVec);
    c.V.Nrs.forEach (Nr -> c.M.Vars.get (Nr).Lo = Value);
    return 1;
  }

  public static int
  VarVectorSetUpperBound ( long VarVec, double Value )
  {
    Cursor c = Get (VarVec);
    c.V.Nrs.forEach (Nr -> c.M.Vars.get (Nr).Up = Value);
    return 1;
  }

  public static int
  VarVectorGetVariableNr ( long VarVec )
  {
    return ((Cursor) Get (VarVec)).Nr ();
  }

  public static boolean
  VectorMoveFirstPos ( long VarVec )
  {
    ((Cursor) Get (VarVec)).Pos = 0;
    return VectorIsPosValid (VarVec);
  }

  public static boolean
  VectorMoveNextPos ( long VarVec )
  {
    if ( VectorIsPosValid (VarVec) ) ((Cursor) Get (VarVec)).Pos++;
    return VectorIsPosValid (VarVec);
  }

  public static boolean
  VectorIsPosValid ( long VarVec )
  {
    return ((Cursor) Get (VarVec)).Nr () != 0;
  }

  public static int
  VectorSetSubscrNr ( long VarVec, int SubNr, int ElemNr )
  {
    ((Cursor) Get (VarVec)).Sub[SubNr - 1] = ElemNr;
    return 1;
  }

  public static boolean        // To the element of the set subscript numbers; invalid where it has no variable.
  VectorMoveSubscrPos ( long VarVec )
  {
    Cursor c = Get (VarVec);
    int Key = 0;
    for ( int k = 0; k < c.Sub.length; k++ )
    {
      if ( c.Sub[k] < 1 || c.Sub[k] > c.V.Idx[k].Pos.length ) { c.Pos = -1; return false; }
      Key += c.V.Idx[k].Pos[c.Sub[k] - 1] * c.V.Stride[k];
    }
    c.Pos = c.V.Nrs.indexOf (c.V.VarNr[Key]);
    return VectorIsPosValid (VarVec);
  }

  public static long           // Follows the vector's position.
  SubscriptGetHandle ( long VarVec )
  {
    return New (Get (VarVec));
  }

  public static int
  SubscriptGetValue ( long Sub, int SubNr )
  {
    Cursor c = Get (Sub);
    return c.Nr () == 0 ? 0 : c.V.Idx[SubNr - 1].Nr[c.M.Vars.get (c.Nr ()).Sub[SubNr - 1]];
  }

  public static String
  SubscriptGetValueStr ( long Sub, int SubNr )
  {
    Cursor c = Get (Sub);
    return c.Nr () == 0 ? "" : c.V.Idx[SubNr - 1].Elems.get (c.M.Vars.get (c.Nr ()).Sub[SubNr - 1]);
  }
}
