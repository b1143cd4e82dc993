/*
 * Extends SwiftConfig to set display attributes for inserted items, label plot axes and build
 * colour maps for graph series. allowinsert reads the item's path parts: it marks averages dashed,
 * colours by series kind through colors and, in the map tool, derives foreground and background
 * geometry paths from geoms and bggeoms by qid. getplotxtics and getplotytic format axis labels
 * over the 288 frames set in the constructor. createv2g uses the same series kind to choose one of
 * three colour maps: a 33-entry topo table built from levels and clrs, a six-entry alarms table
 * from altclrs, or one colour taken from attrs.
 */
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

import javax.vecmath.Color4f;

class MNOCConfig extends SwiftConfig {
  /**
   * Maps a qid to the geometry name that allowinsert puts in place of the last path element for
   * geomattr.
   */
  Hashtable geoms = Util.arraytohash((new String[]{"conn", "conn_polys.single",
                                                   "path", "path_polys.single",
                                                   "port","port_lines.single"
                                                  }));
  /**
   * Same lookup for bggeomattr; all three qids share one background geometry name.
   */
  Hashtable bggeoms = Util.arraytohash((new String[]{"conn", "border_polys.single",
                                                     "path", "border_polys.single",
                                                     "port","border_polys.single"
                                                    }));
  /**
   * Keyed by series kind, the second-to-last dot part of the last path element; a kind not listed
   * gets white in allowinsert.
   */
  Hashtable colors = Util.arraytohash((new String[] {
                                                     "topo", "green",
                                                     "alarms", "yellow",
                                                     "stats", "blue"
                                                    }));

  public MNOCConfig(Applet applet){
    super(applet);
    // With a label every 12 frames, getplotxtics shows 24 labels, 0 to 23.
    numframes = 288;
  }

  /**
   * Requires nparts >= 3, and parts[nparts-1] must hold at least two dot-separated parts, since
   * us[k-2] is read.
   */
  public boolean allowinsert(Hashtable attrs, String name, String qid, String[] parts, int nparts) {
    // Reads three elements from the end, so parts must hold at least three; an avg there draws the
    // item dashed.
    if (parts[nparts-3].equals("avg"))
      attrs.put("style", new String("dashed"));

    int k;
    // For a last element a.alarms.b the tokens give k = 3 and us[1] = alarms, so the colour is
    // yellow.
    String[] us = Util.tokenize(parts[nparts-1], ".");
    k = us.length;

    String clr;
    if ((clr = (String)colors.get(us[k-2])) != null)
      attrs.put("color", clr);
    else
      attrs.put("color", new String("white"));

    // Geometry attributes are set only in the map tool; other modes get just style and colour.
    if (intool == SWIFT_INGMAP) {
      // Work on a clone so the caller's parts keeps its last element. If qid is not a key in geoms
      // or bggeoms, that element becomes null.
      String[] args = (String[])parts.clone();
      args[args.length-1] = (String)geoms.get(qid);
      attrs.put("geomattr", creategeomattr(Util.untokenize(args, "/")));
      // Reuses the same clone, overwriting only the last element, so both paths share every
      // earlier part.
      args[args.length-1] = (String)bggeoms.get(qid);
      attrs.put("bggeomattr", creategeomattr(Util.untokenize(args, "/")));
    }

    // Every item is accepted; this method only adds attributes.
    return true;
  }

  public StrArray getplotxtics(){
    // One label per frame: frames 0, 12 and 24 get 0, 1 and 2, and the rest stay empty, so frame
    // 25 gives an empty string.
    String[] labs = new String[numframes];
    for (int i=0; i<numframes; ++i)
      if (i % 12 == 0) 
        labs[i] = i/12+"";
      else
        labs[i] = "";
    return new StrArray(labs);
  }

  public String getplotytic(Number vl) {
    int v;
    String r = "";
    // Only values strictly above one million are shortened, and integer division drops the
    // remainder: 2500000 gives 2M, while 1000000 itself becomes 1,000,000 below. Negative values
    // never take this branch.
    if ((v=vl.intValue()) > 1000000)
      return v/1000000+"M";
    String str = (new Integer(v)).toString();
    int k = str.length();
    // Walks the digits from the right, prepending each; after every third digit a comma goes in
    // front unless that digit is the first character or the one to its left is a minus sign. 12345
    // gives 12,345 and -123 stays -123.
    for (int i=0; i<k; ++i) {
      r = str.charAt(k-i-1) + r;   
      if (i%3 == 2 && i != k-1 && str.charAt(k-i-2) != '-')
        r = ","+r;
    }
    return r;
  }

  /**
   * Topo levels, paired by index with clrs; entry 0 is the baseline and createv2g loops over the
   * other eight.
   */
  static final int[] levels = {0,1,2,3,11,12,22,23,33};
  static final Color[] clrs = {Color.gray,Color.white,Color.cyan,Color.green,Color.white,Color.white,Color.cyan,Color.cyan,Color.green};
  /**
   * Alarm colours; createv2g maps values 0 to 5 to the first six entries.
   */
  static final Color[] altclrs = {Color.gray,Color.green,Color.blue,Color.yellow,Color.red,Color.pink,Color.orange};

  /**
   * The series kind is the second-to-last dot part of the last "/" element of name. "topo" and
   * "alarms" get fixed colour tables, and anything else uses a single colour from attrs.
   */
  public GMapV2G createv2g(String name, Hashtable attrs){
    boolean t, a;
    Color c;
    GMapV2G m;
    Color4f c1, c2;
    String col;
    float pct = 0.9f;
    String[] ps = Util.tokenize(name, "/");
    String[] us = Util.tokenize(ps[ps.length-1], ".");
    // As in allowinsert, the last element needs at least two dot parts or us[k-2] is out of range.
    int k = us.length;
    t = us[k-2].equals("topo");
    a = us[k-2].equals("alarms");
    if (t) {
      // 33 entries: one baseline plus four for each of the eight levels after the first.
      m = new GMapV2G(33);
      // Value 0 maps to gray at alpha 0.1.
      c2 = c1 = new Color4f(clrs[0].getRed()/255f,clrs[0].getGreen()/255f,clrs[0].getBlue()/255f,0.1f);
      m.vrs[0].vindex = 1;       
      m.vrs[0].f1 = GMapV2G.F_VAL;       
      m.vrs[0].f2 = GMapV2G.F_VAL;       
      m.vrs[0].v1 = 0f;
      m.vrs[0].v2 = 0f;
      m.hrs[0].h1 = 0f;
      m.hrs[0].h2 = 0f;
      m.crs[0].c1 = c1;
      m.crs[0].c2 = c2;
      int n=1;
      // each level gets four entries, at 300, 400, 100 and 0 plus the level
      for (int i=1; i<levels.length;++i) {
        int ln = levels[i];
        c2 = c1 = new Color4f(clrs[i].getRed()/255f,clrs[i].getGreen()/255f,clrs[i].getBlue()/255f,1.0f);
        m.vrs[n].vindex = 1;       
        m.vrs[n].f1 = GMapV2G.F_VAL;       
        m.vrs[n].f2 = GMapV2G.F_VAL;       
        m.vrs[n].v1 = (1+2)*100+ln;
        m.vrs[n].v2 = (1+2)*100+ln;
        m.hrs[n].h1 = 0f;
        m.hrs[n].h2 = 0f;
        m.crs[n].c1 = c1;
        m.crs[n].c2 = c2;
        n += 1;
        c2 = c1 = new Color4f(Color.red.getRed()/255f,Color.red.getGreen()/255f,Color.red.getBlue()/255f,1.0f);
        m.vrs[n].vindex = 1;       
        m.vrs[n].f1 = GMapV2G.F_VAL;       
        m.vrs[n].f2 = GMapV2G.F_VAL;       
        m.vrs[n].v1 = (2+2)*100+ln;
        m.vrs[n].v2 = (2+2)*100+ln;
        m.hrs[n].h1 = 0f;
        m.hrs[n].h2 = 0f;
        m.crs[n].c1 = c1;
        m.crs[n].c2 = c2;
        n += 1;
        // Same colour as the 300 entry but at alpha 0.1.
        c2 = c1 = new Color4f(clrs[i].getRed()/255f,clrs[i].getGreen()/255f,clrs[i].getBlue()/255f,0.1f);
        m.vrs[n].vindex = 1;       
        m.vrs[n].f1 = GMapV2G.F_VAL;       
        m.vrs[n].f2 = GMapV2G.F_VAL;       
        m.vrs[n].v1 = (-1+2)*100+ln;
        m.vrs[n].v2 = (-1+2)*100+ln;
        m.hrs[n].h1 = 0f;
        m.hrs[n].h2 = 0f;
        m.crs[n].c1 = c1;
        m.crs[n].c2 = c2;
        n += 1;
        c2 = c1 = new Color4f(Color.blue.getRed()/255f,Color.blue.getGreen()/255f,Color.blue.getBlue()/255f,1.0f);
        m.vrs[n].vindex = 1;       
        m.vrs[n].f1 = GMapV2G.F_VAL;       
        m.vrs[n].f2 = GMapV2G.F_VAL;       
        m.vrs[n].v1 = (-2+2)*100+ln;
        m.vrs[n].v2 = (-2+2)*100+ln;
        m.hrs[n].h1 = 0f;
        m.hrs[n].h2 = 0f;
        m.crs[n].c1 = c1;
        m.crs[n].c2 = c2;
        n += 1;
      }
      return m;
    } else if (a) {
      // Values 0 through 5 each get one opaque colour: gray, green, blue, yellow, red and pink.
      m = new GMapV2G(6);
      c2 = c1 = new Color4f(altclrs[0].getRed()/255f,altclrs[0].getGreen()/255f,altclrs[0].getBlue()/255f,1.0f);
      m.vrs[0].vindex = 1;       
      m.vrs[0].f1 = GMapV2G.F_VAL;       
      m.vrs[0].f2 = GMapV2G.F_VAL;       
      m.vrs[0].v1 = 0f;
      m.vrs[0].v2 = 0f;
      m.hrs[0].h1 = 0f;
      m.hrs[0].h2 = 0f;
      m.crs[0].c1 = c1;
      m.crs[0].c2 = c2;
      
      c2 = c1 = new Color4f(altclrs[1].getRed()/255f,altclrs[1].getGreen()/255f,altclrs[1].getBlue()/255f,1.0f);
      m.vrs[1].vindex = 1;       
      m.vrs[1].f1 = GMapV2G.F_VAL;       
      m.vrs[1].f2 = GMapV2G.F_VAL;       
      m.vrs[1].v1 = 1f;
      m.vrs[1].v2 = 1f;
      m.hrs[1].h1 = 0f;
      m.hrs[1].h2 = 0f;
      m.crs[1].c1 = c1;
      m.crs[1].c2 = c2;
      
      c2 = c1 = new Color4f(altclrs[2].getRed()/255f,altclrs[2].getGreen()/255f,altclrs[2].getBlue()/255f,1.0f);
      m.vrs[2].vindex = 1;       
      m.vrs[2].f1 = GMapV2G.F_VAL;       
      m.vrs[2].f2 = GMapV2G.F_VAL;       
      m.vrs[2].v1 = 2f;
      m.vrs[2].v2 = 2f;
      m.hrs[2].h1 = 0f;
      m.hrs[2].h2 = 0f;
      m.crs[2].c1 = c1;
      m.crs[2].c2 = c2;
      
      c2 = c1 = new Color4f(altclrs[3].getRed()/255f,altclrs[3].getGreen()/255f,
                            altclrs[3].getBlue()/255f,1.0f);
      m.vrs[3].vindex = 1;       
      m.vrs[3].f1 = GMapV2G.F_VAL;       
      m.vrs[3].f2 = GMapV2G.F_VAL;       
      m.vrs[3].v1 = 3f;
      m.vrs[3].v2 = 3f;
      m.hrs[3].h1 = 0f;
      m.hrs[3].h2 = 0f;
      m.crs[3].c1 = c1;
      m.crs[3].c2 = c2;
      
      c2 = c1 = new Color4f(altclrs[4].getRed()/255f,
                            altclrs[4].getGreen()/255f,
                            altclrs[4].getBlue()/255f,1.0f);
      m.vrs[4].vindex = 1;       
      m.vrs[4].f1 = GMapV2G.F_VAL;       
      m.vrs[4].f2 = GMapV2G.F_VAL;       
      m.vrs[4].v1 = 4f;
      m.vrs[4].v2 = 4f;
      m.hrs[4].h1 = 0f;
      m.hrs[4].h2 = 0f;
      m.crs[4].c1 = c1;
      m.crs[4].c2 = c2;

      c2 = c1 = new Color4f(altclrs[5].getRed()/255f,
                            altclrs[5].getGreen()/255f,
                            altclrs[5].getBlue()/255f,1.0f);
      m.vrs[5].vindex = 1;       
      m.vrs[5].f1 = GMapV2G.F_VAL;       
      m.vrs[5].f2 = GMapV2G.F_VAL;       
      m.vrs[5].v1 = 5f;
      m.vrs[5].v2 = 5f;
      m.hrs[5].h1 = 0f;
      m.hrs[5].h2 = 0f;
      m.crs[5].c1 = c1;
      m.crs[5].c2 = c2;
                            
      return m;
    }
    // The default colour is the attrs "color" name, or white when it is absent, at 0.9 alpha.
    if ((col = (String)attrs.get("color")) != null)
      c = colorutil.fromname(col);
    else
      c = Color.white;
    float b = 0.0f;
    float s = 1.0f;
    // Both ends use the same colour and alpha, built as two separate objects.
    c1 = new Color4f(c.getRed()/255f,c.getGreen()/255f,c.getBlue()/255f,pct);
    c2 = new Color4f(c.getRed()/255f,c.getGreen()/255f,c.getBlue()/255f,pct);
    return new GMapV2G(s, GMapV2G.F_MIN, s, GMapV2G.F_MAX, b, b, c1, c2);
  }

  public String[][] getgraphmenus() {
    // A single menu row of three strings, rebuilt on every call.
    String[][] menus = {
      {"ALL","Item Information","info"}
    };
    return menus; 
  }

  
}
