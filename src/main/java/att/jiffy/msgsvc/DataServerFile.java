/*
 * Keeps one shared record per remote file name and refreshes it from a data server over a
 * line-based socket protocol. The static table maps each name to its record, and insert reuses an
 * existing one, so host, port and auth only count on the first insert of a name. update connects,
 * logs in, sends the last known size and time, then either leaves the new payload as an open
 * stream in unreaddata or finds the file current.
 */
package att.jiffy.msgsvc;

import att.jiffy.util.Util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

public
class DataServerFile {

	public String		file;
	public int			size;
	public int			time;
	/**
	 * Set only on a RESULTS or GZRESULTS reply, with the socket left open behind it; an UPTODATE
	 * reply leaves the previous value in place.
	 */
	public DataInput	unreaddata;		// fresh from server

	private String		host;
	private int			port;
	private String		auth;
	static Hashtable files = new Hashtable ();


	public DataServerFile (
		String file,
		String host,
		int port,
		String auth
		) {
	
		this.file = file;
		this.size = 0;
		this.time = 0;
		this.host = host;
		this.port = port;
		this.auth = auth;
		this.unreaddata = null;
		// Building a record directly replaces any earlier one of the same name in the table;
		// insert checks first and avoids that.
		files.put (file, this);
	}

	public static synchronized DataServerFile insert (
		String file,
		String host,
		int port,
		String auth
		) {

		DataServerFile dsf;

		dsf = (DataServerFile)files.get (file);

		if (dsf == null) {
			dsf = new DataServerFile (file, host, port, auth);
		}

		return dsf;
	}

	public static synchronized DataServerFile remove (
		String file
		) {

		return (DataServerFile)files.remove (file);
	}

	public synchronized void update () throws IOException {

		Util.dprint (0, this, "updating file "+this.file);

		Socket		s;
		InputStream	in;
		PrintStream	out;
		String		cmd;

		s	= Security.CONNECT (this.host, this.port);

		in	= s.getInputStream ();
		out	= new PrintStream (s.getOutputStream ());

		out.print ("ASWIFTDSERVER\n");
		out.flush ();
		cmd	= this.readline (in);
		if (! cmd.startsWith ("YES")) { s.close (); throw new IOException (); }

		out.print (this.auth);
		out.flush ();
		cmd	= this.readline (in);
		if (! cmd.startsWith ("YES")) { s.close (); throw new IOException (); }

		// Size and time from the previous reply go back with each request; both start at 0.
		out.print (
				"GET\n"
			+	this.file + "\n"
			+	this.size + "\n"
			+	this.time + "\n"
		);
		out.flush ();

		// STATUS: lines are skipped and the first other line is the result keyword; the three
		// header lines after it are read whatever the keyword is.
		for (;;) {
			cmd	= this.readline (in).trim ();
			if (! cmd.startsWith ("STATUS:")) { break; }
		}

		this.readline (in);								// skipped

		this.size	= Util.atoi (this.readline (in).trim ());
		this.time	= Util.atoi (this.readline (in).trim ());

		if (cmd.equals ("RESULTS")) {
			this.unreaddata	= new DataInputStream (in);
			Util.dprint (0, this, "file "+this.file+" is updated (1)");
		} else if (cmd.equals ("GZRESULTS")) {
			this.unreaddata	= new DataInputStream (new GZIPInputStream (in));
			Util.dprint (0, this, "file "+this.file+" is updated (2)");
		} else if (cmd.equals ("UPTODATE")) {
			Util.dprint (0, this, "file "+this.file+" is up to date");
			s.close ();
		} else if (cmd.equals ("FAILED")) {
			s.close ();
			throw new IOException (this.file);
		} else {
			s.close ();
			throw new IOException ();
		}
	}

	/**
	 * Reads one byte at a time with no buffering, so nothing past the newline is taken from the
	 * stream that unreaddata later wraps; a trailing carriage return stays in the result, which is
	 * why callers trim.
	 */
	private String readline (
		InputStream in
		) throws IOException {

		String		str = new String ();
		int			i;
		final char	NL = '\n';

		for (;;) {
			i = in.read ();
			if (i < 0) { throw new IOException (); }	// connection closed
			if ((char)i == NL) { break; }
			str	+= (char)i;
		}

		return str;
	}
}
