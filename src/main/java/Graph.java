/*
 * Keeps one Graph per file name in a shared static table, created or reused by insert and dropped
 * with its DataServerFile by remove. update takes the pending data as one raw byte block of
 * exactly the server-reported size, and tosa hands that block out as the "graphdata" attribute of
 * a one-item StrArray.
 */
import att.jiffy.msgsvc.DataServerFile;
import att.jiffy.ndata.StrArray;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class Graph {
    public int sn;
    private String file;
    private String host;
    private int port;
    private String auth;
    private DataServerFile dsf;
    private byte[] gbytes;

    static Hashtable files = new Hashtable();

    public Graph(String file, String host, int port, String auth) {
	this.file = file; this.host = host; this.port = port; this.auth = auth;
	sn = 0; dsf = null;
	files.put(file, this);
    }
    
    public synchronized static Graph insert(String file, String host, 
					    int port, String auth) {
        Graph g;
        
        if ((g = (Graph)files.get(file)) == null) {
            g = new Graph(file, host, port, auth);
        }

        if (g.dsf == null) g.dsf = DataServerFile.insert(file, host, port, auth);
	
        return g;
    }

    public synchronized static Graph remove(String file) {
	if (files.get(file) != null) 
	    DataServerFile.remove(file);
	return (Graph)files.remove(file);
    }
    
    public synchronized boolean update() throws IOException {
	dsf.update();

	if (dsf.unreaddata == null) return false;

	sn++;
	
	DataInput in;
	in = dsf.unreaddata;
	dsf.unreaddata = null;
        
	try {
	    // A negative size is rejected before allocation; the finally block closes the stream
	    // whether or not the read succeeds.
	    if (dsf.size < 0) throw new IOException();
	    gbytes = new byte[dsf.size];
	    in.readFully(gbytes);
	} finally {
	    ((DataInputStream)in).close();
	}
	
	return true;
    }

    public StrArray tosa() {
	// The single empty-string item only carries the byte block as an attribute.
	StrArray sa = new StrArray(new String[] { "" });
	sa.setattribute("graphdata", gbytes);
	return sa;
    }
}
