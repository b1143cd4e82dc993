/*
 * Runtime settings for a 144-frame dataset. allowinsert gives each graph its style, its color and,
 * in the map tool, its geometry paths, derived from the graph's path elements. getplotxtics and
 * getplotytic label the plot axes, and createv2g turns the chosen color into a value-to-graphics
 * mapping.
 */
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

import javax.vecmath.Color4f;

/** common runtime parameters and routines */
class CDDConfig extends SwiftConfig {
  /**
   * geoms gives the foreground geometry file for a graph name; bggeoms gives the background one.
   */
  Hashtable geoms = Util.arraytohash(new String[]{
    "npanxxloc", "npanxxloc_lines.single"
  });
  Hashtable bggeoms = Util.arraytohash(new String[]{
    "npanxxloc", "border_polys.single"
  });
  /**
   * Keys are matched against dot-separated tokens of the last path element.
   */
  Hashtable colors = Util.arraytohash(new String[]{
    "s0", "blue",
    "s1", "cyan",
    "s2", "green",
    "sall", "white",
    "fhc","red"
  });

  /**
   * With a tic every six frames, 144 frames give labels 0 to 23.
   */
  public CDDConfig(Applet a) { super(a); numframes = 144; }

  /*
   * set graph attributes
   */
  public boolean
  allowinsert(Hashtable attrs,String netname,String netgname,String[] netelems,int eln) {
    if(netelems[eln-3].equals("avg"))
      attrs.put("style",new String("dashed"));

    // Token 1 picks the series kind: "ncall" and "min" take their color from token 3, "fhc" from
    // token 1, and anything unmatched gets white.
    String[] s = Util.tokenize(netelems[eln-1],".");
    String str = null;
    if(s[1].equals("ncall"))
      str = (String) colors.get(s[3]);
    else if(s[1].equals("min"))
      str = (String) colors.get(s[3]);
    else if(s[1].equals("fhc"))
      str = (String) colors.get(s[1]);

    if(str != null)
      attrs.put("color",str);
    else
      attrs.put("color",new String("white"));

    // In the map tool, a copy of the path has its last two elements replaced by "lerg" and the
    // geometry file name, leaving netelems itself untouched.
    if(intool == SWIFT_INGMAP) {
      String[] toponetelems;
      toponetelems = (String[]) netelems.clone();
      toponetelems[toponetelems.length-2] = "lerg";
      toponetelems[toponetelems.length-1] = (String) geoms.get(netgname);
      attrs.put("geomattr",creategeomattr(Util.untokenize(toponetelems,"/")));
      toponetelems[toponetelems.length-1] = (String) bggeoms.get(netgname);
      attrs.put("bggeomattr",creategeomattr(Util.untokenize(toponetelems,"/")));
    }

    return true;
  }

  /*
   * get strarray of X tics for plot window
   * @param	none
   * @return	strarray
   */
  public StrArray
  getplotxtics() {
    String[] s = new String[numframes];

    for(int i = 0; i < numframes; i++) {
      // Only every sixth frame gets a label, i / 6; the rest are blank.
      if(i % 6 == 0)
	s[i] = new Integer(i / 6).toString();
      else
	s[i] = "";
    }
    return new StrArray(s);
  }

  /*
   * format a Y tic label for plot window
   * @param	n	tic value
   * @return	label
   */
  public String
  getplotytic(Number n) {
    int i = n.intValue();
    // Values above one million become whole millions, e.g. 2500000 gives "2M"; smaller ones get
    // commas every three digits, and the minus check keeps -123456 as "-123,456" without a comma
    // after the sign.
    if(i > 1000000)
      return new String((i / 1000000) + "M");
    String s = new Integer(i).toString();
    String np = "";
    int sl = s.length();
    for(int j = 0; j < sl; j++) {
      np = s.charAt(sl - j - 1) + np;
      if(j % 3 == 2 && j != sl - 1 && s.charAt(sl - j - 2) != '-')
        np = "," + np;
    }
    return np;
  }

  /*
   * create a GMapV2G that describes characteristic values
   * @param attrs		attribute list from graph object
   * @return		the new GMapV2G
   */
  public GMapV2G
  createv2g(String netgname,Hashtable attrs) {
    Color c;
    String s;

    GMapV2G v2g = new GMapV2G(2);

    if((s = (String) attrs.get("color")) != null)
      c = colorutil.fromname(s);
    else
      c = Color.white;

    // Both colors share the RGB values; alpha is 0 for the first and 1 for the second.
    Color4f c4f0 = new Color4f(c.getRed() / 255.0f,c.getGreen() / 255.0f,c.getBlue() / 255.0f,0);
    Color4f c4f1 = new Color4f(c.getRed() / 255.0f,c.getGreen() / 255.0f,c.getBlue() / 255.0f,1.0f);

    // Range 0 uses F_VAL with values 0 to 0, height 0 and the transparent color; range 1 spans
    // F_MIN to F_MAX with height 0 to 1 and the opaque color.
    v2g.vrs[0].f1 = GMapV2G.F_VAL;
    v2g.vrs[0].f2 = GMapV2G.F_VAL;
    v2g.vrs[0].v1 = 0.0f;
    v2g.vrs[0].v2 = 0.0f;
    v2g.hrs[0].h1 = 0.0f;
    v2g.hrs[0].h2 = 0.0f;
    v2g.crs[0].c1 = c4f0;
    v2g.crs[0].c2 = c4f0;

    v2g.vrs[1].f1 = GMapV2G.F_MIN;
    v2g.vrs[1].f2 = GMapV2G.F_MAX;
    v2g.vrs[1].v1 = 1.0f;
    v2g.vrs[1].v2 = 1.0f;
    v2g.hrs[1].h1 = 0.0f;
    v2g.hrs[1].h2 = 1.0f;
    v2g.crs[1].c1 = c4f1;
    v2g.crs[1].c2 = c4f1;

    return v2g;
  }
}
