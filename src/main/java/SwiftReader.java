/*
 * Fetches named resources from a data server at a fixed host, port and credential string, turning
 * them into Aggr, Geom, Graph objects or a table of text lines. Each kind has a method that builds
 * a new object from a name or message and a method that refreshes an existing one. Any exception
 * becomes null or false, so callers see failure without a stack trace.
 */
import att.jiffy.msgsvc.DataServerFile;
import att.jiffy.util.Util;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * Build the data structure, given msg.
 */

public class SwiftReader {
    private SwiftConfig config;
    private String host;
    private int port;
    /**
     * The credential "a;b" is stored as "a\nb\n", one field per line.
     */
    private String auth;

    public SwiftReader(SwiftConfig _config, String _host, int _port, String _auth) {
	config = _config;
	host = _host;
	port = _port;
	if (_auth != null) {
	    int i = _auth.indexOf(';');
	    _auth = _auth.substring(0, i) + "\n" + _auth.substring(i+1) + "\n";
	}
	auth = _auth;
    }

    /* generate queries/formulas on demand */
    public Aggr updateaggr(Hashtable msg) {
	Aggr newaggr;
	String name;

	if ((name = (String)msg.get("name")) == null) {
	    return null;
	}

	// With a query, the whole message is CGI-encoded after the name, so every key in it, name
	// included, becomes a request parameter.
	if (msg.get("query") != null) {
	    /* a cgi call */
	    name = name + "?" + Util.encodecgi(msg);
	}
	// The object is created and then fetched; a failed fetch returns null.
	newaggr = Aggr.insert(name, host, port, auth);
	try {
	    newaggr.update();
	} catch (Exception e) {
	    newaggr = null;
	}
	return newaggr;
    }

    public boolean updateaggr(Aggr newaggr) {
	/* refresh */
	try {
	    // Returns whatever update reports, or false when it throws.
	    return newaggr.update();
	} catch (Exception e) {
	    return false;
	}
    }

    public Geom updategeom(String filename) {
	Geom newgeom;
	newgeom = Geom.insert(filename, host, port, auth);
	try {
	    newgeom.update();
	} catch (Exception e) {
	    newgeom = null;
	}
	return newgeom;
    }

    public boolean updategeom(Geom newgeom) {
	/* refresh */
	try {
	    return newgeom.update();
	} catch (Exception e) {
	    return false;
	}
    }

    public Graph updategraph(Hashtable msg) {
	Graph newgraph;
	String name;

	if ((name = (String)msg.get("name")) == null) {
	    return null;
	}

	if (msg.get("query") != null) {
	    /* a cgi call */
	    name = name + "?" + Util.encodecgi(msg);
	}

	newgraph = Graph.insert(name, host, port, auth);
	try {
	    newgraph.update();
	} catch (Exception e) {
	    newgraph = null;
	}
	return newgraph;
    }

    public boolean updategraph(Graph newgraph) {
	/* refresh */
	try {
	    return newgraph.update();
	} catch (Exception e) {
	    return false;
	}
    }

    /**
     * Returns the resource's lines keyed "0", "1", ... in order, or null when the name is absent,
     * nothing can be read, or anything throws.
     */
    public Hashtable gettext(Hashtable msg) {
	String name;
	Hashtable newtext = new Hashtable();

	if ((name = (String)msg.get("name")) == null) {
	    return null;
	}
	if (msg.get("query") != null) {
	    name = name + "?" + Util.encodecgi(msg);
	}

	try {
    
	    char newline = '\n';
	    DataServerFile file = DataServerFile.insert(name, host, port, auth);
	    file.update();
	    if (file.unreaddata == null) {
		return null;
	    }
	    // The buffer is sized from the file's reported size and must be filled completely.
	    byte[] buf = new byte[file.size];
	    try {
		file.unreaddata.readFully(buf);
	    } finally {
		((DataInputStream)(file.unreaddata)).close();

		/* cleanup now */
		DataServerFile.remove(name);
	    }

	    // For bytes "ab\ncd\n" the table gets "0"="ab" and "1"="\ncd", since each newline starts
	    // the next line; text after the last newline is not stored.
	    int line = 0;
	    String s = "";
	    for (int i = 0; i < buf.length; i++) {
		// Each byte is turned into a char on its own, so this text is read one byte per character,
		// 0 to 255.
		char t = (char)(buf[i] & 0xff);
		if (t == newline) {
		    newtext.put((line++)+"", s);
		    s = "";
		}
		s = s + t;
	    }
	} catch (Exception e) {
	    newtext = null;
	}
	return newtext;
    }
}
