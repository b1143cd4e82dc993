/*
 * Holds the configuration of a Swift applet and builds the helper objects the rest of the program
 * asks it for. The constructor merges applet parameters with a local override table, fills in
 * server defaults from the applet's code base, reads the names, ports and auth of two servers, and
 * builds a color palette. Later calls use that state to create the event manager, the reader,
 * geometry attribute tables, plot labels, color maps and graph menus. The public, non-final
 * methods can be overridden to change insertion rules, help links and plot labels, while the
 * package-private final ones fix parameter lookup and object creation.
 */
import att.jiffy.msgsvc.EventManager;
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.ColorUtil;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.JavaScript;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.vecmath.Color4f;

public class SwiftConfig {
    
    /**
     * Frame count behind getplotxtics.
     */
    public int numframes = 24; 
    
    public String instancename;
    public String baseurl;
    public String prefprefix;
    public ColorUtil colorutil;
    
    protected static final int SWIFT_INPLOT   = 1;
    protected static final int SWIFT_INGMAP   = 2;
    protected static final int SWIFT_INGRAPH  = 3;
    protected static final int SWIFT_INBROWSER = 4;

    /**
     * Set through setintool, meant to hold one of the SWIFT_IN constants above.
     */
    protected     int intool;
    protected     SwiftReader reader;
    protected     EventManager em;

    private Applet applet;
    private Hashtable params;
    private String mname,mport,mserver;
    private String dname,dport,dserver;
    private String auth;


    /**
     * Order matters here: params must exist before setParameter or getParameter run, and
     * swiftserver is filled in before the baseurl default reads it.
     */
    public SwiftConfig(Applet a) {
        applet = a;
        params = new Hashtable();

	// These two are read straight from the applet, so no entry in params can override them.
	instancename = applet.getParameter ("swiftinstance");
        prefprefix = applet.getParameter ("swiftprefprefix");

        setParameter ("swiftinstance", instancename);

	Util.dprint("Instance "+instancename);

        String p = getParameter ("swiftserver");
        if (p == null) {
            p = applet.getCodeBase().getHost();
            setParameter ("swiftserver", p);
        }

        if (getParameter ("swiftport") == null) {
            // URL.getPort gives -1 when the code base names no explicit port, so that is what gets
            // stored in that case.
            setParameter ("swiftport", ""+applet.getCodeBase().getPort());
        }

	mname = getParameter ("swiftmname");
	mport = getParameter ("swiftmport");

        dname = getParameter ("swiftdname");
        dport = getParameter ("swiftdport");

	// String concatenation writes a missing name or port as the text null here.
	mserver = new String (mname+":"+mport);
	dserver = new String (dname+":"+dport);
  
        auth    = getParameter ("swiftauth");

        baseurl = getParameter ("swiftbase");
        if (baseurl == null) {
            baseurl = "http://"+getParameter ("swiftserver")+"/";
        }

        String d = getParameter ("swiftdebug");
        if (d != null) {
            // The debug level is set before the palette is built, so later dprint calls follow it.
            Util.setdebuglevel (Util.atoi (d));
        }
        createpalette();
    }
    
    /**
     * The last argument is a rank: the eleven pickable colors are numbered 1 to 11 in insertion
     * order, and black, white and gray50 get ColorUtil.NOPICK.
     */
    public void createpalette() {
        colorutil = new ColorUtil(); 
        colorutil.insert("pastelblue", new Color(Integer.parseInt("9999ff",16)), 1);
        colorutil.insert("coral", new Color(Integer.parseInt("ff6666",16)), 2);
        colorutil.insert("purple", new Color(Integer.parseInt("b364b3",16)), 3);
        colorutil.insert("orange", Color.orange, 4);
        colorutil.insert("pink", Color.pink, 5);
        colorutil.insert("cyan", Color.cyan, 6);
        colorutil.insert("yellow", Color.yellow, 7);
        colorutil.insert("magenta", Color.magenta, 8);
        colorutil.insert("blue", Color.blue, 9);
        colorutil.insert("green", Color.green, 10);
        colorutil.insert("red", Color.red, 11);
        colorutil.insert("black", Color.black, ColorUtil.NOPICK);
        colorutil.insert("white", Color.white, ColorUtil.NOPICK);
        colorutil.insert("gray50", new Color(128,128,128), ColorUtil.NOPICK);
    }
    
    /**
     * Hook called by allowinsertbase after name and class are checked; returning false rejects the
     * insert. It fills label and file from name and color with the name white, and "name" must be
     * present, because Hashtable.put throws on a null value.
     */
    public boolean allowinsert (Hashtable attr, String id, String cid, 
                                String tokens[], int ntokens) {
        if (attr.get ("label") == null) attr.put ("label", attr.get ("name"));
        if (attr.get ("color") == null) attr.put ("color", new String("white"));
        if (attr.get ("file") == null) attr.put ("file", attr.get ("name"));
	return true;
    }

    public String helpurl (String id, String cid) {

	return null;
    }


    public StrArray getplotxtics () {
        String xtics[];
    
        // With the default 24 frames incr is 2, so ticks read 0, 2, ... 22 with blanks between;
        // below 10 frames the division gives 0, which is raised to 1 so every frame gets a label.
        int incr = numframes / 10;
        if (incr < 1) incr = 1;

        xtics = new String[numframes];
        for (int i=0; i<numframes; i++) {
            if ((i%incr) == 0) xtics[i] = new String (""+i);
            else xtics[i] = new String("");
        }

        return new StrArray (xtics);
    }

    public String getplotytic (Number x) {
        // Always prints as a double, so an Integer 3 becomes "3.0".
        return new String (""+x.doubleValue());
    }

    public String getplotxlabel () { return "Hours"; }

    public String getplotylabel () { return "Value"; }


    public GMapV2G createv2g(String name, Hashtable attrib)
    {
	String mcolor = (String) attrib.get ("color");
	Color  color;

	if (mcolor != null) {
	    color = colorutil.fromname (mcolor);
	} else {
	    color = Color.white;
	}

	// Both colors share the same RGB scaled from 0-255 to 0-1 (255 becomes 1.0); only alpha
	// differs, 0 for the low end and 1 for the high end.
	Color4f  alocolor = new Color4f (color.getRed()/255.f,
					 color.getGreen()/255.f,
					 color.getBlue()/255.f,0.f);
	Color4f  ahicolor = new Color4f (color.getRed()/255.f,
					 color.getGreen()/255.f,
					 color.getBlue()/255.f,1.f);

	return new GMapV2G (1.f, GMapV2G.F_MIN, 
			    1.f, GMapV2G.F_MAX,
			    0.f, 0.f, 
			    alocolor, ahicolor);
    }

    public String[][] getgraphmenus() {
        String m[][] = new String[1][3];

        m[0][0] = "ALL";
        m[0][1] = "show Info";
        m[0][2] = "query_info";

        return m;
    }

    final void setintool (int tool)
    {
	intool = tool;
    }
    
    final EventManager createeventmanager ()
    {
	// em is assigned only when the constructor succeeds, so after a failure it keeps its earlier
	// value while the method returns null and alerts the user.
	try {
	    em = new EventManager (mname, Util.atoi(mport), auth);
	    Util.dprint ("created EventManager");
	    return em;
	} catch (Exception e) { 
	    Util.dprint ("cannot create EventManager "+e); 
	    alert (e.getMessage());
	    return null;
	}
    }

    final SwiftReader createreader()
    {
	// The reader gets this config object along with the data server name, port and auth.
	reader = new SwiftReader (this, dname, Util.atoi(dport), auth);
	return reader;
    }
    
    final Hashtable creategeomattr (String file)
    {
	Hashtable attr = new Hashtable();
        attr.put ("name", file);
        return attr;
    }

    /**
     * This overload stores a Color4f object under "color", whereas allowinsert's default puts a
     * color name String there.
     */
    final Hashtable creategeomattr (String file, Color4f color)
    {
	Hashtable attr = new Hashtable();
        attr.put ("name", file);
        attr.put ("color", color);
        return attr;
    }

    /**
     * Rejects attributes without both name and class, then runs the overridable allowinsert; the
     * defaults are applied again afterwards so an override that returns true without filling them
     * still leaves label, color and file set.
     */
    final boolean allowinsertbase (Hashtable attr)
    {
        String name = (String) attr.get ("name");
        if (name == null) {
            return false;
        }
	String id = (String) attr.get ("class");
        if (id == null) {
            return false;
        }
        String tokens[] = Util.tokenize (name, "/");
        if (allowinsert (attr, name, id, tokens, tokens.length) == false) {
            return false;
        }
        if (attr.get ("label") == null) attr.put ("label", attr.get ("name"));
        if (attr.get ("color") == null) attr.put ("color", new String("white"));
        if (attr.get ("file") == null) attr.put ("file", attr.get ("name"));

	return true;
    }

    public void displayurl (String u, String where) 
    {
	// A null URL is ignored; a malformed one is only printed, and where names the target frame
	// passed to showDocument.
	if (u == null) {
	    return;
	}

	try {
	    applet.getAppletContext().showDocument (new URL(u), where); 
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
    }

    public void alert (String msg)
    {
	try {
	    // When the JSObject class is absent, Class.forName throws, and the empty catch makes the
	    // alert a silent no-op.
	    if (Class.forName ("netscape.javascript.JSObject") == null) return;
	    JavaScript js = new JavaScript (applet);
	    // escape the message so it stays inside the JavaScript string literal
	    String safe = String.valueOf (msg).replace ("\\", "\\\\").replace ("'", "\\'")
	            .replace ("\r", "\\r").replace ("\n", "\\n");
	    js.eval ("alert ('"+safe+"');\n");
	} catch (Exception e) {
	}
    }
    
    final void setParameter (String key, String val)
    {
	// Null values are skipped since Hashtable cannot hold them, so a missing value never hides the
	// applet parameter.
	if (val != null) params.put (key, val);
    }

    final String getParameter (String key)
    {
        String val = null;

	if (key == null) return null;

	// Local entries win; the applet parameter is consulted only when params has no value for the
	// key.
	if (params != null) val = (String) params.get (key);

	if (val == null && applet != null) val = applet.getParameter (key);

        return val;
    }

    final String getParameter (String context, String key)
    {
        // Keys are joined without separators, e.g. context "plot" and key "title" look up
        // "swiftplottitle".
        return getParameter ("swift"+context+key);
    }

    final String getParameter (String context, String key, String def)
    {
        String val = getParameter ("swift"+context+key);
        if (val != null) {
            return val;
        }

        return def;
    }

    final Color[] getColorParameter (String context, String key)
    {
        // two comma-separated color names, black and white by default; a single name keeps white
        String t = getParameter (context, key+"color", "black"+","+"white");
        String c[] = Util.tokenize (t, ",");
        Color co[] = new Color[2];

        co[0] = colorutil.fromname (c[0]);
        co[1] = colorutil.fromname (c.length > 1 ? c[1] : "white");

        return co;
    }
    
    public final String getsuffix () {
        // With mname "host" and mport "8000" this returns ".host.8000".
        return new String ("."+mname+"."+mport);
    }

    final void dumpconfig()
    {

	printjavaversion();
	printj3dversion();
        Util.dprint ("ServerName "+getParameter("swiftserver"));
        Util.dprint ("ServerPort "+getParameter("swiftport"));
        Util.dprint ("MServerName "+mname);
        Util.dprint ("MServerPort "+mport);
        Util.dprint ("DServerName "+dname);
        Util.dprint ("DServerPort "+dport);

        // This prints the raw swiftbase parameter, not the baseurl field, so a defaulted base URL
        // shows as null.
        Util.dprint ("Base URL "+getParameter("swiftbase"));
        if (auth != null) {
            // Only the presence of auth is logged; the value stays masked.
            Util.dprint (1, "Auth1 ****");
            Util.dprint (1, "Auth2 ****");
        }
    }

    final void printjavaversion()
    {
	try {
	    if (Class.forName ("javax.media.j3d.Canvas3D") != null) Util.dprint ("Have Java 3D");
	} catch (Exception e) { }
	try {
	    if (Class.forName ("javax.swing.JFrame") != null) Util.dprint ("Have Swing");
	} catch (Exception e) { }
	try {
	    // If java.awt.Paint cannot be loaded, the catch reports Java 1.1 instead of the version
	    // property.
	    if (Class.forName ("java.awt.Paint") != null) Util.dprint ("Java "+System.getProperty("java.version"));
	} catch (Exception e) { Util.dprint ("Java 1.1"); }
    }

    final void printj3dversion()
    {
	String v = "none";
	try {
	    // If this lookup throws, the catch leaves v as "none".
	    if (Class.forName ("javax.media.j3d.Canvas3D") != null)
	        v = Package.getPackage ("javax.media.j3d").getImplementationVersion();
	} catch (Exception e) { }
        Util.dprint ("Java3D "+v);

	try {
	    // Probes run from the newest marker class to the oldest and stop at the first found, so
	    // only the highest matching version is printed.
	    if (Class.forName ("javax.vecmath.TexCoord4f") != null) {
		Util.dprint ("Java3D 1.3"); return;
	    }
	} catch (Exception e) { }
	try {
	    if (Class.forName ("javax.media.j3d.J3DGraphics2D") != null) {
		Util.dprint ("Java3D 1.2"); return;
	    }
	} catch (Exception e) { }
	try {
	    if (Class.forName ("javax.media.j3d.OrderedGroup") != null) {
		Util.dprint ("Java3D 1.1"); return;
	    }
	} catch (Exception e) { }
	try {
	    if (Class.forName ("javax.media.j3d.Node") != null) {
		Util.dprint ("Java3D 1.0"); return;
	    }
	} catch (Exception e) { }
	Util.dprint ("No Java 3D");
    }

}
