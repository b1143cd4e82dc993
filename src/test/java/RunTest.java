/*
 * Starts applets through SwiftViewer and checks the windows and buttons a tool list makes, and the
 * alert written when the message server is down. It also checks the data server's rules as Aggr
 * and SwiftReader see them, including a hand-run server socket that answers without data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Test;

/* The start, the alert, and the data server's rules. */
public class RunTest extends Harness {
    @Test
    public void startsawindowandbuttonpertool() throws Exception {
	// Four tool entries give three buttons, in order the plot, the graph and Help; each component
	// is cast to Button, so any other kind fails the test.
	Applet a = start("SwiftRun", "swifttools=suiplot suibrowser other:html suigraph:java");
	String labels = "";
	for (Component c : a.getComponents()) labels += ((java.awt.Button)c).getLabel() + ";";
	assertEquals("SWIFT 2D View;SWIFT Graph View;Help;", labels);
	assertTrue(frame("SWIFT 2D View").isShowing());
	assertTrue(frame("SWIFT Graph View").isShowing());
    }

    @Test
    public void alertsthepagewhenthemessageservercannotbereached() throws Exception {
	// The port is read before closing, so start is pointed at one that nothing serves.
	int closed = mserver.getport();
	mserver.close();
	start("SwiftRun", "swifttools=suibrowser suiplot", "swiftmport=" + closed);
	assertTrue(out.toString().contains("alert ('Cannot connect to message server (host localhost, port " + closed + ")');"));
	/* the tools go on without an event manager */
	assertTrue(frame("SWIFT 2D View").isShowing());
    }

    @Test
    public void dataserverrules() throws Exception {
	put("rules/same.aggr", aggr(new String[] { "a" }, 1, 2));
	Aggr aggr = Aggr.insert("/rules/same.aggr", "localhost", dserver.getport(), "swift\nsecret\n");
	assertTrue(aggr.update());
	// The second update finds the same size and time, which the data server answers with UPTODATE,
	// so it reports no change.
	assertFalse(aggr.update());

	/* an answer without data closes its connection */
	ServerSocket server = new ServerSocket(0);
	new Thread(() -> {
	    try {
		Aggr.insert("/rules/up.aggr", "localhost", server.getLocalPort(), "swift\nsecret\n").update();
	    } catch (Exception e) {
	    }
	}).start();
	Socket s = server.accept();
	// Both handshake answers are YES, then an UPTODATE header for the name with size 0 and time 0,
	// and no data.
	s.getOutputStream().write("YES\nYES\nUPTODATE\n/rules/up.aggr\n0\n0\n".getBytes());
	// Reading to end of stream returns only once the client closes; the timeout turns a client
	// that keeps the connection open into a SocketTimeoutException that fails the test.
	s.setSoTimeout(3000);
	while (s.getInputStream().read() >= 0);
	server.close();

	/* a page without swiftinstance */
	SwiftConfig config = new SwiftConfig(SwiftViewer.start(new String[] { "SwiftRun" }));
	SwiftReader reader = new SwiftReader(config, "localhost", dserver.getport(), AUTH);
	Hashtable msg = new Hashtable();
	msg.put("name", "/rules/missing.aggr");
	// A file that is not there gives null.
	assertNull(reader.updateaggr(msg));

	/* text is read a byte a character */
	put("rules/latin.txt", new byte[] { 'a', (byte)0xe9, '\n' });
	msg.put("name", "/rules/latin.txt");
	// The byte 0xe9 comes back as é, one character per byte, and the first line is found under key
	// "0".
	assertEquals("a\u00e9", reader.gettext(msg).get("0"));

	put("rules/locked.aggr", aggr(new String[] { "a" }, 1, 2));
	msg.put("name", "/rules/locked.aggr");
	// A wrong password gives null rather than an exception.
	assertNull(new SwiftReader(config, "localhost", dserver.getport(), "swift;wrong").updateaggr(msg));
    }
}
