/*
 * Stand-in for the message server: SwiftMServer PORT [user;password]
 * Relays each begin..end block to every other client (and to its sender after echoon), and
 * answers syncall once every client in sync mode has echoed the sync line or closed.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class SwiftMServer extends Thread {
    ServerSocket server;
    String auth;
    Vector clients = new Vector();
    Hashtable syncs = new Hashtable();	/* sync id to Vector of clients not yet answered */
    Hashtable askers = new Hashtable();	/* sync id to the client that asked */
    int syncn = 0;

    public static void main(String[] args) throws IOException {
	new SwiftMServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null).start();
    }

    public SwiftMServer(int port, String auth) throws IOException {
	server = new ServerSocket(port);
	this.auth = auth == null ? null : auth.replace(';', '\n');
    }

    public int getport() { return server.getLocalPort(); }

    public void close() throws IOException {
	server.close();
	Object[] to = clients.toArray();
	for (int i = 0; i < to.length; i++) ((Client)to[i]).socket.close();
    }

    public void run() {
	try {
	    while (true) new Client(server.accept()).start();
	} catch (IOException e) {
	}
    }

    class Client extends Thread {
	Socket socket;
	BufferedReader in;
	PrintStream out;
	boolean echo = false, sync = false;

	Client(Socket s) throws IOException {
	    socket = s;
	    in = new BufferedReader(new InputStreamReader(s.getInputStream()));
	    out = new PrintStream(s.getOutputStream());
	}

	synchronized void send(String s) {
	    out.print(s);
	    out.flush();
	}

	public void run() {
	    try {
		String line = in.readLine();
		if ("ASWIFTMSERVER".equals(line)) {
		    send("YES\n");
		    String given = in.readLine() + "\n" + in.readLine();
		    if (auth != null && !auth.equals(given)) {
			send("NO\n");
			return;
		    }
		    send("YES\n");
		    clients.addElement(this);
		    line = in.readLine();
		} else if (auth != null) {
		    return;
		} else {
		    clients.addElement(this);
		}
		for (; line != null; line = in.readLine()) command(line);
	    } catch (IOException e) {
	    } finally {
		clients.removeElement(this);
		answered(null);
		try { socket.close(); } catch (IOException e) { }
	    }
	}

	void command(String line) throws IOException {
	    if (line.equals("echoon")) echo = true;
	    else if (line.equals("echooff")) echo = false;
	    else if (line.equals("syncon")) sync = true;
	    else if (line.equals("syncoff")) sync = false;
	    else if (line.startsWith("sync ")) answered(line.substring(5));
	    else if (line.equals("syncall")) syncall(this);
	    else if (line.equals("begin")) {
		StringBuffer block = new StringBuffer("begin\n");
		do {
		    if ((line = in.readLine()) == null) return;
		    block.append(line).append('\n');
		} while (!line.equals("end"));
		Object[] to = clients.toArray();
		for (int i = 0; i < to.length; i++) {
		    if (to[i] != this || echo) ((Client)to[i]).send(block.toString());
		}
	    }
	}

	/* this client echoed sync id (or closed, when id is null) */
	void answered(String id) {
	    synchronized (syncs) {
		Object[] ids = syncs.keySet().toArray();
		for (int i = 0; i < ids.length; i++) {
		    if (id != null && !id.equals(ids[i])) continue;
		    Vector waiting = (Vector)syncs.get(ids[i]);
		    waiting.removeElement(this);
		    if (waiting.size() == 0) {
			syncs.remove(ids[i]);
			((Client)askers.remove(ids[i])).send("synced\n");
		    }
		}
	    }
	}
    }

    void syncall(Client asker) {
	synchronized (syncs) {
	    String id = "" + syncn++;
	    Vector waiting = new Vector();
	    Object[] to = clients.toArray();
	    for (int i = 0; i < to.length; i++) {
		if (((Client)to[i]).sync) waiting.addElement(to[i]);
	    }
	    if (waiting.size() == 0) {
		asker.send("synced\n");
		return;
	    }
	    syncs.put(id, waiting);
	    askers.put(id, asker);
	    for (int i = 0; i < waiting.size(); i++) ((Client)waiting.elementAt(i)).send("sync " + id + "\n");
	}
    }
}
