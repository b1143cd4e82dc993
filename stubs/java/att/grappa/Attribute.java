/* Stand-in for the graph package (see Parser): one attribute of a node or edge. */
package att.grappa;

public class Attribute {
    String name;
    String value;

    Attribute(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public String getStringValue() { return value; }
}
