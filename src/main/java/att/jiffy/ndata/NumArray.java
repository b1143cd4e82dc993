/*
 * Wraps one numeric array of Number, int, float or double, recording which kind in a type tag that
 * every accessor switches on to cast the stored Object. The constructors keep the given array
 * without copying it and compute minval and maxval once, so later writes into the array returned
 * by getdata are not reflected in them. Values come out either boxed through getvaluenum or as a
 * chosen primitive, converting through Number when the stored kind differs.
 */
package att.jiffy.ndata;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * class NumArray is a dataset of numeric arrays. The array itself could
 * be of type Number[], int[], float[] or double[].
 */
public class NumArray implements DataSet {
  public double minval, maxval; // min and max value in this array

  /**
   * One of the TYPE_ constants, set by the constructor to match the runtime class of vals so the
   * casts below succeed.
   */
  private int type;
  private Object vals;
  private Hashtable ht;

  static final int TYPE_NONE=0;
  static final int TYPE_NUM=1;
  static final int TYPE_INT=2;
  static final int TYPE_FLOAT=3;
  static final int TYPE_DOUBLE=4;

  public NumArray(Number[] vals) {
    this.vals = vals; type = TYPE_NUM;
    calcminmax();
  }
  public NumArray(int[] vals) {
    this.vals = vals; type = TYPE_INT;
    calcminmax();
  }
  public NumArray(float[] vals) {
    this.vals = vals; type = TYPE_FLOAT;
    calcminmax();
  }
  public NumArray(double[] vals) {
    this.vals = vals; type = TYPE_DOUBLE;
    calcminmax();
  }
  public NumArray() {
    this.vals = null; type = TYPE_NONE;
    calcminmax();
  }

  public Object getdata() { return vals;}

  public int size() {
    switch(type) {
      case TYPE_NUM: return ((Number[])vals).length;
      case TYPE_INT: return ((int[])vals).length;
      case TYPE_FLOAT: return ((float[])vals).length;
      case TYPE_DOUBLE: return ((double[])vals).length;
    }
    return -1;
  }

  public void setattribute(String key, Object data) {
    if(ht == null) ht = new Hashtable(); 
    // Null data is ignored, so a key cannot be cleared by setting it to null.
    if(data != null) ht.put(key, data);
  }

  public Object getattribute(String key) {
    if(ht == null) return null;
    return ht.get(key);
  }

  public void cloneattributes(NumArray na) {
    if(na.ht == null) return;
    if(ht == null) ht = new Hashtable();
    Enumeration e = na.ht.keys();
    while(e.hasMoreElements()) {
      Object key = e.nextElement();
      // Keys already set here keep their values; only missing ones are taken from na, sharing the
      // same value objects.
      if(!ht.containsKey(key)) ht.put(key, na.ht.get(key));
    }
  }

  public Object getvalue(int x) { return getvaluenum(x); }

  public Number getvaluenum(int x) {
    switch(type) {
      case TYPE_NUM: return ((Number[])vals)[x];
      // Primitive kinds are boxed into a new wrapper on each call; an index outside the array
      // throws ArrayIndexOutOfBoundsException.
      case TYPE_INT: return new Integer(((int[])vals)[x]);
      case TYPE_FLOAT: return new Float(((float[])vals)[x]);
      case TYPE_DOUBLE: return new Double(((double[])vals)[x]);
    }
    return null;
  }

  public int getvalueint(int x) {
    if(type == TYPE_INT) return ((int[])vals)[x];
    // Other kinds convert through Number, so a stored double 2.7 read here gives 2 by truncation.
    return getvaluenum(x).intValue();
  }

  public float getvaluefloat(int x) {
    if(type == TYPE_FLOAT) return ((float[])vals)[x];
    return getvaluenum(x).floatValue();
  }

  public double getvaluedouble(int x) {
    if(type == TYPE_DOUBLE) return ((double[])vals)[x];
    return getvaluenum(x).doubleValue();
  }

  private void calcminmax() {
    // Results are widened to double whatever the stored kind; e.g. int {3, -1, 7} gives minval
    // -1.0 and maxval 7.0.
    minval = maxval = 0.0;
    int size;
    // An empty array (size 0) or TYPE_NONE (size -1) leaves both bounds at 0.0.
    if((size = size()) <= 0) return;
    switch(type) {
      case TYPE_NUM:
        minval = maxval = ((Number[])vals)[0].doubleValue();
        for(int i=1;i<size;i++) {
          if(minval > ((Number[])vals)[i].doubleValue())
            minval = ((Number[])vals)[i].doubleValue();
          if(maxval < ((Number[])vals)[i].doubleValue())
            maxval = ((Number[])vals)[i].doubleValue();
        }
        break;
      case TYPE_INT:
        minval = maxval = ((int[])vals)[0];
        for(int i=1;i<size;i++) {
          if(minval > ((int[])vals)[i]) minval = ((int[])vals)[i];
          if(maxval < ((int[])vals)[i]) maxval = ((int[])vals)[i];
        }
        break;
      case TYPE_FLOAT:
        minval = maxval = ((float[])vals)[0];
        for(int i=1;i<size;i++) {
          if(minval > ((float[])vals)[i]) minval = ((float[])vals)[i];
          if(maxval < ((float[])vals)[i]) maxval = ((float[])vals)[i];
        }
        break;
      case TYPE_DOUBLE:
        minval = maxval = ((double[])vals)[0];
        for(int i=1;i<size;i++) {
          if(minval > ((double[])vals)[i]) minval = ((double[])vals)[i];
          if(maxval < ((double[])vals)[i]) maxval = ((double[])vals)[i];
        }
        break;
    }
  }
}
