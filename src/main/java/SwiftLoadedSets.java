import java.util.Hashtable;
import java.util.Vector;

/**
 * Datasets by name and by creation index; removed sets leave null slots in order, so indices stay
 * stable and readers must skip nulls.
 */
public class SwiftLoadedSets {
  Hashtable names = new Hashtable(); //name to dataset mapping
  int namen = 0; //number of dataset names, also indicating their index order
  Vector order = new Vector(); //dataset index to dataset mapping

  public SwiftLoadedSet insert(String name) {
    SwiftLoadedSet ls = new SwiftLoadedSet(name);
    names.put(name,ls);
    // The padding keeps order at least namen long, so the new set always lands at index namen.
    while(order.size() < namen)	{
      order.addElement(null);
    } 
    if(order.size() == namen)
      order.addElement(ls);
    else
      order.setElementAt(ls,namen);
    // Indices are never reused; inserting a name already present replaces the map entry but leaves
    // the old slot in order.
    ls.index = namen++;
    return ls; 
  }

  public SwiftLoadedSet find(String name) { 
    return (SwiftLoadedSet)names.get(name); 
  }

  public SwiftLoadedSet remove(String name) { 
    SwiftLoadedSet ls;
    if((ls = (SwiftLoadedSet)names.get(name)) != null) {
      order.setElementAt(null,ls.index);
    }
    names.remove(name); 
    return ls;
  }

  //number of frames in the data set collection
  public int getframen() {
    int frameni = 0;
    SwiftLoadedSet ls;
    for(int i = 0; i < order.size(); i++) {
      if((ls = (SwiftLoadedSet)order.elementAt(i)) == null) continue;
      if(ls.aggr == null) continue;
      if(frameni < ls.aggr.getframen()) frameni = ls.aggr.getframen();
    } 
    return frameni;
  }

}
