/*
 * Stand-in for the web browser as applet host: SwiftViewer APPLETCLASS key=value ...
 * Gives the applet its parameters, code and document base http://localhost/, and a context
 * whose showDocument prints "showDocument <target> <url>"; then shows it in a Frame.
 */
import att.jiffy.util.Util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class SwiftViewer implements AppletStub, AppletContext {
    Hashtable params = new Hashtable();
    Applet applet;
    URL base;

    public static void main(String[] args) throws Exception {
	start(args);
    }

    /* the applet class, then its key=value parameters */
    public static Applet start(String[] args) throws Exception {
	SwiftViewer viewer = new SwiftViewer();
	for (int i = 1; i < args.length; i++) {
	    int eq = args[i].indexOf('=');
	    viewer.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
	}
	viewer.base = new URL("http://localhost/");
	viewer.applet = (Applet)Class.forName(args[0]).newInstance();
	viewer.applet.setStub(viewer);
	Frame frame = new Frame(args[0]);
	frame.add(viewer.applet);
	frame.setSize(400, 100);
	viewer.applet.init();
	viewer.applet.start();
	frame.setVisible(true);
	return viewer.applet;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return (String)params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}

    /**
     * Always null, unlike a browser, which loads the clip, as it does the image below.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration getApplets() { return Util.vector1(applet).elements(); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) {
	System.out.println("showDocument " + target + " " + url);
    }
    /**
     * showStatus and setStream drop their arguments, so getStream is always null; getStreamKeys
     * gives null, not an Iterator.
     */
    public void showStatus(String status) {}
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return null; }
}
