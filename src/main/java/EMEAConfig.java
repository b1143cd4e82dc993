/*
 * Runtime settings for a 288-frame dataset of location, switch and port nodes and edges.
 * allowinsert gives each graph its style and color and, in the map tool, a geometry path plus a
 * world background path. getplotxtics and getplotytic label the plot axes, and createv2g builds a
 * color mapping with constant 0.9 alpha. getgraphmenus lists, for each object type, the queries
 * offered from its popup menu.
 */
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

import javax.vecmath.Color4f;

/** common runtime parameters and routines */
class EMEAConfig extends SwiftConfig {
  /**
   * All node types share the line geometry and all edge types the polygon geometry.
   */
  Hashtable geoms = Util.arraytohash(new String[]{
    "lnode","lnode_lines.single",
    "ledge","ledge_polys.single",
    "snode","lnode_lines.single",
    "sedge","ledge_polys.single",
    "pnode","lnode_lines.single",
    "pedge","ledge_polys.single"
  });
  Hashtable bggeoms = Util.arraytohash(new String[]{
    "lnode","world_polys.single",
    "ledge","world_polys.single",
    "snode","world_polys.single",
    "sedge","world_polys.single",
    "pnode","world_polys.single",
    "pedge","world_polys.single"
  });
  Hashtable colors = Util.arraytohash(new String[]{
    "topo","green",
    "alarm","yellow",
    "stats","blue"
  });

  /**
   * With a tic every twelve frames, 288 frames give labels 0 to 23.
   */
  public EMEAConfig(Applet a) { super(a); numframes = 288; }

  /*
   * set graph attributes
   */
  public boolean
  allowinsert(Hashtable attrs,String netname,String netgname,String[] netelems,int eln) {
    if(netelems[eln-3].equals("avg"))
      attrs.put("style",new String("dashed"));

    // The token just before the last picks the color from colors; unmatched tokens give white.
    String[] s = Util.tokenize(netelems[eln-1],".");
    String str;
    if((str = (String) colors.get(s[s.length - 2])) != null)
      attrs.put("color",str);
    else
      attrs.put("color",new String("white"));

    // Only the last path element of the copy is replaced, once with the foreground file and once
    // with the background file.
    if(intool == SWIFT_INGMAP) {
      String[] toponetelems;
      toponetelems = (String[]) netelems.clone();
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
      // Only every twelfth frame gets a label, i / 12; the rest are blank.
      if(i % 12 == 0)
	s[i] = new Integer(i / 12).toString();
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
    // Same formatting as the axis labels elsewhere, e.g. 123456 gives "123,456" and 3000000 gives
    // "3M".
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

    if((s = (String) attrs.get("color")) != null)
      c = colorutil.fromname(s);
    else
      c = Color.white;

    // Both ends of the range use the same color at alpha 0.9, so there is no fade across the
    // range.
    Color4f c4f0 = new Color4f(c.getRed() / 255.0f,c.getGreen() / 255.0f,c.getBlue() / 255.0f,0.9f);
    Color4f c4f1 = new Color4f(c.getRed() / 255.0f,c.getGreen() / 255.0f,c.getBlue() / 255.0f,0.9f);

    return new GMapV2G(1.0f,GMapV2G.F_MIN,1.0f,GMapV2G.F_MAX,0.0f,0.0f,c4f0,c4f1);
  }

  /*
   * popup menus: per object type, the type name followed by label/query pairs
   *
   * @param	none
   * @return	popup menu
   */
  public String[][]
  getgraphmenus() {
    // Each row starts with an object type name, followed by label and query pairs; all six types
    // offer the same six queries.
    return new String[][]{
{"lnode","show Ports","query_pnodes","show Port Connections","query_pedges","show Switches","query_snodes","show Switch Connections","query_sedges","show Locations","query_lnodes","show Location Connections","query_ledges"},
{"ledge","show Ports","query_pnodes","show Port Connections","query_pedges","show Switches","query_snodes","show Switch Connections","query_sedges","show Locations","query_lnodes","show Location Connections","query_ledges"},
{"snode","show Ports","query_pnodes","show Port Connections","query_pedges","show Switches","query_snodes","show Switch Connections","query_sedges","show Locations","query_lnodes","show Location Connections","query_ledges"},
{"sedge","show Ports","query_pnodes","show Port Connections","query_pedges","show Switches","query_snodes","show Switch Connections","query_sedges","show Locations","query_lnodes","show Location Connections","query_ledges"},
{"pnode","show Ports","query_pnodes","show Port Connections","query_pedges","show Switches","query_snodes","show Switch Connections","query_sedges","show Locations","query_lnodes","show Location Connections","query_ledges"},
{"pedge","show Ports","query_pnodes","show Port Connections","query_pedges","show Switches","query_snodes","show Switch Connections","query_sedges","show Locations","query_lnodes","show Location Connections","query_ledges"}
    };
  }
}
