/*
 * Opens client and server sockets with the NETIO permission asserted through
 * com.ms.security.PolicyEngine and reverted after the socket call. IOException passes through
 * unchanged, while any other exception is printed and the plain socket call in Security is tried
 * instead.
 */
package att.jiffy.msgsvc;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class
ExplorerSecurity extends Security {

	public Socket
	connect (String host, int port)
	throws IOException {
		try {
			com.ms.security.PolicyEngine.assertPermission(
				com.ms.security.PermissionID.NETIO);
			Socket s = new Socket(host, port);
			com.ms.security.PolicyEngine.revertPermission(
				com.ms.security.PermissionID.NETIO);
			return s;
		  } catch (IOException e) {
			  throw e;
		  } catch (Exception e) {
			  e.printStackTrace(System.err);	
			  return super.connect(host, port);
          }
      }

	public Socket
	accept (ServerSocket s)
	throws IOException {
		try {
			com.ms.security.PolicyEngine.assertPermission(
				com.ms.security.PermissionID.NETIO);
			Socket t = s.accept();
			com.ms.security.PolicyEngine.revertPermission(
				com.ms.security.PermissionID.NETIO);
			return t;
		  } catch (IOException e) {
			  throw e;
		  } catch (Exception e) {
			  e.printStackTrace(System.err);
			  return super.accept(s);
		  }
	}
	
}
