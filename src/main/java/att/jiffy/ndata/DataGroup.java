/*
 * Holds member datasets in index-addressed slots of a Vector, where a slot may be null, plus an
 * attribute table created on first write. Positions stay stable because insert and remove pad or
 * write nulls instead of shifting later slots.
 */
package att.jiffy.ndata;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * DataGroup is a Dataset that holds another Datasets
 */
public class DataGroup implements DataSet {
  private Vector sets;
  private Hashtable ht;
  
  public DataGroup(Vector sets) { this.sets = sets; }
  public DataGroup(DataSet set) { sets = new Vector(); sets.addElement(set); }
  public DataGroup(DataSet sets[]) {
    this.sets = new Vector(); 
    for(int i=0;i<sets.length;i++) this.sets.addElement(sets[i]);
  }
  public DataGroup() { sets = new Vector(); }

  /**
   * Pads with nulls up to pos, then appends or overwrites; e.g. with 2 slots, insert(5, d) leaves
   * 6 slots with d at index 5.
   */
  public void insert(int pos, DataSet d) {
    while(sets.size() < pos) sets.addElement(null);
    if(sets.size() == pos) sets.addElement(d);
    else sets.setElementAt(d, pos);
  }

  public void remove(int pos) {
    // Leaves a null in place, so later indices and size() stay unchanged.
    if(sets.size() > pos) sets.setElementAt(null, pos);
  }

  public DataSet find(int pos) {
    if(sets.size() > pos) return (DataSet)sets.elementAt(pos);
    return null;
  }

  public Vector getdata() { return sets;}

  public int size() { return sets.size(); }
  public int datasize() {
    DataSet d;
    int maxsize=0, size;
    if(sets.size() > 0) {
      for(int i=0;i<sets.size();i++) { // find dataset with max size
        if((d = (DataSet)sets.elementAt(i)) != null) { 
          // Nested groups count by their largest member, so a length-3 array beside a group
          // holding a length-5 array gives 5; a group whose slots are all null gives 0.
          if(d instanceof DataGroup) size = ((DataGroup)d).datasize();
          else size = d.size();
          if(maxsize < size) maxsize = size;
        }
      }
    }
    return maxsize;
  }

  public void setattribute(String key, Object data) {
    if(ht == null) ht = new Hashtable(); 
    if(data != null) ht.put(key, data);
  }

  public Object getattribute(String key) {
    if(ht == null) return null;
    return ht.get(key);
  }

  public void cloneattributes(DataGroup dg) {
    if(dg.ht == null) return;
    if(ht == null) ht = new Hashtable();
    Enumeration e = dg.ht.keys();
    while(e.hasMoreElements()) {
      Object key = e.nextElement();
      if(!ht.containsKey(key)) ht.put(key, dg.ht.get(key));
    }
  }

  public Object getvalue(int x) { 
    // Out-of-range indices, negative ones included, yield null here instead of throwing.
    try { return sets.elementAt(x); }
    catch (ArrayIndexOutOfBoundsException ex) { return null; }
  }

  public DataSet getvalueds(int x) { return (DataSet)getvalue(x); }
}
