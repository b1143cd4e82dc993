/*
 * Supplies per-class settings to the SwiftConfig base for an applet program. It fixes seven
 * frames, and for each inserted item it picks a color, a line style and two geometry paths. It
 * also formats plot tick labels, builds banded value-to-color maps and returns graph menu tables.
 * Three lookup tables keyed by class name feed allowinsert, while createv2g reads the "class"
 * property instead. So a class needs entries in both places to get geometry and a color map.
 * Besides these tables, the methods use only inherited fields such as numframes and intool.
 */
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

import javax.vecmath.Color4f;

class XRAYConfig extends SwiftConfig{
    /**
     * Read as alternating key and value. It maps a class name, or a class name plus a dot and the
     * second part of the item's last name token (as in otlmsp.ds3), to the file name that replaces
     * the last path token in allowinsert.
     */
    Hashtable geoms = Util.arraytohash(new String[] {
                   "olnstg","olnstg_polys.single",
                   "ocoretg","ocoretg_polys.single",
                   "oipuplink","oipuplink_polys.single",
                   "otlmsp.ds3","otlmsp_ds3_lines.single",
                   "otlmsp.oc3","otlmsp_oc3_lines.single",
                   "otlmsp.oc12","otlmsp_oc12_lines.single",
                   "olnslf","olnslf_polys.single",
                   "oadwac","oadwac_lines.single",
                   "ocnadwac","ocnadwac_lines.single",
                   "ocncveac","ocncveac_lines.single"
                                   });
    /**
     * Same role for the background geometry, but otlmsp is a single key here. So its background
     * lookup succeeds without the name suffix, and every entry names the same border file.
     */
    Hashtable bggeoms = Util.arraytohash(new String[] {
                   "olnstg","border_polys.single",
                   "ocoretg","border_polys.single",
                   "oipuplink","border_polys.single",
                   "otlmsp","border_polys.single",
                   "olnslf","border_polys.single",
                   "oadwac","border_polys.single",
                   "ocnadwac","border_polys.single",
                   "ocncveac","border_polys.single"
                                   });
    /**
     * Every entry is white, and so is the fallback in allowinsert, so the color property is white
     * for any class.
     */
    Hashtable colors = Util.arraytohash(new String[] {
                   "olnstg","white",
                   "ocoretg","white",
                   "oipuplink","white",
                   "otlmsp","white",
                   "olnslf","white",
                   "oadwac","white",
                   "ocnadwac","white",
                   "ocncveac","white"
                                   });

    /**
     * numframes is set after super(x) returns, so the base constructor still sees the inherited
     * value, while later calls such as getplotxtics see 7.
     */
    public XRAYConfig(Applet x){
        super(x);
        numframes = 7;
    }
    /**
     * Fills props for one item and always returns true, so no item is rejected. tokens are path
     * parts: the third-from-last decides the dashed style, and the last, split on dots, gives the
     * suffix the table fallbacks use.
     */
    public boolean allowinsert(Hashtable props,String title,String simplename,String [] tokens,int ntokens){
        // ntokens is used as an offset into tokens. It must be at least 3 and no more than
        // tokens.length, or either lookup throws.
        if(tokens[ntokens-3].equals("avg")) props.put("style",new String("dashed"));
        // fullname[1] is read only when a table has no entry for simplename alone. In that case
        // the last token must contain a dot, or the index throws.
        String [] fullname = Util.tokenize(tokens[ntokens-1],".");
        int curlen = fullname.length;
        String color = null;
        if((color = (String)(colors.get(simplename)))!=null) props.put("color",color); 
        else   props.put("color",new String("white"));
        // Geometry attributes are set only in the map tool.
        if(intool==SWIFT_INGMAP){
           // swap the last path element for the class's geometry file
           String[] customtn = (String [])tokens.clone();
           // The clone leaves tokens unchanged; the same copy is reused for the background path,
           // with its last slot overwritten a second time.
           String geom = null;
           // Exact class keys win; otherwise the suffix is used. Example: class otlmsp with last
           // token "link.oc12" gives key "otlmsp.oc12" and file otlmsp_oc12_lines.single.
           if((geom = (String)(geoms.get(simplename)))!=null) customtn[customtn.length-1] = geom;
           else customtn[customtn.length-1] = (String)(geoms.get(simplename+"."+fullname[1]));
           // The slash-joined path is passed to the inherited creategeomattr, and its result, not
           // the path, is stored.
           props.put("geomattr",creategeomattr(Util.untokenize(customtn,"/")));
           String bggeom = null;
           if((bggeom = (String)(bggeoms.get(simplename)))!=null) customtn[customtn.length-1] = bggeom;
           else customtn[customtn.length-1] = (String)(bggeoms.get(simplename+"."+fullname[1]));
           // Same path as above, now ending in the border file.
           props.put("bggeomattr",creategeomattr(Util.untokenize(customtn,"/")));
        }
        return true;
    }
    /**
     * Gives one label per frame, each being the frame index as text, so with numframes 7 the
     * labels are "0" through "6".
     */
    public StrArray getplotxtics(){
           String[] retval = new String[numframes];
           for(int i=0;i<numframes;i++) {
              if((i%1) == 0) retval[i] = (i/1)+"";
              else retval[i] ="";
           }
           return new StrArray(retval);
    }
    /**
     * Values beyond a million in size become whole millions or billions with a suffix. Others are
     * truncated toward zero and comma grouped, so 1234.9 prints "1,234" and -0.5 prints "0".
     */
    public String getplotytic(Number y){
       double d = y.doubleValue();
       // Large values of either sign are cut to whole units with no rounding: 2,700,000,000 gives
       // "2B" and 1,999,999 gives "1M". The test is strictly greater, so exactly 1000000 falls
       // through and prints "1,000,000".
       if(Math.abs(d) > 1000000000) return ((int)(d/1000000000))+"B";
       if(Math.abs(d) > 1000000) return ((int)(d/1000000))+"M";
       // insert thousands separators
       String s = (new Integer((int)d)).toString();
       String s1 = "";
       int len = s.length();
       // Prepending each character rebuilds the string from right to left, which lets the loop
       // count digits from the units end.
       for(int i=0;i<len;i++){
         s1 = s.charAt(len-i-1)+s1;
         // Walks the digits from the right and puts a comma before every third one unless it is
         // the leftmost digit or the minus sign, so 1234567 becomes "1,234,567", 999 stays "999"
         // and -123 stays "-123".
         if(i%3 == 2 && i!= len-1 && s.charAt(len-i-2) != '-') s1 = ","+s1;
       }
       return s1;
    }
    /**
     * Returns the band map for the class in the "class" property, or null for any class not named
     * below; props must hold "class", or the equals call throws NullPointerException. Each branch
     * turns named colors into 0–1 floats with their own alpha. It then sets each band's value
     * bounds and hrs values, and gives c1 and c2 the same color, so every band is one flat color.
     */
    public GMapV2G createv2g(String title,Hashtable props){
       String simplename = (String)(props.get("class"));
       GMapV2G gmap = null;
       // Builds a three-band value-to-color map for utilisation-style classes. The bands meet at
       // 60 and 100, and the third band's f2 of F_MAX with v2 of 1.0 matches the open-ended last band
       // in the other branches.
       if(simplename.equals("olnstg") || simplename.equals("ocoretg")) {
          // Band 0 spans 0 to 60 with blue at alpha 0.7, band 1 spans 60 to 100 with green at 0.5,
          // and band 2 runs from 100 with opaque yellow. All hrs values stay 0.
          gmap = new GMapV2G(3);
          Color co = colorutil.fromname("blue");
          // The 1.0f factor forces float division: a channel of 255 gives 1.0f*255/255 = 1.0, and
          // 128 gives about 0.502. Integer division would give only 0 or 1.
          Color4f c1 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,0.7f);
          co = colorutil.fromname("green");
          Color4f c2 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,0.5f);
          co = colorutil.fromname("yellow");
          Color4f c3 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
          gmap.vrs[0].f1 = GMapV2G.F_VAL;
          gmap.vrs[0].f2 = GMapV2G.F_VAL;
          gmap.vrs[0].v1 = 0.0f;
          gmap.vrs[0].v2 = 60.0f;
          gmap.hrs[0].h1 = 0.0f;
          gmap.hrs[0].h2 = 0.0f;
          gmap.crs[0].c1 = c1;
          gmap.crs[0].c2 = c1;
          gmap.vrs[1].f1 = GMapV2G.F_VAL;
          gmap.vrs[1].f2 = GMapV2G.F_VAL;
          gmap.vrs[1].v1 = 60.0f;
          gmap.vrs[1].v2 = 100.0f;
          gmap.hrs[1].h1 = 0.0f;
          gmap.hrs[1].h2 = 0.0f;
          gmap.crs[1].c1 = c2;
          gmap.crs[1].c2 = c2;
          gmap.vrs[2].f1 = GMapV2G.F_VAL;
          gmap.vrs[2].f2 = GMapV2G.F_MAX;
          gmap.vrs[2].v1 = 100.0f;
          gmap.vrs[2].v2 = 1.0f;
          gmap.hrs[2].h1 = 0.0f;
          gmap.hrs[2].h2 = 0.0f;
          gmap.crs[2].c1 = c3;
          gmap.crs[2].c2 = c3;
       }
       else if(simplename.equals("oipuplink")) { 
          // Same layout as the branch above, but with bounds 5 and 47.5 and opaque blue in the
          // first band.
          gmap = new GMapV2G(3);
          Color co = colorutil.fromname("blue");
          Color4f c1 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
          co = colorutil.fromname("green");
          Color4f c2 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,0.5f);
          co = colorutil.fromname("yellow");
          Color4f c3 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
          gmap.vrs[0].f1 = GMapV2G.F_VAL;
          gmap.vrs[0].f2 = GMapV2G.F_VAL;
          gmap.vrs[0].v1 = 0.0f;
          gmap.vrs[0].v2 = 5.0f;
          gmap.hrs[0].h1 = 0.0f;
          gmap.hrs[0].h2 = 0.0f;
          gmap.crs[0].c1 = c1;
          gmap.crs[0].c2 = c1;
          gmap.vrs[1].f1 = GMapV2G.F_VAL;
          gmap.vrs[1].f2 = GMapV2G.F_VAL;
          gmap.vrs[1].v1 = 5.0f;
          gmap.vrs[1].v2 = 47.5f;
          gmap.hrs[1].h1 = 0.0f;
          gmap.hrs[1].h2 = 0.0f;
          gmap.crs[1].c1 = c2;
          gmap.crs[1].c2 = c2;
          gmap.vrs[2].f1 = GMapV2G.F_VAL;
          gmap.vrs[2].f2 = GMapV2G.F_MAX;
          gmap.vrs[2].v1 = 47.5f;
          gmap.vrs[2].v2 = 1.0f;
          gmap.hrs[2].h1 = 0.0f;
          gmap.hrs[2].h2 = 0.0f;
          gmap.crs[2].c1 = c3;
          gmap.crs[2].c2 = c3;
       }
       else if(simplename.equals("otlmsp")) { 
          // Five bands keyed on vindex 1 go from red at 0.25 to blue at 1.0, the reverse of the
          // other classes. Band 4 switches to vindex 0 and sets a height range with a color f of F_NONE
          // instead of fixed colors.
          gmap = new GMapV2G(5);
          Color co = colorutil.fromname("blue");
          Color4f c1 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
          co = colorutil.fromname("green");
          Color4f c2 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
          co = colorutil.fromname("yellow");
          Color4f c3 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
          co = colorutil.fromname("red");
          Color4f c4 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
          // Bands 0 to 3 read vindex 1 and set hrs f to F_NONE, so unlike the other branches they
          // give no h1 or h2. The colors move band by band from red through yellow and green to
          // blue.
          gmap.vrs[0].vindex = 1;
          gmap.vrs[0].f1 = GMapV2G.F_MIN;
          gmap.vrs[0].f2 = GMapV2G.F_VAL;
          gmap.vrs[0].v1 = 1.0f;
          gmap.vrs[0].v2 = 0.25f;
          gmap.hrs[0].f =  GMapV2G.F_NONE;
          gmap.crs[0].c1 = c4;
          gmap.crs[0].c2 = c4;

          gmap.vrs[1].vindex = 1;
          gmap.vrs[1].f1 = GMapV2G.F_VAL;
          gmap.vrs[1].f2 = GMapV2G.F_VAL;
          gmap.vrs[1].v1 = 0.25f;
          gmap.vrs[1].v2 = 0.5f;
          gmap.hrs[1].f =  GMapV2G.F_NONE;
          gmap.crs[1].c1 = c3;
          gmap.crs[1].c2 = c3;
          gmap.vrs[2].vindex = 1;
          gmap.vrs[2].f1 = GMapV2G.F_VAL;
          gmap.vrs[2].f2 = GMapV2G.F_VAL;
          gmap.vrs[2].v1 = 0.5f;
          gmap.vrs[2].v2 = 0.75f;
          gmap.hrs[2].f =  GMapV2G.F_NONE;
          gmap.crs[2].c1 = c2;
          gmap.crs[2].c2 = c2;
          gmap.vrs[3].vindex = 1;
          gmap.vrs[3].f1 = GMapV2G.F_VAL;
          gmap.vrs[3].f2 = GMapV2G.F_MAX;
          gmap.vrs[3].v1 = 0.75f;
          gmap.vrs[3].v2 = 1.0f;
          gmap.hrs[3].f =  GMapV2G.F_NONE;
          gmap.crs[3].c1 = c1;
          gmap.crs[3].c2 = c1;
          // The last band reads vindex 0 from F_MIN to F_MAX, with hrs running 0 to 5 and crs f
          // set to F_NONE instead of fixed colors.
          gmap.vrs[4].vindex= 0;
          gmap.vrs[4].f1 = GMapV2G.F_MIN;
          gmap.vrs[4].f2 = GMapV2G.F_MAX;
          gmap.vrs[4].v1 = 1.0f;
          gmap.vrs[4].v2 = 1.0f;
          gmap.hrs[4].h1 = 0.0f;
          gmap.hrs[4].h2 = 5.0f;
          gmap.crs[4].f =  GMapV2G.F_NONE;
       }
       else if(simplename.equals("olnslf")) { 
          // Alphas rise from 0.2 to 0.7 to 1.0 across the three bands, so the lowest band is the
          // most transparent.
          gmap = new GMapV2G(3);
          Color co = colorutil.fromname("blue");
          Color4f c1 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,0.2f);
          co = colorutil.fromname("green");
          Color4f c2 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,0.7f);
          co = colorutil.fromname("yellow");
          Color4f c3 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
    
          // These bands start at 0.1 and 0.6 with f values of F_MAX, unlike the absolute bands above,
          // and their heights all stay 0.
          gmap.vrs[0].f1 = GMapV2G.F_VAL;
          gmap.vrs[0].f2 = GMapV2G.F_MAX;
          gmap.vrs[0].v1 = 0.0f;
          gmap.vrs[0].v2 = 0.1f;
          gmap.hrs[0].h1 = 0.0f;
          gmap.hrs[0].h2 = 0.0f;
          gmap.crs[0].c1 = c1;
          gmap.crs[0].c2 = c1;
          gmap.vrs[1].f1 = GMapV2G.F_MAX;
          gmap.vrs[1].f2 = GMapV2G.F_MAX;
          gmap.vrs[1].v1 = 0.1f;
          gmap.vrs[1].v2 = 0.6f;
          gmap.hrs[1].h1 = 0.0f;
          gmap.hrs[1].h2 = 0.0f;
          gmap.crs[1].c1 = c2;
          gmap.crs[1].c2 = c2;
          gmap.vrs[2].f1 = GMapV2G.F_MAX;
          gmap.vrs[2].f2 = GMapV2G.F_MAX;
          gmap.vrs[2].v1 = 0.6f;
          gmap.vrs[2].v2 = 1.0f;
          gmap.hrs[2].h1 = 0.0f;
          gmap.hrs[2].h2 = 0.0f;
          gmap.crs[2].c1 = c3;
          gmap.crs[2].c2 = c3;
       }
       else if(simplename.equals("oadwac") || simplename.equals("ocnadwac") || simplename.equals("ocncveac")) {
          // Same value bounds as the previous branch. Here the hrs values climb from band to band,
          // 0 to 0.5, 0.5 to 3 and 3 to 5, each starting where the last ended; alphas are 0.8, 0.9
          // and 1.0.
          gmap = new GMapV2G(3);
          Color co = colorutil.fromname("blue");
          Color4f c1 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,0.8f);
          co = colorutil.fromname("green");
          Color4f c2 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,0.9f);
          co = colorutil.fromname("yellow");
          Color4f c3 = new Color4f(1.0f*co.getRed()/255,1.0f*co.getGreen()/255,
                                   1.0f*co.getBlue()/255,1.0f);
    
          gmap.vrs[0].f1 = GMapV2G.F_VAL;
          gmap.vrs[0].f2 = GMapV2G.F_MAX;
          gmap.vrs[0].v1 = 0.0f;
          gmap.vrs[0].v2 = 0.1f;
          gmap.hrs[0].h1 = 0.0f;
          gmap.hrs[0].h2 = 0.5f;
          gmap.crs[0].c1 = c1;
          gmap.crs[0].c2 = c1;
          gmap.vrs[1].f1 = GMapV2G.F_MAX;
          gmap.vrs[1].f2 = GMapV2G.F_MAX;
          gmap.vrs[1].v1 = 0.1f;
          gmap.vrs[1].v2 = 0.6f;
          gmap.hrs[1].h1 = 0.5f;
          gmap.hrs[1].h2 = 3.0f;
          gmap.crs[1].c1 = c2;
          gmap.crs[1].c2 = c2;
          gmap.vrs[2].f1 = GMapV2G.F_MAX;
          gmap.vrs[2].f2 = GMapV2G.F_MAX;
          gmap.vrs[2].v1 = 0.6f;
          gmap.vrs[2].v2 = 1.0f;
          gmap.hrs[2].h1 = 3.0f;
          gmap.hrs[2].h2 = 5.0f;
          gmap.crs[2].c1 = c3;
          gmap.crs[2].c2 = c3;
       }
       else return null;
       return gmap;
    }
    /**
     * Each row starts with a class name, ALL in the first row, followed by alternating label and
     * action strings. Each action has a suffix after '|' that is text or graph. The four node rows
     * repeat the ALL items and add one router-info item.
     */
    public String [][] getgraphmenus(){
         return new String [][] {
          new String [] {
               "ALL","Show Information","query_info|text","Show Details","query_details|graph"
          },
          new String [] {
               "iponode","Show Information","query_info|text","Show Details","query_details|graph",
               "Show Router Info","query_iprouterinfo|text"
          },
          new String [] {
               "iptnode","Show Information","query_info|text","Show Details","query_details|graph",
               "Show Router Info","query_iprouterinfo|text"
          },
          new String [] {
               "iplnode","Show Information","query_info|text","Show Details","query_details|graph",
               "Show Router Info","query_iprouterinfo|text"
          },
          new String [] {
               "ipmnode","Show Information","query_info|text","Show Details","query_details|graph",
               "Show Router Info","query_iprouterinfo|text"
          }
    };
  }
}
