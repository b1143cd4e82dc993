/*
 * Applet entry point: reads the "swifttools" parameter, starts each named tool with its own
 * configuration behind a splash screen, then adds a button per tool window that raises it and a
 * Help button that opens the help page. Windows are shown only after every tool has been started.
 */
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class SwiftRun extends Applet implements ActionListener {
    public void init() {
	Util.setdebuglevel(1);
	
	Util.dprint(this, "Applet Initializing");
	setBackground(Color.white);

	String swifttools;
	if ((swifttools = getParameter("swifttools")) == null) {
	    return;
	}
	
	// Tool names are split with Util.tokenize's default separator.
	runtools(Util.tokenize(swifttools));
    }

    public void destroy() {
	Util.dprint(this, "Applet Destroyed");
	super.destroy();
    }

    public void runtools(String[] tools) {
	SwiftConfig config = null;

	Vector tocreate = new Vector();
	/* on the spot tool call */
	Window splash = Util.splashscreen("Swift loading...");
	Util.cursorwait(splash);
	for (int i = 0; i < tools.length; i++) {

	    String tool = tools[i];
	    // "suiplot:java" starts suiplot, a name with any other suffix is skipped, and a name
	    // without ':' is used as is.
	    if (tool.indexOf(":") >= 0) {
		String[] buf = Util.tokenize(tools[i], ":");
		if (buf[1].equals("java")) {
		    tool = buf[0];
		} else {
		    continue;
		}
	    }
	
	    /* create a new configuration */
	    config = newConfig(this);
	
	    Window w = startTool(config, tool);
	    if (w != null) {
		tocreate.addElement(w);
	    }
	}
 
	for (int i = 0; i < tocreate.size(); i++) {
	    Window w = (Window)tocreate.elementAt(i);
	    String title = "tool";
	    if (w instanceof Frame) {
		title = ((Frame)w).getTitle();
	    }
	    Util.Button b = new Util.Button(title);
	    b.setclientdata(w);
	    b.addActionListener(this);
	    add(b);
	  
	    w.show();
	}
	// Help appears only if at least one tool name got as far as creating a configuration.
	if (config != null) {
	    Util.Button b = new Util.Button("Help");
	    b.setclientdata(config);
	    b.addActionListener(this);
	    add(b);
	}
	Util.cursornorm(splash);
	splash.hide();
	splash.dispose();
    }

    public SwiftConfig newConfig(Applet p) {
	return new SwiftConfig(p);
    }
    
    Window startTool(SwiftConfig config, String tool) {
	// The browser and unknown names return null, so they get no window button.
	if (tool.equals("suiplot")) {
	    SwiftPlot swiftplot = new SwiftPlot(config);
	    return swiftplot.getwindow();
	}
	if (tool.equals("suigmap")) {
	    SwiftGMap swiftgmap = new SwiftGMap(config);
	    return swiftgmap.getwindow();
	}
	if (tool.equals("suigraph")) {
	    SwiftGraph swiftgraph = new SwiftGraph(config);
	    return swiftgraph.getwindow();
	}
	if (tool.equals("suibrowser")) {
	    new SwiftBrowser(config);
	    return null;
	}

	return null;
    }

    public void actionPerformed(ActionEvent e) {
	Util.Button b = (Util.Button)e.getSource();
	// Buttons are told apart by label, so only the Help button's client data is a configuration
	// and the rest hold windows.
	if (b.getLabel().equals("Help")) {
	    SwiftConfig c = (SwiftConfig)b.getclientdata();
	    c.displayurl(c.helpurl(null, null), "help");
	} else {
	    /* tool window */
	    Window w = (Window)b.getclientdata();
	    w.toFront();
	}
    }
}
