/*
 * Wraps socket connect, accept and URL opening in netscape.security.PrivilegeManager requests,
 * enabling UniversalConnect or UniversalAccept before the call and reverting it after. A
 * ForbiddenTargetException is printed and the plain superclass call is tried instead, while
 * IOException is rethrown. Security.getSecurity creates this class only when the PrivilegeManager
 * class is found.
 */
package att.jiffy.msgsvc;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

class
NetscapeSecurity extends Security {

	public Socket
	connect (String host, int port)
	throws IOException {
		try { 
			netscape.security.PrivilegeManager.enablePrivilege(
				"UniversalConnect"); 
			Socket s = new Socket(host, port);
			netscape.security.PrivilegeManager.revertPrivilege(
				"UniversalConnect"); 
			return s;
		  } catch (netscape.security.ForbiddenTargetException e) {
			System.out.println("Security Exception");
			e.printStackTrace(System.err);
			return super.connect(host, port);
		  } catch (IOException e) {
			  throw e;
		  }
		}

	public Socket
	accept (ServerSocket s)
	throws IOException {
		try {
			netscape.security.PrivilegeManager.enablePrivilege(
				"UniversalAccept");
			Socket t = s.accept();
			netscape.security.PrivilegeManager.revertPrivilege(
				"UniversalAccept");
			return t;
		} catch (netscape.security.ForbiddenTargetException e) {
			System.out.println("Security Exception");
			e.printStackTrace(System.err);
			return super.accept(s);	
		} catch (IOException e) {
			  throw e;
		  }
	}
	
	/**
	 * Uses UniversalConnect, the same privilege as connect.
	 */
	public InputStream
	urlconnect (URL u)
	throws IOException {
		try {
			netscape.security.PrivilegeManager.enablePrivilege(
				"UniversalConnect");
			InputStream s = u.openStream();
			netscape.security.PrivilegeManager.revertPrivilege(
				"UniversalConnect");
			return s;
		} catch (netscape.security.ForbiddenTargetException e) {
			System.out.println("Security Exception");
			e.printStackTrace(System.err);
			return super.urlconnect(u);	
		} catch (IOException e) {
			  throw e;
		  }
	}

}
