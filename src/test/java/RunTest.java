import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.util.Hashtable;

import org.junit.Test;

/* The start, the alert, and the data server's rules. */
public class RunTest extends Harness {
    @Test
    public void startsawindowandbuttonpertool() throws Exception {
	Applet a = start("SwiftRun", "swifttools=suiplot suibrowser other:html suigraph:java");
	String labels = "";
	for (Component c : a.getComponents()) labels += ((java.awt.Button)c).getLabel() + ";";
	assertEquals("SWIFT 2D View;SWIFT Graph View;Help;", labels);
	assertTrue(frame("SWIFT 2D View").isShowing());
	assertTrue(frame("SWIFT Graph View").isShowing());
    }

    @Test
    public void alertsthepagewhenthemessageservercannotbereached() throws Exception {
	int closed = mserver.getport();
	mserver.close();
	try {
	    start("SwiftRun", "swifttools=suiplot", "swiftmport=" + closed);
	} catch (Exception e) {
	    // the tool goes on without an event manager
	}
	assertTrue(out.toString().contains("alert ('Cannot connect to message server (host localhost, port " + closed + ")');"));
    }

    @Test
    public void dataserverrules() throws Exception {
	put("rules/same.aggr", aggr(new String[] { "a" }, 1, 2));
	Aggr aggr = Aggr.insert("/rules/same.aggr", "localhost", dserver.getport(), "swift\nsecret\n");
	assertTrue(aggr.update());
	assertFalse(aggr.update());

	SwiftConfig config = new SwiftConfig(start("SwiftRun"));
	SwiftReader reader = new SwiftReader(config, "localhost", dserver.getport(), AUTH);
	Hashtable msg = new Hashtable();
	msg.put("name", "/rules/missing.aggr");
	assertNull(reader.updateaggr(msg));

	put("rules/locked.aggr", aggr(new String[] { "a" }, 1, 2));
	msg.put("name", "/rules/locked.aggr");
	assertNull(new SwiftReader(config, "localhost", dserver.getport(), "swift;wrong").updateaggr(msg));
    }
}
