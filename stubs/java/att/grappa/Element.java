/* Stand-in for the graph package (see Parser): a node, or an edge from tail to head. */
package att.grappa;

import java.util.Hashtable;

public class Element {
    String name;
    Hashtable attributes;
    Element tail, head;		/* null for a node */
    boolean highlighted = false;

    Element(String name, Hashtable defaults) {
	this.name = name;
	attributes = (Hashtable)defaults.clone();
    }

    public Attribute getAttribute(String key) {
	String value = (String)attributes.get(key);
	return value == null ? null : new Attribute(key, value);
    }

    /* the label attribute, where \N stands for the node's name */
    String label() {
	String label = (String)attributes.get("label");
	return label == null ? name : label.replace("\\N", name);
    }
}
