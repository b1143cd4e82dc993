/*
 * Wraps a String array given to the constructor, without copying it, and exposes it through the
 * DataSet interface plus an attribute table created on first write.
 */
package att.jiffy.ndata;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Class StrArray holds an array of Strings
 */
public class StrArray implements DataSet {
  private int type;
  private String[] vals;
  private Hashtable ht;

  static final int TYPE_NONE=0;
  static final int TYPE_STR=5;

  public StrArray(String[] vals) {
    this.vals = vals; type = TYPE_STR;
  }

  public String[] getdata() { return vals;}

  public int size() { return vals.length; }

  public void setattribute(String key, Object data) {
    if(ht == null) ht = new Hashtable(); 
    // Null data is ignored and an existing key is overwritten, whereas cloneattributes keeps keys
    // already present here.
    if(data != null) ht.put(key, data);
  }

  public Object getattribute(String key) {
    if(ht == null) return null;
    return ht.get(key);
  }

  public void cloneattributes(StrArray sa) {
    if(sa.ht == null) return;
    if(ht == null) ht = new Hashtable();
    Enumeration e = sa.ht.keys();
    while(e.hasMoreElements()) {
      Object key = e.nextElement();
      if(!ht.containsKey(key)) ht.put(key, sa.ht.get(key));
    }
  }

  public Object getvalue(int x) { return getvaluestr(x); }
  /**
   * Indices outside 0 to size()-1 throw ArrayIndexOutOfBoundsException.
   */
  public String getvaluestr(int x) { return vals[x]; }
}
