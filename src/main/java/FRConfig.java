/*
 * Fills SwiftConfig's hooks for the ids gconn, gport and gtrunk over 24 frames. allowinsert stores
 * a color, a dashed style for averages and, in the map tool, geometry attributes whose paths point
 * at the "total" variant of the item's path. createv2g reads the stored color and the item's class
 * to build a three-range map in which only gport items gain height.
 */
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

import javax.vecmath.Color4f;

class FRConfig extends SwiftConfig {
    public FRConfig(Applet applet) {
	super(applet);
	// 24 frames give x labels "0" through "23".
	this.numframes = 24;
    }
    Hashtable geoms = Util.arraytohash(new String[] {
	"gconn", "gconn_polys.single", "gport", "gport_lines.single", "gtrunk", "gtrunk_polys.single", });
    Hashtable bggeoms = Util.arraytohash(new String[] {
	"gconn", "border_polys.single", "gport", "border_polys.single", "gtrunk", "border_polys.single", });
    Hashtable colors = Util.arraytohash(new String[] {
	"gconn", "green", "gport", "blue", "gtrunk", "cyan", });
    public boolean allowinsert(Hashtable attrs, String name, String qid, String[] parts, int nparts) {
	// Half-transparent white, passed only to the background geometry.
	final Color4f bgcolor = new Color4f(1f, 1f, 1f, .5f);
	if(parts[nparts-3].equals("avg")) {
	    attrs.put("style", new String("dashed"));
	}
	String color;
	if((color = (String)colors.get(qid)) != null) attrs.put("color", color);
	else attrs.put("color", new String("white"));
	if(intool == SWIFT_INGMAP) {
	    String[] copy = (String[])parts.clone();
	    // Overwriting the second-to-last part means items that differ only there share one
	    // geometry; a/b/avg/x/y with gport becomes a/b/avg/total/gport_lines.single.
	    copy[copy.length-2] = "total";
	    copy[copy.length-1] = (String)geoms.get(qid);
	    attrs.put("geomattr", creategeomattr(Util.untokenize(copy, "/")));
	    copy[copy.length-1] = (String)bggeoms.get(qid);
	    attrs.put("bggeomattr", creategeomattr(Util.untokenize(copy, "/"), bgcolor));
	}
	return(true);
    }
    public StrArray getplotxtics() {
	int n = this.numframes;
	String[] tx = new String[n];
	for(int i = 0; i < n; i++) {
	    if(i % 1 == 0) tx[i] = "" + (i / 1);
	    else tx[i] = "";
	}
	return(new StrArray(tx));
    }
    public String getplotytic(Number val) {
	int num = val.intValue();
	// Same format as the other configs: 12345678 gives "12M", 123456 gives "123,456".
	if(num > 1000000) return("" + (num / 1000000) + "M");
	String text = new Integer(num).toString();
	String result = "";
	int l = text.length();
	for(int i = 0; i < l; i++) {
	    result = text.charAt(l - i - 1) + result;
	    if(i % 3 == 2 && i != l - 1 && text.charAt(l - i - 2) != '-')
		result = "," + result;
	}
	return(result);
    }
    public GMapV2G createv2g(String name, Hashtable attrs) {
	// Items must carry a "class" attribute; without one the equals call below throws
	// NullPointerException.
	String classt = (String)attrs.get("class");
	GMapV2G v2g = new GMapV2G(3);
	String colorname = null;
	Color color = null;
	if((colorname = (String)attrs.get("color")) != null) color = this.colorutil.fromname(colorname);
	else color = Color.white;
	Color4f no = new Color4f(0f, 0f, 0f, 0f);
	// locolor is the color at half brightness and 0.3 alpha, hicolor the full color, opaque.
	Color4f locolor = new Color4f(.5f * color.getRed() / 255f, .5f * color.getGreen() / 255f, .5f * color.getBlue() / 255f, .3f);
	Color4f hicolor = new Color4f(1f * color.getRed() / 255f, 1f * color.getGreen() / 255f, 1f * color.getBlue() / 255f, 1f);
	// Three ranges: exactly 0 transparent, a faint band from 0 to 0.025 of the group maximum, then
	// a fade from locolor to hicolor over 0.025 to 1 of the maximum.
	v2g.vrs[0].f1 = GMapV2G.F_VAL; v2g.vrs[0].f2 = GMapV2G.F_VAL;
	v2g.vrs[0].v1 = 0f; v2g.vrs[0].v2 = 0f;
	v2g.hrs[0].h1 = 0f; v2g.hrs[0].h2 = 0f;
	v2g.crs[0].c1 = no; v2g.crs[0].c2 = no;
	v2g.vrs[1].f1 = GMapV2G.F_VAL; v2g.vrs[1].f2 = GMapV2G.F_MAX;
	v2g.vrs[1].v1 = 0f; v2g.vrs[1].v2 = .025f;
	v2g.hrs[1].h1 = 0f; v2g.hrs[1].h2 = 0f;
	v2g.crs[1].c1 = locolor; v2g.crs[1].c2 = locolor;
	v2g.vrs[2].f1 = GMapV2G.F_MAX; v2g.vrs[2].f2 = GMapV2G.F_MAX;
	v2g.vrs[2].v1 = .025f; v2g.vrs[2].v2 = 1f;
	v2g.hrs[2].h1 = 0f; v2g.hrs[2].h2 = 0f;
	v2g.crs[2].c1 = locolor; v2g.crs[2].c2 = hicolor;
	// Only gport items get height: it rises from 0 to .2 across the faint band and from .2 to 1
	// across the fade, while other classes stay flat.
	if(classt.equals("gport")) {
	    v2g.hrs[1].h1 = 0f; v2g.hrs[1].h2 = .2f;
	    v2g.hrs[2].h1 = .2f; v2g.hrs[2].h2 = 1f;
	}
	return(v2g);
    }
    public String[][] getgraphmenus() {
	// Each row starts with an id, then label and command pairs; the gport, gtrunk and trunk rows
	// are identical, as are the gconn and conn rows.
	return(new String[][] {
	    { "gport", "show Ports", "port", "show Trunks", "trunk", "show PVCs", "conn" },
	    { "gtrunk", "show Ports", "port", "show Trunks", "trunk", "show PVCs", "conn" },
	    { "trunk", "show Ports", "port", "show Trunks", "trunk", "show PVCs", "conn" },
	    { "gconn", "show top Trunks", "trunk-top", "show Trunks", "trunk", "show top PVCs", "conn-top", "show PVCs", "conn", "show top Custs", "cust-top", "show Custs", "cust" },
	    { "conn", "show top Trunks", "trunk-top", "show Trunks", "trunk", "show top PVCs", "conn-top", "show PVCs", "conn", "show top Custs", "cust-top", "show Custs", "cust" },
	});
    }
}
