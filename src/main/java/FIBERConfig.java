/*
 * Fills SwiftConfig's hooks for five fiber and WDM ids over a single frame. allowinsert runs for
 * each item and stores a color, a dashed style for averages and, inside the map tool, geometry
 * attributes in attrs. createv2g later reads that stored color back to build a two-range color
 * map. The plot hooks label frames by index and shorten y values. The three tables are all keyed
 * by the same qid, so a new id needs an entry in each.
 */
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

import javax.vecmath.Color4f;

class FIBERConfig extends SwiftConfig {
    public FIBERConfig(Applet applet) {
	super(applet);
	// One frame means getplotxtics returns the single label "0".
	this.numframes = 1;
    }
    /**
     * Geometry file names keyed by qid; allowinsert puts one in place of the last path part.
     */
    Hashtable geoms = Util.arraytohash(new String[] {
	"fiber", "fiber_polys.single", "nexgen", "nexgen_polys.single",
	"wdmedge", "wdmedge_polys.single", "wdmpath", "wdmpath_polys.single",
	"wdmgeopath", "wdmgeopath_polys.single", });
    /**
     * Every id draws its background from the same border geometry.
     */
    Hashtable bggeoms = Util.arraytohash(new String[] {
	"fiber", "border_polys.single", "nexgen", "border_polys.single",
	"wdmedge", "border_polys.single", "wdmpath", "border_polys.single",
	"wdmgeopath", "border_polys.single", });
    Hashtable colors = Util.arraytohash(new String[] {
	"fiber", "green", "nexgen", "cyan", "wdmedge", "blue",
	"wdmpath", "orange", "wdmgeopath", "pastelblue", });
    /**
     * Needs at least three path parts, since the third from last is read; a shorter array throws.
     */
    public boolean allowinsert(Hashtable attrs, String name, String qid, String[] parts, int nparts) {
	// The style test indexes by nparts, while the geometry paths below index from the array's own
	// length.
	if(parts[nparts-3].equals("avg")) {
	    attrs.put("style", new String("dashed"));
	}
	String color;
	// Ids without an entry fall back to white, so createv2g always finds a color.
	if((color = (String)colors.get(qid)) != null) attrs.put("color", color);
	else attrs.put("color", new String("white"));
	if(intool == SWIFT_INGMAP) {
	    String[] copy = (String[])parts.clone();
	    // Example: parts a/b/avg/c/d with qid fiber gives a/b/avg/c/fiber_polys.single.
	    copy[copy.length-1] = (String)geoms.get(qid);
	    attrs.put("geomattr", creategeomattr(Util.untokenize(copy, "/")));
	    copy[copy.length-1] = (String)bggeoms.get(qid);
	    attrs.put("bggeomattr", creategeomattr(Util.untokenize(copy, "/")));
	}
	return(true);
    }
    public StrArray getplotxtics() {
	int n = this.numframes;
	String[] tx = new String[n];
	for(int i = 0; i < n; i++) {
	    // i % 1 is 0 for every int, so every frame is labelled with its index.
	    if(i % 1 == 0) tx[i] = "" + (i / 1);
	    else tx[i] = "";
	}
	return(new StrArray(tx));
    }
    public String getplotytic(Number val) {
	int num = val.intValue();
	// Only values above one million are shortened, with truncation: 2,999,999 gives "2M". Exactly
	// 1,000,000 and all negatives go on to comma formatting.
	if(num > 1000000) return("" + (num / 1000000) + "M");
	String text = new Integer(num).toString();
	String result = "";
	int l = text.length();
	for(int i = 0; i < l; i++) {
	    // Builds the string right to left and adds a comma after every third digit, except before
	    // the first digit or a minus sign; 1234 gives "1,234", -123 gives "-123".
	    result = text.charAt(l - i - 1) + result;
	    if(i % 3 == 2 && i != l - 1 && text.charAt(l - i - 2) != '-')
		result = "," + result;
	}
	return(result);
    }
    public GMapV2G createv2g(String name, Hashtable attrs) {
	GMapV2G v2g = new GMapV2G(2);
	String colorname = null;
	Color color = null;
	if((colorname = (String)attrs.get("color")) != null) color = this.colorutil.fromname(colorname);
	else color = Color.white;
	Color4f no = new Color4f(0f, 0f, 0f, 0f);
	// locolor and hicolor are the same color at 0.9 alpha, so the second range has no gradient.
	Color4f locolor = new Color4f(1f * color.getRed() / 255f, 1f * color.getGreen() / 255f, 1f * color.getBlue() / 255f, .9f);
	Color4f hicolor = new Color4f(1f * color.getRed() / 255f, 1f * color.getGreen() / 255f, 1f * color.getBlue() / 255f, .9f);
	// Range 0 matches a value of exactly 0 and is fully transparent; range 1 spans the group's
	// minimum to its maximum.
	v2g.vrs[0].f1 = GMapV2G.F_VAL; v2g.vrs[0].f2 = GMapV2G.F_VAL;
	v2g.vrs[0].v1 = 0f; v2g.vrs[0].v2 = 0f;
	v2g.hrs[0].h1 = 0f; v2g.hrs[0].h2 = 0f;
	v2g.crs[0].c1 = no; v2g.crs[0].c2 = no;
	v2g.vrs[1].f1 = GMapV2G.F_MIN; v2g.vrs[1].f2 = GMapV2G.F_MAX;
	v2g.vrs[1].v1 = 1f; v2g.vrs[1].v2 = 1f;
	v2g.hrs[1].h1 = 0f; v2g.hrs[1].h2 = 0f;
	v2g.crs[1].c1 = locolor; v2g.crs[1].c2 = hicolor;
	return(v2g);
    }
    public String[][] getgraphmenus() {
	return(new String[][] {
	    { "nexgen", "Show Information", "info|text" },
	    { "wdmedge", "Show Information", "info|text" },
	    { "wdmpath", "Show Information", "info|text" },
	    { "wdmgeopath", "Show Information", "info|text" },
	    { "fiber", "Show Information", "info|text", "Show Loss Data", "loss|text" },
	});
    }
}
