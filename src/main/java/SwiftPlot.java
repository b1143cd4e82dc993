/*
 * Shows loaded aggregate datasets as curves in one plot frame with a legend row per dataset, and
 * keeps them in step with commands arriving through an event manager. Load, unload, reload and
 * focus handlers read data through the reader, turn it into NumArray sums, and push them into the
 * plot view by the set's index before refreshing legends and the view. Frame changes go out as
 * "play" commands, either one at a time or from a Play thread, and come back through the "play"
 * handler, which moves the view's frame. The frame range, the running Play thread and the loaded
 * sets are shared by the handlers, menu actions and legend buttons.
 */
import att.jiffy.msgsvc.EventHandler;
import att.jiffy.msgsvc.EventManager;
import att.jiffy.ndata.NumArray;
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.PlotView;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 	Plot Viewer tool:
 * 	Parse command, updates instance variables;
 * 	knows the use of instance variables.
 */

public class SwiftPlot extends Applet implements ActionListener {
    /* instance */
    SwiftConfig config;
    /**
     * Registry of loaded sets by name; its order vector can hold null slots, which every loop here
     * skips.
     */
    SwiftLoadedSets loadedsets;
    /**
     * Set by connect2dserver, which the constructor calls after the event handlers are registered.
     */
    SwiftReader reader;

    /**
     * Stays null when the configuration gives no event manager, and then no handlers are
     * registered.
     */
    EventManager em;

    /* ui */
    ViewData mainview;

    /**
     * Widgets of one plot window; each loaded set keeps its ViewData in set.viewdata, and the
     * handlers cast it back.
     */
    class ViewData {
	Color[] colors;
	Frame plotframe;
	Panel panel;
	PlotView plotview;
	Panel legendpanel;
	/**
	 * Legend panels shown after the last updatelegends; oldlegends holds the previous list so
	 * stale panels can be found and removed.
	 */
	Vector legends;
	Vector oldlegends;
    }


    /* play */
    int framei = 0;
    /**
     * Frame range picked in the plot view; it bounds Play runs and "Top ten" queries.
     */
    int framef = 0;
    int framel = 0;
    /**
     * At most one animation runs; every menu or button action and playoneframe ends it first.
     */
    Play playthread;


    /* constructor */
    
    public SwiftPlot(SwiftConfig _config) {
	config = _config;
	config.setintool(SwiftConfig.SWIFT_INPLOT);
	loadedsets = new SwiftLoadedSets();

	/* create main view */
	mainview = createview();

	/* connect to dataserver */
	connect2mserver();
	connect2dserver();
    }

    ViewData createview() {
	ViewData viewdata = new ViewData();
	String s;

	viewdata.colors = config.getColorParameter("plot", "canvas");
	
	/* plot frame */
	viewdata.plotframe = new Frame("Plot");
	viewdata.plotframe.setMenuBar(createmenubar(viewdata));

	/* border layout */
	viewdata.panel = new Panel();
	viewdata.plotframe.add(viewdata.panel);
	viewdata.panel.setLayout(new BorderLayout());
    
	/* plot panel */
	viewdata.plotview = new PlotView(viewdata.colors) {
	    public String getxlabel() { return config.getplotxlabel(); }
	    public String getylabel() { return config.getplotylabel(); }
	    public StrArray getxtics() { return config.getplotxtics(); }
	    public String getytic(double v) { return config.getplotytic(new Double(v)); }
	    public void framerangenotify(int f, int l) {
		SwiftPlot.this.framef = f; SwiftPlot.this.framel = l;
		playoneframe(SwiftPlot.this.framef);
	    }
	};
	viewdata.plotview.setlabels();

	/* legends */
	/* tricky: legends are added/removed to viewdata.legendpanel */
	viewdata.legendpanel = new Panel();
	viewdata.legendpanel.setLayout(new GridLayout(0, 1, 0, 0));

	viewdata.panel.add(viewdata.plotview, "Center");
	viewdata.panel.add(viewdata.legendpanel, "South");
	
	// The frame is packed first so the configured origin and size below override the packed
	// geometry.
	viewdata.plotframe.pack();

	/* position, size and title from the configuration */
	if ((s = config.getParameter("plot", "vieworigin", "0,0")) != null) {
	    String[] buf;
	    if ((buf = Util.tokenize(s, ",")) != null && buf.length == 2) {
		viewdata.plotframe.setLocation(Util.atoi(buf[0]), Util.atoi(buf[1]));
	    }
	}
	
	if ((s = config.getParameter("plot", "viewsize", "800,200")) != null) {
	    String[] buf;
	    if ((buf = Util.tokenize(s, ",")) != null && buf.length == 2) {
		viewdata.plotframe.setSize(Util.atoi(buf[0]), Util.atoi(buf[1]));
	    }
	}
	
	if ((s = config.getParameter("plot", "title", "SWIFT 2D View")) != null) {
	    viewdata.plotframe.setTitle(s);
	}

	// oldlegends stays null until updatelegends first moves this list into it.
	viewdata.legends = new Vector();

	viewdata.plotframe.show();

	return viewdata;
    }
	


    /* connects */
    
    void connect2dserver() {
	reader = config.createreader();
    }

    void connect2mserver() {
	em = config.createeventmanager();
	if (em == null) {
	    return;
	}

	/* load */
	em.addevent("load", new EventHandler(em) {
	    /* load a new dataarchive */
	    public void action(Hashtable msg) {
		String name;
		SwiftLoadedSet set;

		/* client should have filtered these requests */
		if ((name = (String)msg.get("name")) == null) {
		    return;
		}
		String format;
		if ((format = (String)msg.get("format")) == null ||
		    !format.equals("aggr")) {
		    return;
		}

		if ((set = loadedsets.find(name)) != null) {
		    Util.dprint(SwiftPlot.this, "dataset " + name + " already loaded");
		    return;
		}

		Util.dprint(SwiftPlot.this, "loading " + name);
	
		/* clone the msg */
		Hashtable live = (Hashtable)msg.clone();

		if (!config.allowinsertbase(msg)) {
		    return;
		}
	    
		/* aggr */
		Aggr aggr;
		if ((aggr = reader.updateaggr(live)) == null) {
		    Util.dprint(SwiftPlot.this, "cannot load dataset " + name);
		    return;
		}

		/* updateview */
		NumArray sum;
		if ((sum = aggr.tona()) == null) {
		    Util.dprint(SwiftPlot.this, "cannot generate sum for dataset " + name);
		    return;
		}
		Color color;
		// The requested color name picks the color, and the name of the color actually used is
		// written back into msg.
		sum.setattribute("color", color = config.colorutil.grab((String)msg.get("color")));
		msg.put("color", config.colorutil.toname(color));
		if (msg.get("style") != null) {
		    sum.setattribute("style", msg.get("style"));
		}

		// insert gives the set the index that names its curve slot in the plot view.
		set = loadedsets.insert(name);
		set.setdata(live, mainview);
		// The same sum goes in as both total and current curve; reload and focus later replace
		// them.
		set.setplotdata(aggr, sum, sum);
		set.color = color;

		((ViewData)set.viewdata).plotview.insertset(set.index, sum);

		/* legends */
		updatelegends();

		/* view */
		((ViewData)set.viewdata).plotview.updateview();
	    }
	});

	/* unload */
	em.addevent("unload", new EventHandler(em) {
	    public void action(Hashtable msg) {
		String name;
		SwiftLoadedSet set;

		/* client should have filtered these requests */
		if ((name = (String)msg.get("name")) == null) {
		    return;
		}

		Util.dprint(SwiftPlot.this, "unloading " + name);

		if ((set = loadedsets.find(name)) == null) {
		    return;
		}

		/* release color */
		config.colorutil.release((Color)set.cur.getattribute("color"));
		
		/* view */
		((ViewData)set.viewdata).plotview.removeset(set.index);

		/* loaded */
		loadedsets.remove(name);

		/* legends */
		updatelegends();

		/* view */
		((ViewData)set.viewdata).plotview.updateview();
	    }
	});


	/* reload */
	em.addevent("reload", new EventHandler(em) {
	    // Used as a set of names (key equals value) and cleared on each call.
	    Hashtable names = new Hashtable();
	    public void action(Hashtable msg) {
		SwiftLoadedSet set;

		names.clear();
		
		String name;
		// Refreshes one "name", else the sets in "names", else every loaded set; names ["a","b"]
		// refresh only loaded sets a and b.
		if ((name = (String)msg.get("name")) == null) {
		    Vector v;
		    if ((v = (Vector)msg.get("names")) != null) {
			for (int i = 0; i < v.size(); i++) {
			    names.put((String)v.elementAt(i), (String)v.elementAt(i));
			}
		    } else {
			for (int i = 0; i < loadedsets.order.size(); i++) {
			    if ((set = (SwiftLoadedSet)loadedsets.order.elementAt(i)) != null) {
				names.put(set.name, set.name);
			    }
			}
		    }
		} else {
		    names.put(name, name);
		}

		// Only the loaded sets whose names were collected above are refreshed.
		for (int i = 0; i < loadedsets.order.size(); i++) {
		    if ((set = (SwiftLoadedSet)loadedsets.order.elementAt(i)) == null ||
			names.get(set.name) == null) {
			continue;
		    }

		    Util.dprint(SwiftPlot.this, "updating " + set.name);

		    /* read */
		    if (!reader.updateaggr(set.aggr)) {
			continue;
		    }

		    /* view: new sum with same attributes (e.g., color) as old */
		    NumArray sum;
		    if ((sum = set.aggr.tona()) == null) {
			Util.dprint(SwiftPlot.this, "cannot generate sum for dataset " + set.name);
			continue;
		    }
		    // The new sum keeps the old total's attributes, such as color and style, so the curve
		    // looks the same.
		    sum.cloneattributes(set.tot);
		    // Both total and current are replaced, so any focus on the set is dropped.
		    set.setplotdata(null, sum, sum);

		    /* updateview */
		    ((ViewData)set.viewdata).plotview.updateset(set.index, sum);

		    /* legends */
		    updatelegends();
		}

		// The view is redrawn once after all sets are updated.
		mainview.plotview.updateview();
	    }
	});
	

	/* focus */
	em.addevent("focus", new EventHandler(em) {
	    public void action(Hashtable msg) {
		SwiftLoadedSet set;
		String name;

		/* client should have filtered these requests */
		if ((name = (String)msg.get("name")) == null) {
		    return;
		}

		if ((set = loadedsets.find(name)) == null) {
		    return;
		}

		Vector itms;
		if ((itms = (Vector)msg.get("items")) == null) {
		    return;
		}

		String item;
		// Focus works on exactly one item; any other count is ignored.
		if (itms.size() != 1) {
		    return;
		}
		item = (String)itms.elementAt(0);
	    
		Util.dprint(SwiftPlot.this, "focus on " + item);
		/* sum of selected items */
		/* note: new sum with no color attribute */
		NumArray sum;
		if ((sum = set.aggr.tona(item)) == null) {
		    Util.dprint(SwiftPlot.this, "cannot focus on " + item + " for dataset " + set.name);
		    return;
		}
		sum.cloneattributes(set.tot);
		// Only the current curve changes, so Unfocus can restore the kept total.
		set.setplotdata(null, null, sum);

		/* updateview */
		((ViewData)set.viewdata).plotview.updateset(set.index, sum);
		((ViewData)set.viewdata).plotview.updateview();
	    }
	});

	/* play */
	em.addevent("play", new EventHandler(em) {
	    public void action(Hashtable msg) {
		// framef arrives as a string, as sent by playoneframe and Play.
		int f = Util.atoi((String)msg.get("framef"));
		Util.dprint(1, SwiftPlot.this, "play " + f);
		SwiftPlot.this.framei = f;
		SwiftPlot.this.mainview.plotview.setframe(framei);
	    }
	});
	
	// Started only after all handlers are in place.
	em.setechomode(true);
	em.start();
    }



    /* play */

    public void playoneframe(int framei) {
	String[] msg = {
		"cmd", "play", "framef", framei + "",
	};
	if (playthread != null) {
	    playthread.end(); playthread = null;
	}
	em.sendcommand(msg);
    }

    /* create and manipulate panels */
    /**
     * Create and initialize the "file" menu bar.
     */
    MenuBar createmenubar(ViewData viewdata) {
	MenuBar mainMenuBar = new MenuBar();
	Menu m;
	MenuItem mi;
	
	m = new Menu("File");
	mi = new MenuItem("Play Once");
	mi.setActionCommand("once|menu");
	mi.addActionListener(this);
	m.add(mi);
	mi = new MenuItem("Play Loop");
	mi.setActionCommand("loop|menu");
	mi.addActionListener(this);
	m.add(mi);
	mi = new MenuItem("Unfocus");
	mi.setActionCommand("unfocus|menu");
	mi.addActionListener(this);
	m.add(mi);
	mainMenuBar.add(m);

	/* mark the help button */
	m = new Menu("Help");
	mi = new MenuItem("Instructions");
	// No branch in actionPerformed matches "help", so choosing this item only stops a running
	// animation.
	mi.setActionCommand("help|map");
	mi.addActionListener(this);
	m.add(mi);
	mainMenuBar.setHelpMenu(m);

	return mainMenuBar;
    }

    /* legend buttons */
    void updatelegends() {
	SwiftLoadedSet set;
	ViewData viewdata;

	// The view's current buttons become the old list and a fresh list is started; the view is
	// reached directly, so it is cleaned even when no set is left.
	mainview.oldlegends = mainview.legends;
	mainview.legends = new Vector();
	
	/* legend */
	for (int i = 0; i < loadedsets.order.size(); i++) {
	    if ((set = (SwiftLoadedSet)loadedsets.order.elementAt(i)) == null) {
		continue;
	    }

	    viewdata = (ViewData)set.viewdata;
	    /* create new legend buttons */
	    Panel legend;
	    if ((legend = set.legendentry) == null) {
		set.legendentry = legend = createlegendbuttons(set);
		viewdata.legendpanel.add(legend);
	    }
		
	    /* remember which buttons are in use */
	    viewdata.legends.addElement(legend);
	    // Whatever is left in oldlegends after the loop belongs to no loaded set.
	    viewdata.oldlegends.removeElement(legend);
	}

	/* remove any lingering buttons */
	viewdata = mainview;
	for (int j = 0; j < viewdata.oldlegends.size(); j++) {
	    viewdata.legendpanel.remove((Panel)viewdata.oldlegends.elementAt(j));
	}
	viewdata.legendpanel.validate();
	viewdata.plotframe.validate();
    }

    /**
     * Builds a right-aligned black row with the set's label in its color and two query buttons
     * whose commands carry the set name, for example "ftop10|sales".
     */
    Panel createlegendbuttons(SwiftLoadedSet set) {
	Button button;
	Panel legend = new Panel();
        legend.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        legend.setBackground(Color.black);

	/* label */
	if (set.name != null) {
	    Label label = new Label(set.label);
	    label.setBackground(Color.black);
	    label.setForeground(set.color);
	    legend.add(label);
	}
	
	/* topn, top10 */
	button = new Button("Top ten");
	button.setActionCommand("ftop10" + "|" + set.name);
	button.addActionListener(this);
	button.setForeground(Color.black);
	button.setBackground(Color.lightGray);
	legend.add(button);
    
	button = new Button("Day Top ten");
	button.setActionCommand("atop10" + "|" + set.name);
	button.addActionListener(this);
	button.setForeground(Color.black);
	button.setBackground(Color.lightGray);
	legend.add(button);

	return legend;
    }

    public Window getwindow() {
	return mainview.plotframe;
    }


    /**
     * Button actions.
     */
    public void actionPerformed(ActionEvent evt) {
	Object src = evt.getSource();
	String cmd;

	if (src instanceof Button) {
	    cmd = ((Button)src).getActionCommand();
        } else if (src instanceof MenuItem) {
            cmd = ((MenuItem)src).getActionCommand();
	} else {
	    return;
	}
	
	if (playthread != null) {
	    playthread.end();
	    playthread = null;
	}

	// "ftop10|sales" splits into action "ftop10" and target "sales".
	String action = cmd.substring(0, cmd.indexOf("|"));
	String what = cmd.substring(cmd.indexOf("|")+1);
	
	if (action.equals("once") || action.equals("loop")) {
	    boolean loop = action.equals("loop");
	    playthread = new Play(this, em, mainview.plotview, framef, framel, loop);
	    playthread.start();
	}

	if (action.equals("unfocus")) {
	    /* all items */
	    SwiftLoadedSet set;
	    for (int i = 0; i < loadedsets.order.size(); i++) {
		if ((set = (SwiftLoadedSet)loadedsets.order.elementAt(i)) == null) {
		    continue;
		}
		Util.dprint(this, "unfocus " + set.name);
		// The current curve goes back to the stored total.
		set.setplotdata(null, null, set.tot);
		/* view */
		mainview.plotview.updateset(set.index, set.tot);
	    }
	    mainview.plotview.updateview();
	}

	if (action.equals("ftop10") || action.equals("atop10")) {
	    SwiftLoadedSet set;
	    int f = 0;
	    // "Day Top ten" covers every frame, 0 to getframen()-1 (0 to 23 for 24 frames); "Top ten"
	    // uses the picked framef..framel range.
	    int l = loadedsets.getframen()-1;
	    Hashtable msg;

	    if (!action.equals("atop10")) {
		f = framef; l = framel;
	    }

	    /* generate the query */
	    if ((set = loadedsets.find(what)) == null) {
		return;
	    }
	    // The set's original load message is copied and turned into a topn load; its format is
	    // "text", so this tool's own load handler ignores it.
	    msg = (Hashtable)set.msg.clone();
	    msg.put("cmd", "load");
	    msg.put("name", what + ".query" + config.getsuffix());
	    msg.put("query", "topn");
	    msg.put("framef", f + "");
	    msg.put("framel", l + "");
	    msg.put("format", "text");
	    msg.put("n", 10 + "");
	
	    /* issue the command */
	    em.sendcommand(msg);
	}
    }



    /* animation by a separate thread */
    static class Play extends Thread {
	SwiftPlot plot;
	PlotView plotview;
	EventManager em;
	int framef, framel;
	boolean loop;
	boolean stop;

	public Play(SwiftPlot plot,
		    EventManager em, PlotView plotview,
		    int f, int l, boolean loop) {
	    this.plot = plot;
	    this.em = em;
	    this.plotview = plotview;
	    // The range is ordered, so f 9 and l 3 play frames 3 to 9.
	    this.framef = Math.min(f, l); this.framel = Math.max(f, l);
	    this.loop = loop;
	    this.stop = false;
	    Util.dprint(1, this, "begin play from " + f + " to " + l);
	}

	public void end() {
	    Util.dprint(1, this, "end play");
	    // The flag is checked before each frame, so the current frame finishes first.
	    stop = true;
	}

	public void run() {
	    /* msg */
	    Hashtable msg = new Hashtable(2);
	    long start, end;
	
	    start = System.currentTimeMillis();
	
	    msg.put("cmd", "play");
	    do {
		for (int i = framef; i <= framel; i++) {
		    if (stop) {
			return;
		    }
	
		    /* repaint the view */
		    msg.put("framef", i + "");
		    em.sendcommand(msg);
		    /* wait for the updateview to be over */
		    em.sync();
		}
	    } while (loop);
	    
	    // Reached only when a single run completes; a stopped run returns before this.
	    end = System.currentTimeMillis();
	    Util.dprint(1, this, "animation time " + (end - start));
	}
    }
}
