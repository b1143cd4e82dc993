/*
 * Keeps minval and maxval as the range across all numeric members, recomputed after construction
 * and after each insert and remove through this class. Changes made inside a member, or through
 * the Vector from getdata, are not picked up until the next recalculation.
 */
package att.jiffy.ndata;

import java.util.Vector;

/*
 * NumDataGroup is a DataGroup whose individual sets are expected to be
 * NumArray or NumDataGroup; other sets count as 0 for min and max.
 */
public class NumDataGroup extends DataGroup {
  public double minval, maxval;

  public NumDataGroup(Vector sets) { super(sets); calcminmax(); }
  public NumDataGroup(DataSet set) { super(set); calcminmax(); }
  public NumDataGroup(DataSet [] sets) { super(sets); calcminmax(); }
  public NumDataGroup() { super(new Vector()); calcminmax(); }

  public void insert(int pos, DataSet d) {
    super.insert(pos, d); calcminmax();
  }

  public void remove(int pos) { super.remove(pos); calcminmax();}

  public DataSet find(int pos) { return super.find(pos); }

  public Vector getdata() { return super.getdata();}

  public NumArray getvaluena(int x) { return (NumArray)getvalue(x);}

  private void calcminmax() {
    int size, i, n; Object o;
    minval = maxval = 0;
    if((size = size()) == 0) return;
    for(i=n=0;i<size;i++) {
      double min, max;
      min = max = 0;
      // Null slots are skipped, but any other non-numeric member still counts, with min and max of
      // 0.
      if((o=getvalue(i)) == null) continue;
      if(o instanceof NumDataGroup) {
        min = ((NumDataGroup)o).minval;
        max = ((NumDataGroup)o).maxval;
      }
      else if(o instanceof NumArray) {
        min = ((NumArray)o).minval;
        max = ((NumArray)o).maxval;
      }
      // n counts members taken so far, so the first one sets both bounds; e.g. ranges [2,5] and
      // [4,9] give 2 and 9, and an added StrArray lowers minval to 0.
      if((n == 0) || (minval > min)) minval =  min;
      if((n == 0) || (maxval < max)) maxval = max;
      n++;
    }
  }
}
