/*
 * Takes geometry and scale settings from each item's own attributes instead of fixed tables.
 * allowinsert copies the item's geom and bggeom into geometry attributes. createv2g builds its map
 * from the item's cspec and hspec strings, scaled by numbers read from a per-item info text file.
 * Color ranges come first and use value column 0; height ranges follow and use value column 1. The
 * y-axis formatter also handles billions and values beyond int range.
 */
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

import javax.vecmath.Color4f;

class GENConfig extends SwiftConfig {
    public GENConfig(Applet applet) {
	super(applet);
	this.numframes = 1;
    }
    Hashtable geoms = Util.arraytohash(new String[] {});
    Hashtable bggeoms = Util.arraytohash(new String[] {});
    /**
     * Ids with no entry here are colored white.
     */
    Hashtable colors = Util.arraytohash(new String[] {});
    public boolean allowinsert(Hashtable attrs, String name, String qid, String[] parts, int nparts) {
	String color;
	if((color = (String)colors.get(qid)) != null) attrs.put("color", color);
	else attrs.put("color", new String("white"));
	if(intool == SWIFT_INGMAP) {
	    attrs.put("geomattr", creategeomattr((String)attrs.get("geom")));
	    attrs.put("bggeomattr", creategeomattr((String)attrs.get("bggeom")));
	    attrs.put("bggeomreload", "yes");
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
	double num = val.doubleValue();
	// Uses double and the size so that values past Integer range on either side still print as
	// "B" or "M", e.g. 3.2e9 gives "3B" and -3.2e9 gives "-3B".
	if(Math.abs(num) > 1e9) return("" + ((int)(num / 1e9)) + "B");
	else if(Math.abs(num) > 1000000) return("" + ((int)(num / 1e6)) + "M");
	// Only values within a million either way reach here, and the int cast drops any fraction, so
	// 1234.9 prints "1,234".
	String text = new Integer((int)num).toString();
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
	Hashtable getinfo = new Hashtable();
	// The info file is named after the item's "name" attribute plus ".info.txt", not after the
	// name parameter.
	getinfo.put("name", attrs.get("name") + ".info.txt");
	Hashtable infotab = null;
	if((infotab = this.reader.gettext(getinfo)) == null) {
	    Util.dprint(this, "cannot load info file " + name);
	    return(new GMapV2G(1));
	}
	float cscale = 0f, hscale = 0f;
	// All four entries must parse, or a one-range map is returned; only the scales at keys "1" and
	// "3" feed the ranges below.
	try {
	    float vmin = Float.parseFloat((String)infotab.get("0"));
	    cscale = Float.parseFloat((String)infotab.get("1"));
	    float hmin = Float.parseFloat((String)infotab.get("2"));
	    hscale = Float.parseFloat((String)infotab.get("3"));
	} catch(Exception e) {
	    return(new GMapV2G(1));
	}
	String cspec = (String)attrs.get("cspec");
	String hspec = (String)attrs.get("hspec");
	// Each "|" part of cspec reads "v1 v2 [c1 [c2]]" and of hspec "v1 v2 [h1 [h2]]"; a part with
	// fewer than two space-separated fields throws ArrayIndexOutOfBoundsException.
	String[] css = Util.tokenize(cspec, "|");
	String[] hss = Util.tokenize(hspec, "|");
	GMapV2G v2g = new GMapV2G(css.length + hss.length);
	int index = 0;
	for(int i = 0; i < css.length; i++) {
	    String[] fields = Util.tokenize(css[i], " ");
	    String ns1 = fields[0];
	    String ns2 = fields[1];
	    String ncs1, ncs2;
	    // Three fields use one color for both ends, four give a gradient, and any other count
	    // falls back to white.
	    if(fields.length == 3) ncs1 = ncs2 = fields[2];
	    else if(fields.length == 4) { ncs1 = fields[2]; ncs2 = fields[3]; }
	    else ncs1 = ncs2 = "white";
	    float yn1 = 0f, yn2 = 0f;
	    // unparsable values stay at 0
	    try {
		// A "%" value is a percent of cscale: with cscale 200, "50%" becomes "50 ", and 50*200/100
		// gives 100; Float.parseFloat ignores the trailing space.
		if(ns1.indexOf('%') != -1) {
		    yn1 = Float.parseFloat(ns1.replace('%', ' ')) * cscale / 100f;
		} else
		    yn1 = Float.parseFloat(ns1);
	    } catch(Exception e) {}
	    try {
		if(ns2.indexOf('%') != -1) {
		    yn2 = Float.parseFloat(ns2.replace('%', ' ')) * cscale / 100f;
		} else
		    yn2 = Float.parseFloat(ns2);
	    } catch(Exception e) {}
	    Color color1  = this.colorutil.fromname(ncs1);
	    // An unknown color name shows as white instead of failing.
	    if(color1 == null) color1 = this.colorutil.fromname("white");
	    Color4f locolor = new Color4f(1f * color1.getRed() / 255f, 1f * color1.getGreen() / 255f, 1f * color1.getBlue() / 255f, .8f);
	    Color color2  = this.colorutil.fromname(ncs2);
	    if(color2 == null) color2 = this.colorutil.fromname("white");
	    Color4f hicolor = new Color4f(1f * color2.getRed() / 255f, 1f * color2.getGreen() / 255f, 1f * color2.getBlue() / 255f, .8f);
	    // Color ranges read value column 0 and leave height unset through F_NONE.
	    v2g.vrs[index].vindex = 0;
	    v2g.vrs[index].f1 = GMapV2G.F_VAL; v2g.vrs[index].f2 = GMapV2G.F_VAL;
	    v2g.vrs[index].v1 = yn1; v2g.vrs[index].v2 = yn2;
	    v2g.crs[index].c1 = locolor; v2g.crs[index].c2 = hicolor;
	    v2g.hrs[index].f = GMapV2G.F_NONE;
	    index++;
	}
	for(int i = 0; i < hss.length; i++) {
	    String[] fields = Util.tokenize(hss[i], " ");
	    String ns1 = fields[0];
	    String ns2 = fields[1];
	    String ncs1, ncs2;
	    if(fields.length == 3) ncs1 = ncs2 = fields[2];
	    else if(fields.length == 4) { ncs1 = fields[2]; ncs2 = fields[3]; }
	    else ncs1 = ncs2 = "0";
	    float yn1 = 0f, yn2 = 0f;
	    try {
		if(ns1.indexOf('%') != -1) {
		    // Percentages here scale by hscale instead of cscale.
		    yn1 = Float.parseFloat(ns1.replace('%', ' ')) * hscale / 100f;
		} else
		    yn1 = Float.parseFloat(ns1);
	    } catch(Exception e) {}
	    try {
		if(ns2.indexOf('%') != -1) {
		    yn2 = Float.parseFloat(ns2.replace('%', ' ')) * hscale / 100f;
		} else
		    yn2 = Float.parseFloat(ns2);
	    } catch(Exception e) {}
	    // Unlike the values, heights are not guarded: a non-number height throws
	    // NumberFormatException out of createv2g.
	    float h1 = Float.parseFloat(ncs1);
	    float h2 = Float.parseFloat(ncs2);
	    // Height ranges read value column 1 and leave color unset; hspec "0% 100% 0 1" with hscale
	    // 50 maps values 0 to 50 onto heights 0 to 1.
	    v2g.vrs[index].vindex = 1;
	    v2g.vrs[index].f1 = GMapV2G.F_VAL; v2g.vrs[index].f2 = GMapV2G.F_VAL;
	    v2g.vrs[index].v1 = yn1; v2g.vrs[index].v2 = yn2;
	    v2g.crs[index].f = GMapV2G.F_NONE;
	    v2g.hrs[index].h1 = h1; v2g.hrs[index].h2 = h2;
	    index++;
	}
	return(v2g);
    }
    public String[][] getgraphmenus() {
	// The single row is keyed "ALL" rather than by an id.
	return(new String[][] {
	    { "ALL", "Show Information", "query_info|text" },
	});
    }
}
