/*
 * Covers the graph tool and the graph text parser. The first test drives the tool through
 * message-server events, its mode menu, a press on a node and the popup menu, and then checks the
 * load and unload messages it sends. The second test feeds the parser bad text and a graph built
 * to show how node defaults, subgraphs, escaped quotes and edge chains are read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.GrappaPanel;
import att.grappa.Parser;
import att.jiffy.tool.GraphView;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/* The graph job, and the rules of the graph text it reads. */
public class GraphTest extends Harness {
    /**
     * Sends the item's own command, as a real menu choice would.
     */
    static void choose(MenuItem item) {
	item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    @Test
    public void focuspopupload() throws Exception {
	// The script prints a two-node graph whose node defaults give the name /net/n, and n1 carries
	// itemi i1 and class router, which the load asserted below must echo.
	script("focusgraph", "cat <<'X'\ndigraph G { node [name=\"/net/n\"]; n1 [pos=\"50,50\", itemi=i1, class=router]; n2 [pos=\"200,50\"]; n1 -> n2 }\nX");
	put("net/g/one.dot", "graph G { x -- y }".getBytes());
	start("SwiftRun", "swifttools=suigraph");
	Frame main = frame("SWIFT Graph View");
	GraphView view = find(main, GraphView.class);
	clients(2);
	client.send("cmd", "focus", "name", "/net/n");
	Vector nodes = (Vector)field(field(view, "graph"), "nodes");
	// The focus on /net/n is expected to bring in the two nodes printed by the script.
	waitfor(() -> nodes.size() == 2);

	/* text mode, then a press on n1 and the ALL menu's item */
	Menu mode = main.getMenuBar().getMenu(1);
	choose(mode.getItem(1));
	GrappaPanel panel = (GrappaPanel)field(view, "gpanel");
	// Turns n1's position 50,50 into panel pixels, so the press lands on that node.
	Point2D at = panel.getTransform().transform(new Point2D.Double(50, 50), null);
	panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					   InputEvent.BUTTON1_DOWN_MASK, (int)at.getX(), (int)at.getY(), 1, false, MouseEvent.BUTTON1));
	// The popup menus are reached through the frame's first window listener and its vd field.
	Object wa = main.getWindowListeners()[0];
	Hashtable menus = (Hashtable)field(field(wa, "vd"), "menus");
	choose(((PopupMenu)menus.get("ALL")).getItem(0));
	Hashtable load = client.read("load");
	assertEquals("i1", load.get("items"));
	assertEquals("router", load.get("class"));
	assertEquals("query_info", load.get("query"));
	assertEquals("text", load.get("format"));
	assertTrue(((String)load.get("name")).startsWith("/net/n.query."));

	/* a graph load opens a frame; closing it unloads it */
	client.send("cmd", "load", "name", "/net/g/one.dot", "format", "graph", "class", "x");
	// A one-slot array, since the lambda cannot assign a local variable.
	Frame[] opened = new Frame[1];
	waitfor(() -> {
	    // Any other showing frame with the same title is the one the graph load opened.
	    for (Frame f : Frame.getFrames()) if (f != main && f.isShowing() && f.getTitle().equals("SWIFT Graph View")) opened[0] = f;
	    return opened[0] != null;
	});
	Vector shown = (Vector)field(field(find(opened[0], GraphView.class), "graph"), "nodes");
	waitfor(() -> shown.size() == 2);
	choose(mode.getItem(0));
	// Picking a mode relabels the main frame's menu only; the opened frame's menu still reads
	// Mode.
	assertEquals("Mode: Graph", mode.getLabel());
	assertEquals("Mode", opened[0].getMenuBar().getMenu(1).getLabel());
	Object vd = field(opened[0].getWindowListeners()[0], "vd");
	// Closing waits until the frame's message holds a name, which the unload message then carries.
	waitfor(() -> ((Hashtable)field(vd, "msg")).get("name") != null);
	opened[0].dispatchEvent(new WindowEvent(opened[0], WindowEvent.WINDOW_CLOSING));
	assertTrue(((String)client.read("unload").get("name")).startsWith("/net/g/one.dot"));
	waitfor(() -> !opened[0].isDisplayable());
    }

    /**
     * Parses into a graph named g, and parser messages go to System.err.
     */
    static Graph parse(String text) throws Exception {
	Graph graph = new Graph("g");
	new Parser(new ByteArrayInputStream(text.getBytes()), System.err, graph).parse();
	return graph;
    }

    @Test
    public void parsererrorsanddefaults() throws Exception {
	for (String bad : new String[] { "digraph { a -> }", "digraph { a [label=\"x] }", "{ a }", "graph { a ", "graph { a } b" }) {
	    try {
		parse(bad);
		// fail throws an AssertionError, an Error rather than an Exception, so the catch below
		// does not hide a text that parsed.
		fail(bad);
	    } catch (Exception e) {
	    }
	}
	// Node defaults reach only the nodes after them: a has no class, f and g get class c and name
	// n, e gets the subgraph's class d, and g still gets c after the subgraph ends.
	Graph g = parse("digraph G { a; node [class=c, name=n]; b [name=\"b \\\"q\\\"\"]; subgraph s { node [class=d]; e } f -> a -> g [itemi=1] }");
	Vector nodes = (Vector)field(g, "nodes");
	assertEquals(5, nodes.size());
	Hashtable byname = (Hashtable)field(g, "nodesbyname");
	assertEquals(null, ((Element)byname.get("a")).getAttribute("class"));
	assertEquals("n", ((Element)byname.get("f")).getAttribute("name").getStringValue());
	assertEquals("b \"q\"", ((Element)byname.get("b")).getAttribute("name").getStringValue());
	assertEquals("d", ((Element)byname.get("e")).getAttribute("class").getStringValue());
	assertEquals("c", ((Element)byname.get("g")).getAttribute("class").getStringValue());
	Vector edges = (Vector)field(g, "edges");
	// The chain f -> a -> g makes two edges, and the trailing itemi applies to both of them.
	assertEquals(2, edges.size());
	assertEquals("1", ((Element)edges.get(1)).getAttribute("itemi").getStringValue());
	assertFalse(((Element)edges.get(0)).getAttribute("itemi") == null);
    }
}
