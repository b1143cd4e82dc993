package att.jiffy.ndata;

/*
 * summary of methods that are needed to be implemented in
 * a data container
 */
public interface DataSet {
  public int size();
  public void setattribute(String key, Object data);
  public Object getattribute(String key);

  /**
   * Position is zero-based and runs below size().
   */
  public Object getvalue(int pos);
}
