/* Stand-in for the graph package (see Parser): the nodes and edges of a graph. */
package att.grappa;

import java.util.Hashtable;
import java.util.Vector;

public class Subgraph {
    String name;
    Vector nodes = new Vector();
    Vector edges = new Vector();
    Hashtable nodesbyname = new Hashtable();

    /* the node of that name, made with the given defaults when it is new */
    Element node(String name, Hashtable defaults) {
	Element node = (Element)nodesbyname.get(name);
	if (node == null) {
	    node = new Element(name, defaults);
	    nodesbyname.put(name, node);
	    nodes.addElement(node);
	}
	return node;
    }
}
