/*
 * Keeps one Geom per file name in a shared static table, where insert reuses or creates the entry
 * and attaches a DataServerFile, and remove drops both. update takes any unread data from that
 * DataServerFile and parses one binary record: name, primitive type, class, item dictionary, then
 * a section bitmask that decides which of points, colors, indices, point-to-item indices, flags
 * and labels follow, in that fixed order. Each count is checked against a limit derived from the
 * file size before its array is allocated. tosa packs whatever the last update stored into a
 * StrArray of named attributes.
 */
import att.jiffy.msgsvc.DataServerFile;
import att.jiffy.ndata.StrArray;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

public class Geom {
    /**
     * Incremented by update each time unread data is taken, before parsing, so it also advances
     * when the parse then throws.
     */
    public int sn;
    private String file;
    private String host;
    private int port;
    private String auth;
    private DataServerFile dsf;
    private String name;
    private int type;
    private String typestr;
    private String _class;
    private int itemn;
    private String[] items;
    /**
     * Raw dictionary bytes holding the item strings; after update dictlen is one less than this
     * array's length, e.g. 10 bytes give dictlen 9.
     */
    private byte[] dict;
    private int dictlen;
    /**
     * A keylen of -1 means the items are packed NUL-terminated strings; any other value is the
     * fixed byte width of each item slot.
     */
    private int keytype;
    private int keylen;
    /**
     * Bitmask of GEOM_SECTION_* flags read by update to decide which sections follow.
     */
    private int sections;
    private Point3f[] points;
    private int pointn;
    private Color4f[] colors;
    private int colorn;
    private int[] inds;
    private int indn;
    private int[] p2is;
    private int p2in;
    private int[] flags;
    private int flagn;
    private GeomLabel[] labels;
    private int labeln;
    /**
     * Bounding box of the points, set only when a points section has at least one point; otherwise
     * the values from an earlier update remain.
     */
    private float minx;
    private float miny;
    private float minz;
    private float maxx;
    private float maxy;
    private float maxz;

    class GeomLabel {
	int item;
	Point3f o;
	Point3f c;
	String label;
    }
    
    /**
     * Maps file name to Geom; the constructor registers itself here, so constructing a second Geom
     * for the same name replaces the first entry.
     */
    static Hashtable files = new Hashtable();

    /**
     * The index of each name equals its GEOM_TYPE_* constant, which is how update turns the type
     * string into type.
     */
    static String[] typemap = { "points", "lines", "linestrips", "polys", 
				"tris", "quads" };
    static String[] keytypemap = { "char", "short", "int", "llong", 
				   "float", "double", "string" };
    static final int GEOM_TYPE_POINTS = 0;
    static final int GEOM_TYPE_LINES = 1;
    static final int GEOM_TYPE_LINESTRIPS = 2;
    static final int GEOM_TYPE_POLYS = 3;
    static final int GEOM_TYPE_TRIS = 4;
    static final int GEOM_TYPE_QUADS = 5;
    static final int GEOM_KEYTYPE_CHAR = 0;
    static final int GEOM_KEYTYPE_SHORT = 1;
    static final int GEOM_KEYTYPE_INT = 2;
    static final int GEOM_KEYTYPE_LLONG = 3;
    static final int GEOM_KEYTYPE_FLOAT = 4;
    static final int GEOM_KEYTYPE_DOUBLE = 5;
    static final int GEOM_KEYTYPE_STRING = 6;
    static final int GEOM_SECTION_POINTS = 0x1;
    static final int GEOM_SECTION_COLORS = 0x2;
    static final int GEOM_SECTION_INDS   = 0x4;
    static final int GEOM_SECTION_P2IS   = 0x8;
    static final int GEOM_SECTION_FLAGS  = 0x10;
    static final int GEOM_SECTION_LABELS = 0x20;

    public Geom(String file, String host, int port, String auth) {
	this.file = file; this.host = host; this.port = port; this.auth = auth;
	sn = 0; dsf = null;
	files.put(file, this);
	points = null; colors = null; inds = null; p2is = null; flags = null;
	// Counts stay -1 until the first update, which sets each to 0 or to the count read.
	pointn = colorn = indn = p2in = flagn = -1;
    }
    
    public synchronized static Geom insert(String file, String host, 
					   int port, String auth) {
        Geom g;
        
        if ((g = (Geom)files.get(file)) == null) {
            g = new Geom(file, host, port, auth);
        }

        if (g.dsf == null) g.dsf = DataServerFile.insert(file, host, port, auth);
        
        return g;
    }

    public synchronized static Geom remove(String file) {
	if (files.get(file) != null) 
	    DataServerFile.remove(file);
	return (Geom)files.remove(file);
    }
    
    public synchronized boolean update() throws IOException {
	dsf.update();

	// No new data since the last call means nothing changes and false is returned.
	if (dsf.unreaddata == null) return false;

	sn++;
	
	DataInput in;
	in = dsf.unreaddata;
	// Clearing the pending data keeps the same bytes from being parsed again on the next call.
	dsf.unreaddata = null;
        
	name = readuntil(in, '\0');
	String tstr = readuntil(in, '\0');
	int i;
	for (i=0; i<typemap.length; i++)
	    if (tstr.equals(typemap[i])) break;
	// A type string absent from typemap fails the whole update.
	if (i == typemap.length) throw new IOException();
	type = i;
	typestr = typemap[type];

	_class = readuntil(in, '\0');
	
	int size = dsf.size;

	itemn = readcount(in, size);
	items = new String[itemn];
	
	dictlen = readcount(in, size);
	dict = new byte[dictlen];
	dictlen--;
	
	String kstr = readuntil(in, '\0');
	for (i=0; i<keytypemap.length; i++)
	    if (kstr.equals(keytypemap[i])) break;
	if (i == keytypemap.length) throw new IOException();
	keytype = i;
	
	keylen = in.readInt();

	in.readFully(dict);
	int sindex = 0, eindex;
	// Packed case: e.g. dict "ab\0c\0" gives "ab" at 0 and "c" at 3; fixed case with keylen 4:
	// "ab\0\0cd\0\0" gives "ab" at 0 and "cd" at 4. strlen throws when no NUL remains, so a short
	// dict fails with IOException.
	if (keylen == -1) {
	    for (i=0; i<itemn; i++) {
		eindex = strlen(dict, sindex);
		items[i] = new String(dict, sindex, eindex);
		sindex += eindex + 1;
	    }
	} else {
	    for (i=0; i<itemn; i++) {
		eindex = strlen(dict, sindex);
		items[i] = new String(dict, sindex, eindex);
		sindex += keylen;
	    }
	}

	sections = in.readInt();
	
	pointn = 0;
	points = null;
	if ((sections & GEOM_SECTION_POINTS) != 0) {
	    // Each point is three 4-byte floats, so a file of size bytes holds at most size / 12
	    // points.
	    pointn = readcount(in, size / 12);
	    points = new Point3f[pointn];
	    for (i=0; i<pointn; i++) {
		points[i] = new Point3f(in.readFloat(), in.readFloat(), 
					in.readFloat());
		// The first point seeds both min and max so later points only widen the box.
		if (i == 0) {
		    minx = maxx = points[i].x; 
		    miny = maxy = points[i].y; 
		    minz = maxz = points[i].z;
		} else {
		    minx = Math.min(points[i].x, minx);
		    miny = Math.min(points[i].y, miny);
		    minz = Math.min(points[i].z, minz);
		    maxx = Math.max(points[i].x, maxx);
		    maxy = Math.max(points[i].y, maxy);
		    maxz = Math.max(points[i].z, maxz);
		}
	    }
	}
	
	colorn = 0;
	colors = null;
	if ((sections & GEOM_SECTION_COLORS) != 0) {
	    // Each color is four 4-byte floats, hence the size / 16 limit.
	    colorn = readcount(in, size / 16);
	    colors = new Color4f[colorn];
	    for (i=0; i<colorn; i++)
		colors[i] = new Color4f(in.readFloat(), in.readFloat(), 
					in.readFloat(), in.readFloat());
	}
	
	indn = 0;
	inds = null;
	if ((sections & GEOM_SECTION_INDS) != 0) {
	    indn = readcount(in, size / 4);
	    inds = new int[indn];
	    for (i=0; i<indn; i++) inds[i] = in.readInt();
	}
	
	p2in = 0;
	p2is = null;
	if ((sections & GEOM_SECTION_P2IS) != 0) {
	    p2in = readcount(in, size / 4);
	    p2is = new int[p2in];
	    for (i=0; i<p2in; i++) {
		p2is[i] = in.readInt();
		// Every entry must be a valid item index; tosa relies on this to index itemfl without
		// bounds errors.
		if (p2is[i] < 0 || p2is[i] >= itemn) throw new IOException();
	    }
	}
	
	flagn = 0;
	flags = null;
	if ((sections & GEOM_SECTION_FLAGS) != 0) {
	    flagn = readcount(in, size / 4);
	    flags = new int[flagn];
	    for (i=0; i<flagn; i++) flags[i] = in.readInt();
	}
	
	labeln = 0;
	labels = null;
	if ((sections & GEOM_SECTION_LABELS) != 0) {
	    labeln = readcount(in, size / 4);
	    labels = new GeomLabel[labeln];
	    for (i=0; i<labeln; i++)
	    labels[i] = readlabel(in);
	}
	
	((DataInputStream)in).close();
	
	return true;
    }

    /**
     * tint, when not null, must be a Color4f; its four components overwrite those of each Color4f
     * in the colors attribute.
     */
    public StrArray tosa(Object tint) {
	StrArray sa = new StrArray(items);
	sa.setattribute("points", points);
	// Without a colors section each point gets opaque white, one per point.
	if (colors == null) {
	    Color4f[] tcolors = new Color4f[pointn];
	    for (int i=0; i<pointn; i++) 
		tcolors[i] = new Color4f(1.0f, 1.0f, 1.0f, 1.0f);
	    sa.setattribute("colors", tcolors);
	} else 
	    sa.setattribute("colors", colors);
	if (tint != null) {
	    Color4f c[] = (Color4f[])sa.getattribute("colors");
	    Color4f t = (Color4f)tint;
	    for (int i=0; i<c.length; i++) {
		c[i].x = t.x;
		c[i].y = t.y;
		c[i].z = t.z;
		c[i].w = t.w;
	    }
	}
	// first and last p2is index referring to each item
	int[] itemfl = new int[2*itemn];
	for (int i=0; i<itemn; i++) { 
	    itemfl[2*i+0] = itemn;
	    itemfl[2*i+1] = -1;
	}
	// Untouched items keep (itemn, -1). Example: itemn 2, p2is {1,0,1} gives itemfl {1,1,0,2}.
	for (int i=0; i<p2in; i++) {
	    int ii = p2is[i];
	    if (itemfl[2*ii+0] > i) itemfl[2*ii+0] = i;
	    if (itemfl[2*ii+1] < i) itemfl[2*ii+1] = i;
	}
	sa.setattribute("inds", inds);
	sa.setattribute("p2is", p2is);
	sa.setattribute("flags", flags);
	sa.setattribute("labels", labels);
	sa.setattribute("name", name);
	sa.setattribute("type", typestr);
	sa.setattribute("class", _class);
	sa.setattribute("dict", dict);
	sa.setattribute("itemfl", itemfl);
	return sa;
    }

    /**
     * Rejects negative counts and counts above limit before any array is sized from them.
     */
    private int readcount(DataInput in, int limit) throws IOException {
	int n = in.readInt();
	if (n < 0 || n > limit) throw new IOException();
	return n;
    }

    /**
     * Returns the length of the NUL-terminated run starting at s, throwing if s is negative or no
     * NUL occurs before the array ends.
     */
    private int strlen(byte[] b, int s) throws IOException {
	if (s < 0) throw new IOException();
	int e = s;
	while (e < b.length && b[e] != 0) e++;
	if (e >= b.length) throw new IOException();
	return e - s;
    }

    /**
     * Each byte becomes one char by a plain cast, with no charset decoding; running out of input
     * throws from readByte.
     */
    private String readuntil(DataInput in, char until) throws IOException {
	String s = new String();
	while (true) {
	    byte b = in.readByte();
	    if (b == (byte)until) break;
	    s = s + (char)b;
	}
	return s;
    }

    /**
     * Label layout: an int item, three floats for o, three floats for c, then NUL-terminated text.
     */
    private GeomLabel readlabel(DataInput in) throws IOException {
	GeomLabel l = new GeomLabel();
	l.item = in.readInt();
	l.o = new Point3f(in.readFloat(), in.readFloat(), in.readFloat());
	l.c = new Point3f(in.readFloat(), in.readFloat(), in.readFloat());
	l.label = readuntil(in, '\0');
	return l;
    }

}
