/*
 * Shared setup for the tool tests. One data server serves files from a temporary root for the
 * whole run, while each test gets its own message server and a client socket to it. A test writes
 * data with put, aggr, geom, lines and script, starts a tool through start, waits on conditions
 * with waitfor, and reads private state with field and find. Everything printed to System.out is
 * also kept in out, so tests can search the output.
 */
import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

/**
 * Shared by the tests: the stand-in servers (one data server for the run, a message server a
 * test), file writers in the AGGR and GEOM formats, a message client, and the applet host.
 */
public class Harness {
    /**
     * The credential string given to the data server and passed to every tool that is started.
     */
    static final String AUTH = "swift;secret";
    /**
     * Top of the data server's files; every path given to put is resolved under it.
     */
    static File root;
    static SwiftDServer dserver;
    /**
     * Every character printed to System.out since the data server started.
     */
    static StringBuffer out = new StringBuffer();

    /**
     * Created fresh for each test and closed after it.
     */
    SwiftMServer mserver;
    Client client;

    /**
     * Runs at most once per JVM, because later calls find dserver already set; port 0 is passed
     * and the real port is read back through getport.
     */
    static synchronized void dataserver() throws IOException {
	if (dserver != null) return;
	root = Files.createTempDirectory("swiftroot").toFile();
	dserver = new SwiftDServer(0, root.getPath(), AUTH);
	dserver.start();
	final PrintStream stdout = System.out;
	// Each byte is kept in out and still echoed to the real standard output; the stream flushes on
	// each line.
	System.setOut(new PrintStream(new OutputStream() {
	    public void write(int b) {
		out.append((char)b);
		stdout.write(b);
	    }
	}, true));
    }

    @Before
    public void servers() throws IOException {
	dataserver();
	// The message server must exist before Client, whose constructor connects to its port.
	mserver = new SwiftMServer(0, null);
	mserver.start();
	client = new Client();
    }

    @After
    public void close() throws IOException {
	// Disposing every frame keeps the next test's frame lookup from finding old windows; the data
	// server stays up.
	for (Frame f : Frame.getFrames()) f.dispose();
	mserver.close();
    }

    /* starts an applet class through the host, with the servers' parameters first */
    Applet start(String cls, String... params) throws Exception {
	Vector args = new Vector();
	args.add(cls);
	args.add("swiftmname=localhost");
	args.add("swiftmport=" + mserver.getport());
	args.add("swiftdname=localhost");
	args.add("swiftdport=" + dserver.getport());
	args.add("swiftauth=" + AUTH);
	args.add("swiftinstance=test");
	args.add("swiftprefprefix=pref");
	for (String p : params) args.add(p);
	Applet a = SwiftViewer.start((String[])args.toArray(new String[0]));
	return a;
    }

    /* waits until the message server has this many clients, the test's own included */
    void clients(int n) throws Exception {
	waitfor(() -> mserver.clients.size() >= n);
    }

    static void waitfor(Callable<Boolean> c) throws Exception {
	// Checks up to 200 times, 50 ms apart, which gives about ten seconds before an AssertionError.
	for (int i = 0; i < 200; i++) {
	    if (c.call()) return;
	    Thread.sleep(50);
	}
	throw new AssertionError("timed out");
    }

    static void put(String path, byte[] data) throws IOException {
	File f = new File(root, path);
	f.getParentFile().mkdirs();
	// Zero when the file does not exist yet.
	long old = f.lastModified();
	FileOutputStream o = new FileOutputStream(f);
	o.write(data);
	o.close();
	// A rewritten file gets a modification time 2 s past the old one, so a rewrite within the same
	// second still looks newer.
	if (old != 0) f.setLastModified(old + 2000);
    }

    /**
     * Writes a shell script under cgi-bin and makes it executable.
     */
    static void script(String query, String body) throws IOException {
	put("cgi-bin/" + query, ("#!/bin/sh\n" + body + "\n").getBytes());
	new File(root, "cgi-bin/" + query).setExecutable(true);
    }

    /* an AGGR file: values frame by frame, item by item, field by field */
    static byte[] aggr(int version, int keytype, int valtype, int fieldn, Object[] keys, double... values)
	throws IOException {
	int[] sizes = { 1, 2, 4, 8, 4, 8 };
	int itemn = keys.length, vallen = sizes[valtype] * fieldn, framen = values.length / (itemn * fieldn);
	// The key dictionary is built first, so its length can go into the header.
	ByteArrayOutputStream db = new ByteArrayOutputStream();
	DataOutputStream d = new DataOutputStream(db);
	d.writeInt(keytype == 6 ? -1 : sizes[keytype]);
	d.writeInt(itemn);
	d.writeInt(0);
	d.writeInt(itemn);
	if (version == 4) d.writeInt(0);
	for (int i = 0; i < itemn; i++) {
	    switch (keytype) {
	    case 0: d.writeByte((Integer)keys[i]); break;
	    case 1: d.writeShort((Integer)keys[i]); break;
	    case 2: d.writeInt((Integer)keys[i]); break;
	    case 3: d.writeLong((Integer)keys[i]); break;
	    case 4: d.writeFloat((Integer)keys[i]); break;
	    case 5: d.writeDouble((Integer)keys[i]); break;
	    default: d.writeBytes(keys[i] + "\0");
	    }
	    // Each key is followed by its item index.
	    d.writeInt(i);
	}
	d.write(new byte[4]);
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	DataOutputStream o = new DataOutputStream(b);
	o.writeBytes("AGGRFILE");
	o.writeInt(version);
	o.writeInt(1);
	o.writeInt(1);
	o.writeInt(itemn);
	o.writeInt(framen);
	o.writeShort(keytype);
	o.writeShort(valtype);
	o.writeInt(db.size());
	o.writeInt(values.length * sizes[valtype]);
	o.writeInt(0);
	o.writeInt(0);
	o.writeDouble(0);
	o.writeDouble(0);
	if (version != 3) o.writeInt(vallen);
	// Zero padding whose length depends on the version.
	o.write(new byte[version == 4 ? 956 : 952]);
	o.write(db.toByteArray());
	for (double v : values) {
	    switch (valtype) {
	    case 0: o.writeByte((int)v); break;
	    case 1: o.writeShort((int)v); break;
	    case 2: o.writeInt((int)v); break;
	    case 3: o.writeLong((long)v); break;
	    case 4: o.writeFloat((float)v); break;
	    default: o.writeDouble(v);
	    }
	}
	return b.toByteArray();
    }

    /* a one-field AGGR file of doubles with string keys */
    static byte[] aggr(String[] keys, double... values) throws IOException {
	// Version 4, string keys, double values, one field.
	return aggr(4, 6, 5, 1, keys, values);
    }

    /* a GEOM file; null sections are left out */
    static byte[] geom(String type, String[] items, float[][] points, float[][] colors, int[] p2is, int[] flags)
	throws IOException {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	DataOutputStream o = new DataOutputStream(b);
	o.writeBytes("g\0" + type + "\0c\0");
	String dict = "";
	for (String i : items) dict += i + "\0";
	o.writeInt(items.length);
	o.writeInt(dict.length());
	o.writeBytes("string\0");
	o.writeInt(-1);
	o.writeBytes(dict);
	Object[] sections = { points, colors, null, p2is, flags };
	int bits = 0;
	for (int i = 0; i < sections.length; i++) if (sections[i] != null) bits |= 1 << i;
	o.writeInt(bits);
	for (float[][] s : new float[][][] { points, colors }) {
	    if (s == null) continue;
	    o.writeInt(s.length);
	    for (float[] p : s) for (float f : p) o.writeFloat(f);
	}
	for (int[] s : new int[][] { p2is, flags }) {
	    if (s == null) continue;
	    o.writeInt(s.length);
	    for (int i : s) o.writeInt(i);
	}
	return b.toByteArray();
    }

    /* a line per item: two points at (i,0) and (i,1), items a, b, c */
    static byte[] lines(String... items) throws IOException {
	float[][] points = new float[items.length * 2][];
	int[] p2is = new int[items.length * 2];
	for (int i = 0; i < points.length; i++) {
	    // Point i belongs to item i / 2: two items give (0,0,0), (0,1,0), (1,0,0), (1,1,0) and
	    // p2is 0, 0, 1, 1.
	    points[i] = new float[] { i / 2, i % 2, 0 };
	    p2is[i] = i / 2;
	}
	return geom("lines", items, points, null, p2is, null);
    }

    /**
     * Walks up the superclasses, so private and inherited fields can be read; NoSuchFieldException
     * means no class in the chain declares the name.
     */
    static Object field(Object o, String name) throws Exception {
	for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
	    try {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	    } catch (NoSuchFieldException e) {
	    }
	}
	throw new NoSuchFieldException(name);
    }

    static Frame frame(String title) throws Exception {
	Frame[] found = new Frame[1];
	waitfor(() -> {
	    // If several showing frames match, the last one found wins.
	    for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals(title)) found[0] = f;
	    return found[0] != null;
	});
	return found[0];
    }

    /**
     * Depth-first: returns the first component of the class, looking at each container's children
     * in order.
     */
    static <T> T find(Container c, Class<T> cls) {
	for (Component k : c.getComponents()) {
	    if (cls.isInstance(k)) return cls.cast(k);
	    if (k instanceof Container && find((Container)k, cls) != null) return find((Container)k, cls);
	}
	return null;
    }

    /* a client of the message server, as a person or the web page would be */
    class Client {
	Socket socket;
	BufferedReader in;
	PrintStream out;

	Client() throws IOException {
	    socket = new Socket("localhost", mserver.getport());
	    // Reads block for at most ten seconds.
	    socket.setSoTimeout(10000);
	    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	    out = new PrintStream(socket.getOutputStream(), true);
	    // The first line sent on connecting.
	    out.println("echooff");
	}

	/* key, value pairs; a Vector value is sent one element a line */
	void send(Object... kv) {
	    String s = "begin\n";
	    for (int i = 0; i < kv.length; i += 2) {
		if (kv[i + 1] instanceof Vector) {
		    s += kv[i] + "=[\n";
		    for (Object e : (Vector)kv[i + 1]) s += e + "\n";
		    s += "]\n";
		} else s += kv[i] + "=" + kv[i + 1] + "\n";
	    }
	    out.print(s + "end\n");
	    out.flush();
	}

	/* the next message with this cmd */
	Hashtable read(String cmd) throws IOException {
	    for (String line; (line = in.readLine()) != null; ) {
		if (!line.equals("begin")) continue;
		Hashtable m = new Hashtable();
		while (!(line = in.readLine()).equals("end")) {
		    int eq = line.indexOf('=');
		    String key = line.substring(0, eq);
		    Object v = line.substring(eq + 1);
		    if (v.equals("[")) {
			v = new Vector();
			while (!(line = in.readLine()).equals("]")) ((Vector)v).add(line);
		    }
		    m.put(key, v);
		}
		if (cmd.equals(m.get("cmd"))) return m;
	    }
	    throw new IOException("closed");
	}
    }
}
