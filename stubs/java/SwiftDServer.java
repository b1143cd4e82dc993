/*
 * Stand-in for the data server: SwiftDServer PORT ROOT user;password
 * Serves files from under ROOT, and query results (name?args) from the program
 * ROOT/cgi-bin/<query>, run with QUERY_STRING=args.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

public class SwiftDServer extends Thread {
    ServerSocket server;
    File root;
    String auth;

    public static void main(String[] args) throws IOException {
	new SwiftDServer(Integer.parseInt(args[0]), args[1], args[2]).start();
    }

    public SwiftDServer(int port, String root, String auth) throws IOException {
	server = new ServerSocket(port);
	this.root = new File(root);
	this.auth = auth.replace(';', '\n');
    }

    public int getport() { return server.getLocalPort(); }

    public void run() {
	try {
	    while (true) {
		final Socket s = server.accept();
		new Thread() {
		    public void run() {
			try {
			    serve(s);
			} catch (Exception e) {
			} finally {
			    try { s.close(); } catch (IOException e) { }
			}
		    }
		}.start();
	    }
	} catch (IOException e) {
	}
    }

    void serve(Socket s) throws Exception {
	DataInputStream in = new DataInputStream(s.getInputStream());
	OutputStream out = s.getOutputStream();
	if (!"ASWIFTDSERVER".equals(in.readLine())) return;
	out.write("YES\n".getBytes());
	if (!auth.equals(in.readLine() + "\n" + in.readLine())) {
	    out.write("NO\n".getBytes());
	    return;
	}
	out.write("YES\n".getBytes());
	if (!"GET".equals(in.readLine())) return;
	String name = in.readLine();
	String size = in.readLine(), time = in.readLine();
	byte[] data = null;
	long mtime = System.currentTimeMillis() / 1000;
	int q = name.indexOf('?');
	if (q >= 0) {
	    data = query(name.substring(q + 1));
	} else {
	    File f = new File(root, name.startsWith("/") ? name.substring(1) : name);
	    if (f.isFile()) {
		data = readall(new FileInputStream(f));
		mtime = f.lastModified() / 1000;
	    }
	}
	String head;
	if (data == null) head = "FAILED\n" + name + "\n0\n0\n";
	else if (q < 0 && size.equals("" + data.length) && time.equals("" + mtime))
	    head = "UPTODATE\n" + name + "\n" + size + "\n" + time + "\n";
	else head = "RESULTS\n" + name + "\n" + data.length + "\n" + mtime + "\n";
	out.write(head.getBytes());
	if (head.startsWith("RESULTS")) out.write(data);
	out.flush();
    }

    /* runs cgi-bin/<query> with the arguments; null when it is missing or fails */
    byte[] query(String args) throws Exception {
	String[] pairs = args.split("&");
	String q = null;
	for (int i = 0; i < pairs.length; i++) {
	    if (pairs[i].startsWith("query=")) q = URLDecoder.decode(pairs[i].substring(6), "ISO-8859-1");
	}
	File program = new File(new File(root, "cgi-bin"), "" + q);
	if (q == null || !program.canExecute()) return null;
	ProcessBuilder pb = new ProcessBuilder(program.getPath());
	pb.environment().put("QUERY_STRING", args);
	pb.redirectError(ProcessBuilder.Redirect.INHERIT);
	Process p = pb.start();
	p.getOutputStream().close();
	byte[] data = readall(p.getInputStream());
	return p.waitFor() == 0 ? data : null;
    }

    static byte[] readall(InputStream in) throws IOException {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	byte[] buf = new byte[8192];
	for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
	in.close();
	return b.toByteArray();
    }
}
