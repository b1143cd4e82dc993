/*
 * SwiftConfig subclass that sets 24 frames and, for each inserted file, picks a dashed style, a
 * color and, in the map tool, foreground and background geometry paths from the file's path
 * components. It also formats plot tick labels and builds a three-range value-to-graphics mapping
 * from the chosen color.
 */
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

import javax.vecmath.Color4f;

class MEDConfig extends SwiftConfig {
    /**
     * Looked up by qid in allowinsert to name the foreground geometry file; bggeoms gives the
     * background one.
     */
    Hashtable geoms = 
    Util.arraytohash(new String[] { "p12", "p12_lines.single", "p1", "p1_lines.single" });
    Hashtable bggeoms = 
    Util.arraytohash(new String[] { "p12", "world_polys.single", "p1", "world_polys.single" });

    Hashtable colors = 
    Util.arraytohash(new String[] { "ncall", "green", "min", "cyan" });

    public MEDConfig(Applet parent) {
	super(parent);
	numframes = 24;
    }

    public boolean allowinsert(Hashtable a, 
				String f, 
				String qid, 
				String[] fn,
				int fnn) {
	// fn holds the path components with fnn of them in use, so fnn must be at least 3.
	if (fn[fnn-3].equals("avg"))
	    a.put("style", new String("dashed"));

	// The second dot-separated token of the last component selects the color, so that component
	// needs at least one dot.
	String[] token = Util.tokenize(fn[fnn-1], ".");
	int tokenn = token.length;

	String color = null;
	if (token[1].equals("ncall"))
	    color = (String)colors.get("ncall");
	else if (token[1].equals("min"))
	    color = (String)colors.get("min");
	if (color!=null)
	    a.put("color", color);
	else
	    a.put("color", new String("white"));

	// Replaces the last two path components with "loc" and the geometry file for this qid, giving
	// a sibling path for the foreground and background geometry.
	if (intool == SWIFT_INGMAP) {
	    // Cloning leaves fn untouched; lfn is then reused for both the foreground and background
	    // paths.
	    String[] lfn = (String[])fn.clone();
	    lfn[lfn.length-2] = "loc";
	    lfn[lfn.length-1] = (String)geoms.get(qid);
	    a.put("geomattr", 
		creategeomattr(Util.untokenize(lfn, "/")));
	    lfn[lfn.length-1] = (String)bggeoms.get(qid);
	    a.put("bggeomattr", 
		creategeomattr(Util.untokenize(lfn, "/")));
	}
	return true;
    }

    /**
     * Even frames get their number and odd frames an empty label: with 24 frames, "0", "", "2", …,
     * "22", "".
     */
    public StrArray getplotxtics() {
	String[] s = new String[numframes];
	for (int i=0; i<numframes; i++)
	    if (i % 2 == 0) {
		s[i] = new StringBuffer().append(i).toString();
	    }
	    else s[i] = "";
	return new StrArray(s);
    }

    /**
     * Values above one million become whole millions, e.g. 2500000 gives "2M"; others get
     * thousands separators, e.g. -12345 gives "-12,345", the '-' check stopping a comma in
     * "-,123".
     */
    public String getplotytic(Number n) {
	int nval = n.intValue();
	if (nval > 1000000)
	    return new StringBuffer(String.valueOf(nval/1000000)).append("M").toString();
	String s = new Integer(nval).toString();
	String t = "";
	int di = s.length();
	for (int i=0; i<di; i++) {
	    t = new StringBuffer(String.valueOf(s.charAt(di-i-1))).append(t).toString();
	    if (i % 3 == 2 && i != di-1 && s.charAt(di-i-2) != '-')
		t = new StringBuffer(",").append(t).toString();
	}
	return t;
    }

    /**
     * Color is white when the attribute is absent. c1 is the color fully transparent, c2 the color
     * opaque, c3 its opaque complement, e.g. green (0,255,0) gives c3 (1,0,1,1); range 1 spans
     * heights 0 to 8 and range 2 spans -8 to 0.
     */
    public GMapV2G createv2g(String f, Hashtable a) {
	GMapV2G v2g = new GMapV2G(3);

	String colorname;
	Color color;
	if ((colorname = (String)a.get("color")) != null) {
	    color = colorutil.fromname(colorname);
	} else
	    color = Color.white;

	Color4f c1, c2, c3;
	c1 = new Color4f(color.getRed()/255f,
			 color.getGreen()/255f, 
			 color.getBlue()/255f, 
			 0.0f);
	c2 = new Color4f(color.getRed()/255f,
			 color.getGreen()/255f, 
			 color.getBlue()/255f, 
			 1.0f);
	c3 = new Color4f(1.0f - color.getRed()/255f,
			 1.0f - color.getGreen()/255f, 
			 1.0f - color.getBlue()/255f, 
			 1.0f);

	v2g.vrs[0].f1 = GMapV2G.F_VAL; 
	v2g.vrs[0].f2 = GMapV2G.F_VAL;
	v2g.vrs[0].v1 = 0.0f;
	v2g.vrs[0].v2 = 0.0f;
	v2g.hrs[0].h1 = 0.0f;
	v2g.hrs[0].h2 = 0.0f;
	v2g.crs[0].c1 = c1;
	v2g.crs[0].c2 = c1;

	v2g.vrs[1].f1 = GMapV2G.F_VAL; 
	v2g.vrs[1].f2 = GMapV2G.F_MAX;
	v2g.vrs[1].v1 = 0.0f;
	v2g.vrs[1].v2 = 1.0f;
	v2g.hrs[1].h1 = 0.0f;
	v2g.hrs[1].h2 = 8.0f;
	v2g.crs[1].c1 = c2;
	v2g.crs[1].c2 = c2;

	v2g.vrs[2].f1 = GMapV2G.F_MIN; 
	v2g.vrs[2].f2 = GMapV2G.F_VAL;
	v2g.vrs[2].v1 = 1.0f;
	v2g.vrs[2].v2 = 0.0f;
	v2g.hrs[2].h1 = -8.0f;
	v2g.hrs[2].h2 = 0.0f;
	v2g.crs[2].c1 = c3;
	v2g.crs[2].c2 = c3;

	return v2g;
    }    

}
