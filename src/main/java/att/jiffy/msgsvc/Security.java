/*
 * The static entry points CONNECT, ACCEPT and URLCONNECT try the plain java.net call first and, on
 * any exception, retry through a subclass picked once and cached in sec. The base instance methods
 * repeat the plain calls, so with neither privilege class present a failure is simply tried a
 * second time.
 */
package att.jiffy.msgsvc;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public
class Security {

	static Security sec;

	/**
	 * When both privilege classes are found the netscape check runs second and wins; an Error
	 * while loading keeps whatever was chosen, and plain Security is the final default.
	 */
	private static Security
	getSecurity() {
		if (sec != null) return sec;	
		try {

			try {
				if (Class.forName("com.ms.security.PolicyEngine") != null)
					sec = new ExplorerSecurity();
			} catch (ClassNotFoundException e) {
			  }

			try {
				if (Class.forName("netscape.security.PrivilegeManager") != null)
					sec = new NetscapeSecurity();
			} catch (ClassNotFoundException e) {
			  }
		  } catch (Error e) {
		  }
		if (sec == null) sec = new Security();
		return sec;
	}

	public static Socket
	CONNECT (String host, int port)
	throws IOException { 
		try {
			// try a plain connection first, fall back to browser privileges
			 return new Socket (
				InetAddress.getByName (host),
				port);
		} catch (Exception e) {
			
			  return getSecurity().connect(host, port);
		  }
	}

	public static Socket
	ACCEPT (ServerSocket s)
	throws IOException {
		try {
			return s.accept ();
		} catch (Exception e) {
			
			  return getSecurity().accept(s);
		  }
	}

	public static InputStream
	URLCONNECT (URL u)
	throws IOException {
		try {
			return u.openStream();
		} catch (Exception e) {
			
			  return getSecurity().urlconnect(u);
		  }
	}

	public Socket
	connect (String host, int port)
	throws IOException { return new Socket(host, port); }

	public Socket
	accept (ServerSocket s)
	throws IOException { return s.accept(); }

	public InputStream
	urlconnect (URL u)
	throws IOException { return u.openStream(); }

}
