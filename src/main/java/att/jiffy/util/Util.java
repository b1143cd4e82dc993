/*
 * Gathers static helpers used across the program: number parsing and formatting, string
 * tokenizing, Vector/Hashtable conversions, a name-to-object registry, simple AWT windows and menu
 * items, URL reading, multipart form posting and leveled debug printing. The URL readers route
 * through openurlstream and report failure as null rather than throwing. Multipart upload needs
 * the call order beginmultipart, sendmultipart per part, then endmultipart, all on one connection
 * and sharing the static boundary. The name registry and the debug level are static state shared
 * by every caller.
 */
package att.jiffy.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** SWIFT utility routines. */
public class Util
{
  /**
   * Malformed text makes Integer.parseInt throw NumberFormatException; the float and double
   * variants below behave the same way.
   */
  public static int atoi(String aString) {
    return Integer.parseInt(aString);
  }

  public static float atof(String aString) {
    return Float.parseFloat(aString);
  }

  public static double atod(String aString) {
    return Double.parseDouble(aString);
  }

  /** Convert degrees to radians. */
  public static double rad(double deg) {
    // For example, 180 degrees gives Math.PI and 90 gives Math.PI/2.
    return Math.PI*deg/180;
  }

  /** Get the string representation of the current date. */
  public static String getdate() {
    return Calendar.getInstance().getTime().toString();
  }

  /** Get a string representing the free and total memory. */
  public static String getmemory() {
    Runtime r = Runtime.getRuntime();
    // Byte counts with free memory first, for example "1048576/8388608".
    return "" + r.freeMemory() + "/" + r.totalMemory();
  }

  public static String numbertostring(Number n) {
    try {
      if (n == null) return "";
      double dn = n.doubleValue();
      // At 10,000,000 and above the value is shown in truncated millions, so 12,345,678 gives
      // "12M". Values above 1000 print as a truncated int, so 5000.7 gives "5000". Anything else,
      // including 1000 itself and negatives, prints as a float, so 1000 gives "1000.0".
      if (dn >= 10000000) return "" + ((int)(dn/1000000)) + "M";
      else if (dn > 1000) return Integer.toString((int) dn);
      else return Float.toString((float)dn);
    } catch (Exception e) {
      // A Number whose doubleValue throws yields "", the same result as null.
      return "";
    }
  }

  /** Split a string into tokens at any of the delimiter characters. */
  public static String[] tokenize(String str, String delim) {
    StringTokenizer st = new StringTokenizer(str, delim);
    // The array is sized from countTokens before any token is read. StringTokenizer skips runs of
    // delimiters, so empty tokens never appear: "a,,b" with "," gives ["a","b"].
    String s[] = new String[st.countTokens()];
    for (int i = 0; i < s.length; ++i)
      s[i] = st.nextToken();
    return s;
  }
  public static String[] tokenize(String str) {
    return tokenize(str," \t\n\r");
  }

  /** Inverse of tokenize (the separator is put before each element). */
  public static String untokenize(String[] x, String concat) {
    String r = new String();
    // The separator comes before every element, so the result starts with it: ["a","b"] with ","
    // gives ",a,b", and an empty array gives "".
    for (int i = 0; i < x.length; ++i)
      r += concat + x[i];
    return r;
  }

  public static Vector enumtovector(Enumeration el) {
    Vector v = new Vector();
    while (el.hasMoreElements())
      v.addElement(el.nextElement());
    return v;
  }

  public static Vector vector1(Object o) {
    Vector v = new Vector();
    v.addElement(o);
    return v;
  }

  public static Hashtable vectortohash(Vector v) {
    Hashtable h = new Hashtable();
    for (int i = 0; i < v.size(); ++i)
      h.put(v.elementAt(i), v.elementAt(i));
    return h;
  }

  public static Vector hashtovector(Hashtable h) {
    Vector v = new Vector();
    // Only the values are copied, in the Hashtable's enumeration order, not insertion order.
    for (Enumeration e = h.elements() ; e.hasMoreElements();)
      v.addElement(e.nextElement());
    return v;
  }

  public static Hashtable arraytohash(Object[] a) {
    Hashtable h = new Hashtable();
    // The array is read as alternating key/value pairs, so {"a",1,"b",2} maps a→1 and b→2. An odd
    // length throws ArrayIndexOutOfBoundsException at the last key.
    for (int i = 0; i < a.length; i += 2)
      h.put(a[i],a[i+1]);
    return h;
  }

  public static String vectortostring(Vector v) {
    String r = "";
    for (int i = 0; i < v.size(); ++i)
      r += v.elementAt(i).toString() + '\n';
    return r;
  }

  /** Map Java objects by name */
  static Hashtable objmap = new Hashtable(); // String -> Object

  /**
   * The name joins the runtime class with System.identityHashCode. Identity hash codes need not be
   * unique, so a later object with the same class and code replaces the earlier entry. Registered
   * objects stay reachable through the static map until released.
   */
  public static String objtoname(Object o) {
    String name = objname(o);
    objmap.put(name,o);
    return name;
  }

  private static String objname(Object o) { return o.getClass().toString() + "." + System.identityHashCode(o); }

  public static Object nametoobj(String name) { return objmap.get(name); }

  /**
   * Names given here are arbitrary, so releaseobj, which rebuilds the class-plus-hash name, only
   * removes entries stored under that form; others need releasestr.
   */
  public static void mapobj(Object o, String name) {
    objmap.put(name,o);
  }

  /** Release an object under the name that objtoname gives it. */
  public static void releaseobj(Object o) { objmap.remove(objname(o)); }

  /** Release an object given a String name for it. */
  public static void releasestr(String name) { objmap.remove(name); }

  /** Set cursor for a component to a waiting cursor. */
  public static void cursorwait(Component comp) {
    comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /** Set cursor to default cursor. */
  public static void cursornorm(Component comp) {
    comp.setCursor(Cursor.getDefaultCursor());
  }

  /** Splash screen. */
  public static Window splashscreen(String name) {
    return createwindow(name,name);
  }

  public static Window createwindow(String title, String name) {
    Window w = new Frame(title);
    Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
    w.add(new Label(name));
    w.pack();
    // This places the window's top-left corner at the screen centre, so the window itself sits
    // below and to the right of centre.
    w.setLocation(scrsize.width/2,scrsize.height/2);
    w.show();
    return w;
  }

  public static void fatalerror(String name) {
    Dialog w = new Dialog(new Frame(""),"Fatal Error",true);
    Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
    w.add(new Label(name));
    w.pack();
    w.setLocation(scrsize.width/2,scrsize.height/2);
    w.show();  // modal dialog, blocks until closed
    // Once the dialog closes the method never returns normally, so callers can treat it as ending
    // the current flow with the message attached.
    throw new RuntimeException(name);
  }

  /**
   * Carries an arbitrary object that listeners can fetch back from the event source; MenuItem and
   * Button below do the same.
   */
  static public class CheckboxMenuItem extends java.awt.CheckboxMenuItem {
    Object clientdata;
    public CheckboxMenuItem(String name, boolean istate) {
      super(name, istate);
    }
    public void setclientdata(Object d) {  clientdata = d;}
    public Object getclientdata() { return clientdata; }
  }

  static public CheckboxMenuItem createcheckbox(String name, boolean istate) {
    return new CheckboxMenuItem(name,istate);
  }

  static public class MenuItem extends java.awt.MenuItem {
    Object clientdata;
    public MenuItem(String name) { super(name); }
    public void setclientdata(Object d) {  clientdata = d;}
    public Object getclientdata() { return clientdata; }
  }

  static public MenuItem createmenuitem(String name) {
    return new MenuItem(name);
  }

  static public class Button extends java.awt.Button {
    Object clientdata;
    public Button(String name) { super(name); }
    public void setclientdata(Object d) {  clientdata = d;}
    public Object getclientdata() { return clientdata; }
  }


  /** Encode a hashtable to a string for cgi arguments. */
  public static String encodecgi(Hashtable h) {
    Enumeration e = h.keys();
    String args = null;
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      Object v = h.get(k);
      String a;
      // A Vector value becomes key=[v1;v2], with null elements skipped and only the elements
      // URL-encoded. For example, {"x":"a b"} gives "x=a+b". Keys are not encoded, and pairs
      // follow the Hashtable's enumeration order.
      if (v instanceof Vector) {
        Vector vv = (Vector)v;
        a = k.toString() + "=[";
        String c = "";
        for (int i = 0; i < vv.size(); ++i) {
          Object t = vv.elementAt(i);
          if (t != null) {
            a += c + URLEncoder.encode(t.toString());
            c = ";";
          }
        }
        a += ']';
      } else {
        a = k.toString() + "=" + URLEncoder.encode(v.toString());
      }
      if (args == null) args = a; else args += "&" + a;
    }
    // An empty table leaves args as null rather than "".
    return args;
  }

  /** Open a URL for reading. */
  public static BufferedReader openurl(String url) {
    dprint("OpenURL: "+url);
    InputStream is = openurlstream(url);
    if (is == null) return null;
    return new BufferedReader(new InputStreamReader(is));
  }

  /** Open a URL for reading binary data. */
  public static DataInputStream opendataurl(String url) {
    dprint("OpenDataURL: "+url);
    InputStream is = openurlstream(url);
    if (is == null) return null;
    return new DataInputStream(is);
  }

  public static InputStream openurlstream(String url) {
    try {
      if (url.startsWith("file://")) {
        return new FileInputStream(url.substring("file://".length()));
      }
      // If openurlconnection returned null, the call below throws NullPointerException, which the
      // catch turns into a null result like any other failure.
      URLConnection uc = openurlconnection(url);
      return uc.getInputStream();
    } catch (Exception e) { return null; }
  }

  public static URLConnection openurlconnection(String url) {
    try {
      URL realurl = new URL(url);
      return realurl.openConnection();
    } catch (Exception e) { return null; }
  }

  static String boundary = "--7d35192f01d8";

  /** Make a multipart connection for sending file. */
  public static URLConnection beginmultipart(String url) throws IOException {
    URLConnection uc = openurlconnection(url);
    if (uc == null) throw new IOException("cannot open "+url);
    uc.setDoOutput(true);
    uc.setDoInput(true);
    uc.setUseCaches(false);
    uc.setRequestProperty("Content-Type",  "multipart/form-data; boundary="+boundary);
    return uc;
  }

  /**
   * With isfile false this writes a complete form field whose value is the filename argument. With
   * isfile true it writes only the part headers and the blank line, so the caller must write the
   * file bytes to the same stream before the next part or endmultipart.
   */
  public static void sendmultipart(URLConnection uc, String name, String filename, boolean isfile) throws IOException {
    OutputStream out = uc.getOutputStream();
    String body;
    if (!isfile)
      body = "--"+boundary+"\r\n" +
             "Content-Disposition: form-data; name=\""+name+"\"\r\n"+
             "\r\n"+
             filename+"\r\n";
    else
      body = "--"+boundary+"\r\n" +
             "Content-Disposition: form-data; name=\""+name+"\"; " +
             "filename=\""+filename+"\"\r\n"+
             "\r\n";
    out.write(body.getBytes());
  }

  public static void endmultipart(URLConnection uc) throws IOException {
    OutputStream out = uc.getOutputStream();
    // The closing delimiter is the boundary with a trailing "--".
    String body = "--"+boundary+"--\r\n";
    out.write(body.getBytes());
    out.flush();
    out.close();

    // Read and discard the response
    InputStream in = uc.getInputStream();
    byte[] b = new byte[4096];
    while (in.read(b) >= 0);
    in.close();
  }

  private static class DataInputStreamFilter extends FilterInputStream {
      int done = 0;
      public DataInputStreamFilter(InputStream in) { super(in); }
      /**
       * Only this three-argument read is counted; bytes taken through the single-byte read() are
       * not added to done. DataInputStream.readFully reads through this method, so the count
       * tracks it.
       */
      public int read(byte[] buf, int s, int l) throws IOException { int r = in.read(buf,s,l); if (r > 0) done += r; return r; }
      public int getdone() { return done; }
  }

  public static class DataInputStream extends java.io.DataInputStream {
  public DataInputStream(InputStream in) { super(new DataInputStreamFilter(in)); }
  /**
   * The in field is the DataInputStreamFilter installed by the constructor, which makes the cast
   * hold.
   */
  public int getdone() { return ((DataInputStreamFilter)in).getdone(); }

  /** Read fully, showing a progress window after the first second. */
  public void readfullyw(byte[] b) throws IOException {
    final int l = b.length;
    Thread t = new Thread() {
      public void run() {
        Frame f = null;
        try {
          long starttime = System.currentTimeMillis();
          // If readFully finishes within the first second, the interrupt lands during this sleep,
          // so no window is ever created and f stays null.
          sleep(1000);
          f = new Frame("Reading Data");
          Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
          Label label = new Label();
          f.add(label);
          f.pack();
          f.setLocation(scrsize.width/2,scrsize.height/2);
          f.show();
          for (;;) {
          float rdone = (float)getdone()/l;
          long time = System.currentTimeMillis()-starttime;
          label.setText(""+((int)(100*rdone)) + "% done"
                        +"("+((int)(((time/rdone)-time)/1000))+" sec remaining)");
            sleep(1000);
          }
        } catch (Exception e) { if (f != null) { f.hide(); f.dispose(); } }
      }
    };
    t.start();
    try {
      this.readFully(b);
    } finally {
      // Interrupting the sleeping progress thread throws InterruptedException inside it, and its
      // catch block hides and disposes the window, whether the read ended or failed.
      t.interrupt();
    }
  }
}

  /**
   * Shared by every dprint overload; messages pass when this is at least their level.
   */
  static int debuglevel = 0;

  /** Set debug level (0 = no messages; higher = more) */
  public static void setdebuglevel(int l) { debuglevel = l; }

  /**  Print debug message, with class and level. */
  public static void dprint(int level, String context, Object s) {
    // With the default level of 0, level-0 messages, including the OpenURL traces, are printed;
    // only messages above the current level are skipped.
    if (debuglevel >= level)
      System.err.println(context+" "+s);
  }

  public static void dprint(int level, Object object, Object s) {
    // The context is the runtime class name of the passed object, so a null object throws
    // NullPointerException here.
    dprint(level,object.getClass().getName(),s);
  }

  public static void dprint(int level, Object s) {
    dprint(level,"SWIFT",s);
  }

  public static void dprint(Object object, Object s) {
    dprint(0,object.getClass().getName(),s);
  }

  /** Print Debug Message (Level 0) */
  public static void dprint(Object s) {
    dprint(0,"SWIFT",s);
  }

}
