/* Stand-in for the graph package (see Parser): the graph that panels show. */
package att.grappa;

import java.util.Hashtable;
import java.util.Vector;

public class Graph extends Subgraph {
    Hashtable grappaattributes = new Hashtable();
    Vector panels = new Vector();

    public Graph(String name) {
	this.name = name;
    }

    public void setGrappaAttribute(String name, String value) {
	grappaattributes.put(name, value);
    }

    public void reset() {
	nodes.removeAllElements();
	edges.removeAllElements();
	nodesbyname.clear();
    }

    public void repaint() {
	for (int i = 0; i < panels.size(); i++) {
	    GrappaPanel panel = (GrappaPanel)panels.elementAt(i);
	    panel.revalidate();
	    panel.repaint();
	}
    }

    public void paintImmediately() {
	for (int i = 0; i < panels.size(); i++) {
	    GrappaPanel panel = (GrappaPanel)panels.elementAt(i);
	    panel.paintImmediately(panel.getVisibleRect());
	}
    }
}
