/*
 * Stand-in for the browser's JavaScript bridge (gone from JDK 17): the page's window object.
 * eval prints the script on standard output; members are kept in a table.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

public class JSObject {
    private Hashtable members = new Hashtable();

    public static JSObject getWindow(Applet applet) {
	return new JSObject();
    }

    /**
     * This always returns null, where the browser returns the script's result.
     */
    public Object eval(String s) {
	System.out.println(s);
	return null;
    }

    public void setMember(String name, Object value) {
	members.put(name, value);
    }

    public Object getMember(String name) {
	return members.get(name);
    }
}
