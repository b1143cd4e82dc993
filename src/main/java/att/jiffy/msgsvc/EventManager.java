/*
 * Runs a reader thread over one message-server connection, parsing begin/end framed messages into
 * Hashtables and passing each to the EventHandler registered for its cmd value. Other threads
 * write framed messages through the same PrintStream, while the reader echoes sync lines and flags
 * "synced" for sync to poll. The constructor connects, optionally logs in and turns sync mode on
 * before the manager joins the static list that sendlocalcommand dispatches to; interrupt clears
 * keeprunning to stop the reader loop.
 */
package att.jiffy.msgsvc;

import att.jiffy.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EventManager extends Thread
{
	private BufferedReader		in;
	private PrintStream			out;
	private String				host;
	private int					port;
	private String				auth;
	private Hashtable			eventtable;
	private volatile boolean	keeprunning = true;
	private boolean 			inprocesscommand = false;
	private volatile boolean	sentsync = false;
	private volatile boolean	gotsync = false;

	private static Vector allmanagers;

	public EventManager (
		String host,
		int port,
		String auth
	) throws IOException
	{
		this.port = port;
		this.host = host;
		// The auth string is split at its first ';' into two newline-terminated lines, so "a;b"
		// becomes "a\nb\n", the text sent at login.
		if (auth != null)
		{
			int ainx = auth.indexOf (';');
			auth =
				auth.substring (0, ainx) +
				"\n" + auth.substring (ainx+1) +
				"\n";
		}
		this.auth = auth;
		this.eventtable = new Hashtable ();
		if (allmanagers == null)
		{
			allmanagers = new Vector ();
		}
		Util.dprint (1, this, "host "+this.host+" port "+this.port);
		this.setup ();
		allmanagers.addElement (this);
	}

	public void start ()
	{
		super.start ();
	}

	public void run ()
	{
		Hashtable req;

		Util.dprint (1, this, "begin processing");

		// processcommand returns null on end of stream, a read error or keeprunning being false,
		// which ends the thread; handlers run on this thread, so a slow handler delays reading.
		while ((req = processcommand ()) != null)
		{
			handlecommand (req);
		}

		Util.dprint (1, this, "end processing");
	}

	public void interrupt ()
	{
		allmanagers.removeElement (this);
		this.keeprunning = false;
		if (this.out != null)
		{
			// closing the socket ends a read that is waiting for a line
			this.out.close ();
		}
		Util.dprint (1, this, "interrupt");
	}

	public void setsyncmode (
		boolean on
	)
	{
		this.sendcommand (
			on
			?	"syncon"
			:	"syncoff"
			);
	}

	public void setechomode (
		boolean on
	)
	{
		this.sendcommand (
			on
			?	"echoon"
			:	"echooff"
			);
	}

	public void setprimarymode (
		boolean on
	)
	{
		this.sendcommand (
			on
			?	"primaryon"
			:	"primaryoff"
			);
	}

	public void addevent (
		String event,
		EventHandler eh
	)
	{
		this.eventtable.put (event, eh);
	}

	public void deleteevent (
		String event
	)
	{
		this.eventtable.remove (event);
	}

	public synchronized void sendcommand (
		String str
	)
	{
		// out stays null when setup skipped a null host, and every send is then a no-op.
		if (this.out != null)
		{
			Util.dprint (1, this, "cmd "+str);
			this.out.println (str);
			this.out.flush ();
		}
	}

	public synchronized void sendcommand (
		Hashtable req
	)
	{
		String key, val;

		if (this.out == null)
		{
			return;
		}
		// the reader thread echoes sync lines through the same stream
		synchronized (this.out)
		{
			this.out.println ("begin");
			// Writes key=value per line, or key=[ then one element per line then ], the framing
			// readbemessage parses; Hashtable order sets the key order.
			for (Enumeration e = req.keys (); e.hasMoreElements (); )
			{
				key = (String) e.nextElement ();
				Object obj = req.get (key);
				if (obj instanceof Vector)
				{
					Vector v = (Vector) obj;
					val = "[";
					for (int i = 0; i < v.size (); i++)
					{
						val += "\n" + v.elementAt (i);
					}
					val += "\n]";
				}
				else
				{
					val = obj.toString ();
				}
				this.out.print (key+"="+val+"\n");
			}
			this.out.println ("end");
			this.out.flush ();
		}
	}

	public synchronized void sendcommand (
		Object[] command
	)
	{
		sendcommand (Util.arraytohash (command));
	}

	/**
	 * Runs the handlers of every registered manager on the caller's thread, with nothing sent to
	 * the server.
	 */
	public void sendlocalcommand (
		Hashtable req
	)
	{
		for (int i = 0; i < allmanagers.size (); i++)
		{
			((EventManager) allmanagers.elementAt (i)).handlecommand (req);
		}
	}

	/**
	 * Sends syncall and polls every 50 ms until the reader sees synced or the manager stops. It
	 * holds this object's lock while waiting, so other threads' sendcommand calls block until it
	 * returns; called from a handler it waits until interrupt, because the reader thread is then
	 * busy.
	 */
	public synchronized void sync ()
	{
		if (this.sentsync)
		{
			return;
		}
		this.sentsync = true;
		this.gotsync = false;
		this.sendcommand ("syncall");
		while (this.sentsync && ! this.gotsync && this.keeprunning)
		{
			try
			{
				this.sleep (50);
			}
			catch (Exception e)
			{
			}
		}
		this.sentsync = false;
	}

	/**
	 * Builds JavaScript that recreates req as tmpo with each key prefixed by _, Vector values as
	 * arrays set before the scalar keys. {a="x"} gives delete tmpo; var tmpo = new Object ();
	 * tmpo["_a"] = "x";. Non-Vector values are cast to String.
	 */
	public String tojs (
		Hashtable req
	)
	{
		String s, obj, objects;
		obj		= "";
		objects	= "";

		for (Enumeration e = req.keys (); e.hasMoreElements (); )
		{
			s = (String) e.nextElement ();
			Object value = req.get (s);
			if (value instanceof Vector)
			{
				objects	+=
					" delete tmpa;\n" +
					" var tmpa = new Array (";
				Vector v = (Vector) value;
				for (int i = 0; i < v.size (); i++)
				{
					if (i > 0) { objects += " , "; }
					objects	+= "\"" + jsstring (String.valueOf (v.elementAt (i))) + "\"";
				}
				objects	+=
					" );\n"	+
					"tmpo[\"_" + jsstring (s) + "\"] = tmpa;\n";
			}
			else
			{
				obj	+= "tmpo[\"_" + jsstring (s) + "\"] = \"" + jsstring ((String)value) + "\";\n";
			}
		}

		obj		=
			"delete tmpo;\n" +
			"var tmpo = new Object ();\n" +
			objects +
			obj;

		return obj;
	}

	private static String jsstring (
		String str
	)
	{
		StringBuffer sb = new StringBuffer ();
		for (int i = 0; i < str.length (); i++)
		{
			char c = str.charAt (i);
			switch (c)
			{
			case '\\':	sb.append ("\\\\");	break;
			case '"':	sb.append ("\\\"");	break;
			case '\'':	sb.append ("\\'");	break;
			case '\n':	sb.append ("\\n");	break;
			case '\r':	sb.append ("\\r");	break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' ||
					c == '\u2028' || c == '\u2029')
				{
					String hex = Integer.toHexString (c);
					sb.append ("\\u");
					for (int j = hex.length (); j < 4; j++)
					{
						sb.append ('0');
					}
					sb.append (hex);
				}
				else
				{
					sb.append (c);
				}
			}
		}
		return sb.toString ();
	}

	/**
	 * With a null host no socket is opened; sync mode is switched on only after a successful
	 * login.
	 */
	private void setup () throws IOException
	{
		if (this.host == null)
		{
			return;
		}
		Util.dprint (1, this, "begin setup");
		Socket s = null;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			s = Security.CONNECT (this.host, this.port);
			in = s.getInputStream ();
			out = s.getOutputStream ();
		}
		catch (IOException ex)
		{
			throw new IOException (
				"Cannot connect to message server (host "+this.host+
				", port "+this.port+")"
			);
		}
		this.in = new BufferedReader (new InputStreamReader (in));
		this.out = new PrintStream (out);
		if (this.auth != null)
		{
			if (! authorize (this.in, this.out, "SWIFTMSERVER", this.auth))
			{
				s.close ();
				throw new IOException (
					"Message server refused the login (host "+this.host+
					", port "+this.port+")"
				);
			}
		}
		this.setsyncmode (true);
		Util.dprint (1, this, "end setup");
	}

	/**
	 * Two round trips, the role line then the auth lines, each answered by a line that must start
	 * with YES; a read error is printed and counts as refusal.
	 */
	private boolean authorize (
		BufferedReader in,
		PrintStream out,
		String role,
		String auth
	)
	{
		String answer;

		try
		{
			out.print ("A" + role + "\n");
			out.flush ();
			Util.dprint (1, this, "Auth C->S A" + role);
			answer = in.readLine ();
			Util.dprint (1, this, "Auth S->C " + answer);
			if (! answer.startsWith ("YES"))
			{
				return false;
			}
			out.print (auth);
			out.flush ();
			Util.dprint (1, this, "Auth C->S " + auth);
			answer = in.readLine ();
			Util.dprint (1, this, "Auth S->C " + answer);
			if (answer.startsWith ("YES"))
			{
				return true;
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace ();
		}
		return false;
	}

	private Hashtable processcommand ()
	{
		Hashtable	req = null;
		String		str;

		this.inprocesscommand = true;

		try
		{
			while (this.keeprunning)
			{
				str = this.in.readLine ();
				if (str == null)
				{
					break;
				}
				if (str.equals ("begin"))
				{
					req = readbemessage ();
					break;
				}

				// Sync probes go back unchanged under the out lock, so they never land inside a
				// message a writer is sending; other lines outside a message are ignored.
				if (str.startsWith ("sync "))
				{
					synchronized (this.out)
					{
						this.out.println (str);
						this.out.flush ();
					}
				}
				else if (str.equals ("synced"))
				{
					this.gotsync = true;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace ();
		}

		this.inprocesscommand = false;

		return req;
	}

	private void handlecommand (
		Hashtable req
	)
	{
		String cmd = (String) req.get ("cmd");
		EventHandler eh;

		Util.dprint (1, this, "cmd "+cmd);

		if ((eh = (EventHandler) this.eventtable.get (cmd)) == null)
		{
			return;
		}

		Util.dprint (1, this, "handling "+cmd);

		eh.action (req);

		Util.dprint (1, this, "handled "+cmd);
	}

	private Hashtable readbemessage () throws IOException
	{
		Hashtable req;
		String line, key;
		Object obj;
		Vector vec;
		int eqinx;

		req = new Hashtable ();

		for (;;)
		{
			line = this.in.readLine ();
			if (line == null) { throw new IOException ("connection closed"); }

			if (line.equals ("end"))
			{
				break;
			}

			// Lines without '=' are skipped; the key ends at the first '=', so a=b=c gives key a
			// and value b=c, and a repeated key keeps its last value.
			if ((eqinx = line.indexOf ('=')) < 0)
			{
				continue;
			}

			key = line.substring (0, eqinx);
			obj = line.substring (eqinx+1);

			// A value of exactly [ starts a list: each following line up to ] becomes one Vector
			// element, so the lines x, y, ] give [x, y].
			if (obj.equals ("["))
			{
				vec = new Vector ();
				obj = vec;

				line = this.in.readLine ();

				while (! "]".equals (line))
				{
					if (line == null) { throw new IOException ("connection closed"); }
					vec.addElement (line);
					line = this.in.readLine ();
				}
			}

			req.put (key, obj);
		}

		return req;
	}
}
