/*
 * Hands out colours from a name-keyed table, counting for each how many grabs are outstanding so
 * grab spreads requests over the least used and release returns them. Among equally used colours
 * the lower pick order wins, and entries at NOPICK rank last. fromname and toname map between
 * table names or hex strings and Color values.
 */
package att.jiffy.tool;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Class ColorUtil keeps a table of named colors and hands them out,
 * least used first and then by picking order.
 */
public class ColorUtil {
  public static final int NOPICK = 1000000;

  class ColorField {
    Color color; int usage; int order;
    ColorField(Color color, int order) { this.color = color; usage = 0; this.order = order;}
  }

  private Hashtable colors = new Hashtable();
  /**
   * Static, so shared by every ColorUtil; it holds the highest usage any entry reached through
   * grab and never decreases, even on release.
   */
  static int maxusage=0;

  public ColorUtil() {
    //                    name           color                order picking
    colors.put("yellow", new ColorField(Color.yellow, 1));
    colors.put("green", new ColorField(Color.green, 2));
    colors.put("blue", new ColorField(Color.blue, 3));
    colors.put("cyan", new ColorField(Color.cyan, 4));
    colors.put("red", new ColorField(Color.red, 5));
    colors.put("pastelblue", new ColorField(new Color(Integer.parseInt("9999ff", 16)), 6));
    colors.put("coral", new ColorField(new Color(Integer.parseInt("ff6666", 16)), 7));
    colors.put("white", new ColorField(Color.white, 1));
    colors.put("purple", new ColorField(new Color(Integer.parseInt("b364b3", 16)), 8));
    colors.put("orange", new ColorField(Color.orange, 9));

    colors.put("black", new ColorField(Color.black, NOPICK));
    colors.put("pink", new ColorField(Color.pink, NOPICK));
    colors.put("magenta", new ColorField(Color.magenta, NOPICK));
    colors.put("gray50", new ColorField(new Color(128, 128, 128), NOPICK));
  }

  public void insert(String name, Color color, int order) {
    colors.put(name, new ColorField(color, order));
  }

  public void remove(String name) { colors.remove(name); }

  public boolean change(String name, Color color, int order) {
    ColorField cf;
    if((cf = (ColorField)colors.get(name)) == null) return false;
    if(color != null) cf.color = color;
    // A null color or an order of -1 leaves the current value unchanged; an unknown name returns
    // false.
    if(order != -1) cf.order = order;
    return true;
  }

  public Color fromname(String name) {
    ColorField cf;
    if((cf = (ColorField)colors.get(name)) != null) return cf.color;
    if(name.startsWith("#")) name = name.substring(1);
    // Unknown names are read as hex RGB after one leading '#' is dropped; more than six characters
    // or non-hex text give null, and short strings fill from the blue end, so "abc" gives red 0,
    // green 0x0a and blue 0xbc.
    if(name.length() > 6) return null;
    try { return new Color(Integer.parseInt(name.toLowerCase(), 16)); }
    catch(Exception ex) { return null; }
  }

  public String toname(Color color) {
    String name;
    for(Enumeration e=colors.keys();e.hasMoreElements();) {
      name = (String)e.nextElement();
      if(((ColorField)colors.get(name)).color.equals(color)) return name;
    }
    String s = "#";
    // Components are written without fixed width, so (1, 160, 255) becomes "#1a0ff".
    s += Integer.toHexString(color.getRed());
    s += Integer.toHexString(color.getGreen());
    s += Integer.toHexString(color.getBlue());
    return s;
  }

  public String tohsb(Color color) {
    float f[] = new float [3];
    Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), f);
    return ""+f[0]+","+f[1]+","+f[2];
  }

  public Color grab(String name) {
    ColorField cf;
    if(name == null) return grab();
    // A named colour is given only when it exists and is not in use; otherwise the choice falls to
    // grab().
    if(((cf = (ColorField)colors.get(name)) == null) || (cf.usage != 0))
      return grab();
    cf.usage++;
    if(maxusage < cf.usage) maxusage = cf.usage;
    return cf.color;
  }

  public Color grab() {
    // Starting above maxusage lets the first entry always be accepted; the result has the lowest
    // usage, then the lowest order, with ties kept in enumeration order, so at start yellow or
    // white comes first and green follows once both are taken.
    int minusage = maxusage+1, minorder = NOPICK-1;
    ColorField cf, mincf = null;
    String name;
    for(Enumeration e=colors.keys();e.hasMoreElements();) {
      name = (String)e.nextElement();
      cf = (ColorField)colors.get(name);
      if(cf.usage < minusage) {
        minusage = cf.usage;
        minorder = cf.order;
        mincf = cf;
      }
      else if((cf.usage == minusage) && (cf.order < minorder)) {
        minorder = cf.order;
        mincf = cf;
      }
    }
    mincf.usage++;
    if(maxusage < mincf.usage) maxusage = mincf.usage;
    return mincf.color;
  }

  public void release(Color c) {
    String name; ColorField cf;
    for(Enumeration e=colors.keys();e.hasMoreElements();) {
      name = (String)e.nextElement();
      cf = (ColorField)colors.get(name);
      if(cf.color.equals(c)) {
        // Only the first matching entry is decremented, never below 0, and maxusage is left as it
        // is.
        if(cf.usage > 0) cf.usage--;
        break;
      }
    }
  }
}
