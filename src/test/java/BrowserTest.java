/*
 * Checks that each message command sent to the browser tool reaches the page as a showDocument
 * line, in the order sent. The test builds each expected line from the message as the event
 * manager turns it into script, followed by a call to the matching page function.
 */
import static org.junit.Assert.assertEquals;

import att.jiffy.msgsvc.EventManager;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.junit.Test;

/* The browser bridge: each event reaches the page through showDocument, play excepted. */
public class BrowserTest extends Harness {
    @Test
    public void eventsreachthepage() throws Exception {
	// Output written before this mark, by earlier tests, is ignored.
	int mark = out.length();
	start("SwiftRun", "swifttools=suibrowser");
	clients(2);
	// Pairs of a sent command and its page function; null marks a command that must produce no
	// line.
	String[] cmds = { "load", "insert", "unload", "remove", "reload", "reloadmany", "play", null, "focus", "focus" };
	String expected = "";
	for (int i = 0; i < cmds.length; i += 2) {
	    // The name holds a space and quotes, so the URL encoding has something to escape.
	    client.send("cmd", cmds[i], "name", "/b/x \"1\"");
	    if (cmds[i + 1] == null) continue;
	    Hashtable msg = new Hashtable();
	    msg.put("cmd", cmds[i]);
	    msg.put("name", "/b/x \"1\"");
	    String js = new EventManager(null, 0, null).tojs(msg) + "\nparent.frames[0].suipad_" + cmds[i + 1] + " (tmpo);";
	    expected += "showDocument test_res http://localhost//cgi-bin/jsui_js.cgi?" + URLEncoder.encode(js) + "\n";
	}
	String e = expected;
	// Waiting for the last expected line means every earlier line has already been written too.
	waitfor(() -> out.substring(mark).contains(e.substring(e.lastIndexOf("showDocument"))));
	String shown = "";
	for (String line : out.substring(mark).split("\n")) if (line.startsWith("showDocument")) shown += line + "\n";
	assertEquals(expected, shown);
    }
}
