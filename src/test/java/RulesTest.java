/*
 * Checks the formats and helpers the products rest on, mostly below the applets. fetchaggr and
 * fetchgeom put bytes under rules/ and load them through Aggr and Geom from the test data server
 * with the swift and secret login, and the tests then read the decoded arrays and attributes.
 * Other tests drive GMapV2G's ranges by hand, take colours from a SwiftConfig, and pass a message
 * between two EventManagers through the message server. The rest call Util's stream and CGI
 * helpers. Tests that expect a refusal wrap the load in a catch of Exception and call fail right
 * after it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import att.jiffy.msgsvc.EventHandler;
import att.jiffy.msgsvc.EventManager;
import att.jiffy.ndata.NumDataGroup;
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.ColorUtil;
import att.jiffy.tool.GMapV2G;
import att.jiffy.util.Util;

import java.awt.Color;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

import org.junit.Test;

/* The rules the jobs rest on: the file formats, the value map, colours and messages. */
public class RulesTest extends Harness {
    /**
     * insert registers the name with host, port and login, and update fetches it; exceptions from
     * either reach the caller, which the refusal loops depend on.
     */
    static Aggr fetchaggr(String name, byte[] data) throws Exception {
	put("rules/" + name, data);
	Aggr aggr = Aggr.insert("/rules/" + name, "localhost", dserver.getport(), "swift\nsecret\n");
	aggr.update();
	return aggr;
    }

    static Geom fetchgeom(String name, byte[] data) throws Exception {
	put("rules/" + name, data);
	Geom geom = Geom.insert("/rules/" + name, "localhost", dserver.getport(), "swift\nsecret\n");
	geom.update();
	return geom;
    }

    /**
     * The cast assumes a NumArray backed by double[]; any other kind throws ClassCastException.
     */
    static double[] values(Object na) {
	return (double[])((att.jiffy.ndata.NumArray)na).getdata();
    }

    @Test
    public void aggrheaderskeysandvalues() throws Exception {
	/* version 3: one field of the value type's size, int keys */
	Aggr v3 = fetchaggr("v3.aggr", aggr(3, 2, 1, 1, new Object[] { 10, 20 }, 1, 3, 5, 7));
	// With two keys, tona gives one sum per pair of values in order: 1+3 and 5+7 give 4 and 12;
	// dict maps key 20 to its index 1.
	assertArrayEquals(new double[] { 4, 12 }, values(v3.tona()), 0);
	assertEquals(1, ((Hashtable)v3.tondg().getattribute("dict")).get(20));

	/* version 4: two fields, string keys, one item over the frames */
	Aggr v4 = fetchaggr("v4.aggr", aggr(4, 6, 5, 2, new Object[] { "a", "b" }, 1, 2, 3, 4, 5, 6, 7, 8));
	// Values 1 to 8 over two keys and two fields: group 1 of group 1 holds 6 and 8, and item b's
	// series is 3 and 7.
	assertArrayEquals(new double[] { 6, 8 }, values(((NumDataGroup)v4.tondg().find(1)).find(1)), 0);
	assertArrayEquals(new double[] { 3, 7 }, values(v4.tona("b")), 0);
	// A key that is not in the file gives null, not an exception.
	assertNull(v4.tona("z"));

	/* value types, char included */
	for (int t = 0; t < 6; t++)
	    assertArrayEquals(new double[] { 3, 7 }, values(fetchaggr("type" + t + ".aggr", aggr(4, 6, t, 1, new Object[] { "a", "b" }, 1, 2, 3, 4)).tona()), 0);

	/* numeric key types */
	Object[] keys = { (byte)10, (short)10, 10, 10L, 10f, 10d };
	// Slot t of keys is the boxed type that key type t yields; Hashtable matches only that exact
	// box, so for t 3 only 10L finds the entry and an Integer 10 would give null.
	for (int t = 0; t < 6; t++) {
	    Aggr a = fetchaggr("key" + t + ".aggr", aggr(4, t, 5, 1, new Object[] { 10, 20 }, 1, 2));
	    assertEquals(0, ((Hashtable)a.tondg().getattribute("dict")).get(keys[t]));
	}

	/* bad magic, version, value type and item count are refused */
	int[][] bad = { { 7, 'X' }, { 11, 5 }, { 31, 9 }, { 20, 0xff } };
	// Each pair writes one byte at an offset of a valid one-key file, and every such file must
	// make the load throw.
	for (int[] b : bad) {
	    byte[] data = aggr(new String[] { "a" }, 1);
	    data[b[0]] = (byte)b[1];
	    put("rules/bad.aggr", data);
	    try {
		// The one name is reused each round, so it is removed before each insert.
		Aggr.remove("/rules/bad.aggr");
		Aggr.insert("/rules/bad.aggr", "localhost", dserver.getport(), "swift\nsecret\n").update();
		// fail throws AssertionError, an Error, so the catch below does not hide a load that
		// succeeded.
		fail("byte " + b[0]);
	    } catch (Exception e) {
	    }
	}
    }

    @Test
    public void geomsectionsandlimits() throws Exception {
	float[][] points = { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 } };
	float[][] colors = { { 1, 0, 0, 1 }, { 0, 1, 0, 1 }, { 0, 0, 1, 1 } };
	// Points 0 and 2 belong to item 0 and point 1 to item 1, so item c owns no point; the flags
	// are stored as given.
	Geom g = fetchgeom("all.geom", geom("tris", new String[] { "a", "b", "c" }, points, colors, new int[] { 0, 1, 0 }, new int[] { 4, 8, 12 }));
	StrArray sa = g.tosa(null);
	assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(sa.getdata()));
	assertEquals("tris", sa.getattribute("type"));
	assertEquals(new Point3f(2, 0, 0), ((Point3f[])sa.getattribute("points"))[2]);
	assertEquals(new Color4f(0, 1, 0, 1), ((Color4f[])sa.getattribute("colors"))[1]);
	assertArrayEquals(new int[] { 4, 8, 12 }, (int[])sa.getattribute("flags"));
	assertArrayEquals(new int[] { 0, 2, 1, 1, 3, -1 }, (int[])sa.getattribute("itemfl"));
	// A colour given to tosa replaces the file's colours, so point 0 comes out half-transparent
	// white instead of the file's red.
	sa = g.tosa(new Color4f(1, 1, 1, .5f));
	assertEquals(new Color4f(1, 1, 1, .5f), ((Color4f[])sa.getattribute("colors"))[0]);

	/* without a colour section every point is opaque white */
	sa = fetchgeom("plain.geom", lines("a")).tosa(null);
	// A plain lines file yields at least two points, and index 1 is checked.
	assertEquals(new Color4f(1, 1, 1, 1), ((Color4f[])sa.getattribute("colors"))[1]);

	/* a bad type, a count past the file's size, an item out of range are refused */
	byte[][] bad = { geom("cubes", new String[] { "a" }, points, null, null, null),
			 geom("lines", new String[] { "a" }, new float[99][0], null, null, null),
			 geom("lines", new String[] { "a" }, points, null, new int[] { 0, 1, 0 }, null) };
	for (int i = 0; i < bad.length; i++) {
	    try {
		fetchgeom("bad" + i + ".geom", bad[i]);
		fail("bad " + i);
	    } catch (Exception e) {
	    }
	}
    }

    @Test
    public void valuemap() {
	Color4f lo = new Color4f(0, 0, 0, 0), hi = new Color4f(1, 1, 1, 1);
	Point3f p = new Point3f();
	Color4f c = new Color4f();
	/* each flag scales its bound: group minimum, maximum, overall minimum, maximum */
	int[][] flags = { { GMapV2G.F_VAL, GMapV2G.F_VAL }, { GMapV2G.F_MIN, GMapV2G.F_MAX }, { GMapV2G.F_TMIN, GMapV2G.F_TMAX }, { GMapV2G.F_NONE, GMapV2G.F_NONE } };
	// Worked through: F_VAL and F_NONE keep 2 and 4; F_MIN and F_MAX scale the group minimum 5 and
	// maximum 10 to 10 and 40; F_TMIN and F_TMAX scale the overall 0.5 and 25 to 1 and 100.
	float[][] bounds = { { 2, 4 }, { 10, 40 }, { 1, 100 }, { 2, 4 } };
	for (int i = 0; i < flags.length; i++) {
	    GMapV2G m = new GMapV2G(2f, flags[i][0], 4f, flags[i][1], 0f, 10f, lo, hi);
	    // The value passed is each row's lower bound, so calc returns true only if a range
	    // includes its lower end.
	    assertTrue(m.calc(new double[][] { { bounds[i][0] } }, 0, 5, 10, .5, 25, p, c));
	    assertEquals(bounds[i][0], m.vrs[0].a1, 1e-6);
	    assertEquals(bounds[i][1], m.vrs[0].a2, 1e-6);
	}
	/* the first matching range wins, heights and colours interpolate */
	GMapV2G m = new GMapV2G(2);
	m.vrs[0].v2 = 10; m.hrs[0].h2 = 10; m.crs[0].c1 = lo; m.crs[0].c2 = hi;
	m.vrs[1].v2 = 20; m.hrs[1].h2 = 100; m.crs[1].c1 = hi; m.crs[1].c2 = hi;
	// Value 5 must give height 5 and the colour halfway from lo to hi, so range 0 maps values onto
	// heights and colours in proportion.
	assertTrue(m.calc(new double[][] { { 5 } }, 0, 0, 0, 0, 0, p, c));
	assertEquals(5, p.z, 1e-6);
	assertEquals(new Color4f(.5f, .5f, .5f, .5f), c);
	/* a value in no range is missing */
	assertFalse(m.calc(new double[][] { { 21 } }, 0, 0, 0, 0, 0, p, c));
	/* a value array that no range reads is skipped */
	m.vrs[0].vindex = m.vrs[1].vindex = 1;
	// With both ranges reading array 1, which holds 5, array 0's 21 is never tested, so calc
	// succeeds.
	assertTrue(m.calc(new double[][] { { 21 }, { 5 } }, 0, 0, 0, 0, 0, p, c));
    }

    @Test
    public void colours() throws Exception {
	// Named colours come back as the AWT constants; grab(null) hands out unnamed colours in order,
	// pastelblue then coral.
	ColorUtil colors = new SwiftConfig(start("SwiftRun")).colorutil;
	assertEquals(Color.red, colors.grab("red"));
	assertEquals(Color.black, colors.grab("black"));
	Color first = colors.grab(null), second = colors.grab(null);
	assertEquals("pastelblue", colors.toname(first));
	assertEquals("coral", colors.toname(second));
	// Asking by name for pastelblue while it is handed out gives another colour, purple.
	assertEquals("purple", colors.toname(colors.grab("pastelblue")));
	colors.release(first);
	// A released colour goes back, so the next unnamed grab gives the first colour again.
	assertEquals(first, colors.grab(null));
    }

    @Test
    public void messages() throws Exception {
	// Two managers share the message server: from sends, and to receives the x command through its
	// handler.
	EventManager from = new EventManager("localhost", mserver.getport(), null);
	EventManager to = new EventManager("localhost", mserver.getport(), null);
	Hashtable[] got = new Hashtable[1];
	to.addevent("x", new EventHandler(to) {
	    public void action(Hashtable req) { got[0] = req; }
	});
	// to is started before anything is sent.
	to.start();
	clients(3);
	Hashtable msg = new Hashtable();
	msg.put("cmd", "x");
	msg.put("items", new Vector(Arrays.asList("a b", "c")));
	from.sendcommand(msg);
	waitfor(() -> got[0] != null);
	// The table, including its Vector whose first item holds a space, arrives equal to the one
	// sent.
	assertEquals(msg, got[0]);

	msg.put("name", "q\"'\\\n<&>");
	String js = from.tojs(msg);
	assertTrue(js.contains("tmpo[\"_name\"] = \"q\\\"\\'\\\\\\n\\u003c\\u0026\\u003e\";\n"));
	assertTrue(js.contains(" var tmpa = new Array (\"a b\" , \"c\" );\ntmpo[\"_items\"] = tmpa;\n"));
	assertTrue(js.startsWith("delete tmpo;\nvar tmpo = new Object ();\n"));
    }

    @Test
    public void progressendswhenthereadfails() throws Exception {
	try {
	    // A one-byte stream cannot fill a two-byte buffer, so readfullyw throws EOFException.
	    new Util.DataInputStream(new ByteArrayInputStream(new byte[1])).readfullyw(new byte[2]);
	    fail();
	} catch (EOFException e) {
	}
	// The sleep gives the progress window time to go away before every frame is checked for a
	// showing "Reading Data" window.
	Thread.sleep(1500);
	for (Frame f : Frame.getFrames()) assertFalse(f.isShowing() && f.getTitle().equals("Reading Data"));
    }

    @Test
    public void cgiarguments() {
	Hashtable h = new Hashtable();
	// An empty table gives null, not an empty string.
	assertNull(Util.encodecgi(h));
	h.put("q", "a b&c/d");
	// A space becomes +, while & and / are percent-encoded so they cannot split the argument.
	assertEquals("q=a+b%26c%2Fd", Util.encodecgi(h));
	h.clear();
	h.put("v", new Vector(Arrays.asList("x;", null, "y")));
	// A Vector becomes a bracketed list joined by ;, with the null element dropped and a ; inside
	// an element encoded as %3B.
	assertEquals("v=[x%3B;y]", Util.encodecgi(h));
    }
}
