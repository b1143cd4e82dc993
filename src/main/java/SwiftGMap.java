/*
 * Runs the 3D map tool. It builds one map window, then answers messages from the message server to
 * load, unload, reload, focus and play data sets drawn over geometry. A load reads an AGGR set and
 * its geometry through the reader and maps each geometry item to a data index. It then hands data,
 * geometry and map to the GMapView under the index the loaded sets give it, and adds a colored
 * legend row. Unload and focus act only on names that a load inserted, reload walks every loaded
 * set, and play and reload share the current frame in framei.
 */
import att.jiffy.msgsvc.EventHandler;
import att.jiffy.msgsvc.EventManager;
import att.jiffy.ndata.NumArray;
import att.jiffy.ndata.NumDataGroup;
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.tool.GMapView;
import att.jiffy.util.Util;

import java.applet.Applet;
import java.awt.BorderLayout;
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
 * 	Map Viewer tool:
 * 	geometry colored and raised by the data of each loaded set,
 * 	frame by frame.
 */

public class SwiftGMap extends Applet implements ActionListener {
    /* instance */
    SwiftConfig config;
    /**
     * The sets inserted by the load handler; find, insert and remove keep it in step with the
     * view, and its order Vector is what reload walks.
     */
    SwiftLoadedSets loadedsets;
    /**
     * Set by connect2dserver and used by both the load and the reload handlers to read data and
     * geometry.
     */
    SwiftReader reader;

    /**
     * When the configuration yields no event manager, connect2mserver registers no handler and the
     * window only shows its empty map.
     */
    EventManager em;

    /* ui */
    ViewData mainview;

    /**
     * What one map window holds: its frame, the map view in the center, the legend rows below it,
     * and the background geometry shared by every set in that window.
     */
    class ViewData {
	Color[] colors;
	Frame gmapframe;
	Panel panel;
	GMapView gmapview;
	Panel legendpanel;
	StrArray bggeometry;
    }

    /* play */
    int framei = 0;


    /* constructor */

    public SwiftGMap(SwiftConfig _config) {
	config = _config;
	// Marks the configuration as serving the map tool before anything else reads it.
	config.setintool(SwiftConfig.SWIFT_INGMAP);
	config.dumpconfig();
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

	// The canvas colors from the gmap section go to the GMapView when it is built below.
	viewdata.colors = config.getColorParameter("gmap", "canvas");

	/* map frame */
	viewdata.gmapframe = new Frame("Map");
	viewdata.gmapframe.setMenuBar(createmenubar(viewdata));

	/* border layout */
	viewdata.panel = new Panel();
	viewdata.gmapframe.add(viewdata.panel);
	viewdata.panel.setLayout(new BorderLayout());

	/* map panel */
	viewdata.gmapview = new GMapView(viewdata.colors);

	/* legends */
	viewdata.legendpanel = new Panel();
	// Zero rows with one column gives every legend entry its own full-width row under the map.
	viewdata.legendpanel.setLayout(new GridLayout(0, 1, 0, 0));

	viewdata.panel.add(viewdata.gmapview, "Center");
	viewdata.panel.add(viewdata.legendpanel, "South");

	// Packing comes before the configured location and size, so the configured size replaces the
	// packed one.
	viewdata.gmapframe.pack();

	/* position, size and title from the configuration */
	if ((s = config.getParameter("gmap", "vieworigin", "0,0")) != null) {
	    String[] buf;
	    // The value must split into exactly two numbers, as in the default 0,0; any other shape
	    // leaves the frame where pack put it.
	    if ((buf = Util.tokenize(s, ",")) != null && buf.length == 2) {
		viewdata.gmapframe.setLocation(Util.atoi(buf[0]), Util.atoi(buf[1]));
	    }
	}

	if ((s = config.getParameter("gmap", "viewsize", "400,400")) != null) {
	    String[] buf;
	    if ((buf = Util.tokenize(s, ",")) != null && buf.length == 2) {
		viewdata.gmapframe.setSize(Util.atoi(buf[0]), Util.atoi(buf[1]));
	    }
	}

	if ((s = config.getParameter("gmap", "title", "SWIFT 3D View")) != null) {
	    viewdata.gmapframe.setTitle(s);
	}

	// Shown only after size, place and title are set.
	viewdata.gmapframe.show();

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
	    /* load a new dataarchive with its geometry */
	    public void action(Hashtable msg) {
		String name;
		SwiftLoadedSet set;

		// A load needs a name, the aggr format, and a name that is not loaded yet; anything else
		// is dropped without changes.
		if ((name = (String)msg.get("name")) == null) {
		    return;
		}
		String format;
		if ((format = (String)msg.get("format")) == null ||
		    !format.equals("aggr")) {
		    return;
		}

		if ((set = loadedsets.find(name)) != null) {
		    Util.dprint(SwiftGMap.this, "dataset " + name + " already loaded");
		    return;
		}

		Util.dprint(SwiftGMap.this, "loading " + name);

		/* clone the msg */
		Hashtable live = (Hashtable)msg.clone();

		// The clone in live is what the reader and the set keep, while msg itself is checked here
		// and later gets the color name written back.
		if (!config.allowinsertbase(msg)) {
		    return;
		}

		/* aggr */
		Aggr aggr;
		// Each failure from here on returns before any color is grabbed or any set is inserted.
		if ((aggr = reader.updateaggr(live)) == null) {
		    Util.dprint(SwiftGMap.this, "cannot load dataset " + name);
		    return;
		}
		NumDataGroup data;
		if ((data = aggr.tondg()) == null) {
		    Util.dprint(SwiftGMap.this, "cannot generate data for dataset " + name);
		    return;
		}

		/* geometry */
		Hashtable geomattr = (Hashtable)msg.get("geomattr");
		Geom geom;
		if (geomattr == null ||
		    (geom = reader.updategeom((String)geomattr.get("name"))) == null) {
		    Util.dprint(SwiftGMap.this, "cannot load geometry for dataset " + name);
		    return;
		}
		StrArray geometry = geom.tosa(geomattr.get("color"));

		/* background, once or on request */
		Hashtable bggeomattr = (Hashtable)msg.get("bggeomattr");
		// The background is read for the first load that names one, and again only when a load
		// sets bggeomreload to yes; if it cannot be read, that is reported but the load goes on.
		if (bggeomattr != null &&
		    (mainview.bggeometry == null || "yes".equals(msg.get("bggeomreload")))) {
		    Geom bggeom;
		    if ((bggeom = reader.updategeom((String)bggeomattr.get("name"))) == null) {
			Util.dprint(SwiftGMap.this, "cannot load background for dataset " + name);
		    } else {
			mainview.bggeometry = bggeom.tosa(bggeomattr.get("color"));
			mainview.gmapview.insertbggeomset(mainview.bggeometry);
		    }
		}

		/* map: geometry item to data index */
		Hashtable dict = (Hashtable)data.getattribute("dict");
		// For each geometry item the map holds its index in the data dictionary, or -1 when the
		// data lacks it; items a, b, c with a dictionary a=0, c=1 give 0, -1, 1.
		String[] items = geometry.getdata();
		int[] m = new int[items.length];
		for (int i = 0; i < items.length; i++) {
		    Integer index = (Integer)dict.get(items[i]);
		    m[i] = (index == null) ? -1 : index.intValue();
		}
		NumArray map = new NumArray(m);
		GMapV2G v2g;
		if ((v2g = config.createv2g(name, msg)) == null) {
		    Util.dprint(SwiftGMap.this, "cannot create map for dataset " + name);
		    return;
		}
		map.setattribute("v2g", v2g);

		Color color;
		// The color is granted from the requested name and its name is written back into msg;
		// unload releases the same color.
		data.setattribute("color", color = config.colorutil.grab((String)msg.get("color")));
		msg.put("color", config.colorutil.toname(color));

		// The index given by insert is the key the view, the unload and the reload use for this
		// set.
		set = loadedsets.insert(name);
		set.setdata(live, mainview);
		set.setgmapdata(aggr, geom, data, geometry, mainview.bggeometry, map);
		set.color = color;

		mainview.gmapview.insertdataset(set.index, data, geometry, map);

		/* legend */
		set.legendentry = createlegend(set);
		mainview.legendpanel.add(set.legendentry);
		// Validating lays out the new legend row.
		mainview.gmapframe.validate();
	    }
	});

	/* unload */
	em.addevent("unload", new EventHandler(em) {
	    public void action(Hashtable msg) {
		String name;
		SwiftLoadedSet set;

		if ((name = (String)msg.get("name")) == null) {
		    return;
		}

		Util.dprint(SwiftGMap.this, "unloading " + name);

		if ((set = loadedsets.find(name)) == null) {
		    return;
		}

		// The color is released and the set taken out of the view before its name is removed from
		// the loaded sets.
		config.colorutil.release(set.color);
		mainview.gmapview.removedataset(set.index);
		loadedsets.remove(name);

		mainview.legendpanel.remove(set.legendentry);
		mainview.gmapframe.validate();
	    }
	});

	/* reload */
	em.addevent("reload", new EventHandler(em) {
	    public void action(Hashtable msg) {
		SwiftLoadedSet set;

		for (int i = 0; i < loadedsets.order.size(); i++) {
		    if ((set = (SwiftLoadedSet)loadedsets.order.elementAt(i)) == null) {
			continue;
		    }

		    Util.dprint(SwiftGMap.this, "updating " + set.name);

		    // When updateaggr returns false the set is skipped and its drawn data stays as it was.
		    if (!reader.updateaggr(set.aggr)) {
			continue;
		    }

		    NumDataGroup data;
		    if ((data = set.aggr.tondg()) == null) {
			Util.dprint(SwiftGMap.this, "cannot generate data for dataset " + set.name);
			continue;
		    }
		    // The new data takes over the attributes held by set.aggrdata.
		    data.cloneattributes(set.aggrdata);
		    set.setgmapdata(null, null, data, null, null, null);

		    mainview.gmapview.updatedataset(set.index, data, null, null);
		}

		/* updatedataset leaves the remap to the next setframe */
		mainview.gmapview.setframe(framei);
	    }
	});

	/* focus */
	em.addevent("focus", new EventHandler(em) {
	    public void action(Hashtable msg) {
		SwiftLoadedSet set;
		String name;

		// Focus needs a loaded name and a Vector of items, which go to the view as they are.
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

		mainview.gmapview.focusdataset(set.index, itms);
	    }
	});

	/* play */
	em.addevent("play", new EventHandler(em) {
	    public void action(Hashtable msg) {
		// Kept in framei so that reload can re-apply the frame being shown.
		framei = Util.atoi((String)msg.get("framef"));
		Util.dprint(1, SwiftGMap.this, "play " + framei);
		mainview.gmapview.setframe(framei);
	    }
	});

	// Started only after every handler has been registered.
	em.start();
    }

    /**
     * Create the "mode" menu bar.
     */
    MenuBar createmenubar(ViewData viewdata) {
	MenuBar mainMenuBar = new MenuBar();
	Menu m;
	MenuItem mi;
	// Label and command suffix in pairs, hence the step of 2 in the loop below.
	String[] modes = { "Tilt", "tilt", "Zoom", "zoom", "Move", "move", "Select", "select" };

	m = new Menu("Mode");
	for (int i = 0; i < modes.length; i += 2) {
	    mi = new MenuItem(modes[i]);
	    // Commands take the form action|what, which actionPerformed splits apart.
	    mi.setActionCommand("mode|" + modes[i+1]);
	    mi.addActionListener(this);
	    m.add(mi);
	}
	mi = new MenuItem("Reset View");
	mi.setActionCommand("reset|menu");
	mi.addActionListener(this);
	m.add(mi);
	mainMenuBar.add(m);

	return mainMenuBar;
    }

    /* legend label in the set's color */
    Panel createlegend(SwiftLoadedSet set) {
	Panel legend = new Panel();
	// The set's label is drawn in its own color on black, right-aligned in its row.
	legend.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	legend.setBackground(Color.black);

	Label label = new Label(set.label);
	label.setBackground(Color.black);
	label.setForeground(set.color);
	legend.add(label);

	return legend;
    }

    public Window getwindow() {
	return mainview.gmapframe;
    }


    /**
     * Menu actions.
     */
    public void actionPerformed(ActionEvent evt) {
	// Only menu items carry the commands built in createmenubar.
	if (!(evt.getSource() instanceof MenuItem)) {
	    return;
	}
	String cmd = ((MenuItem)evt.getSource()).getActionCommand();
	// Split at the first bar, so mode|zoom gives action mode and what zoom; every command built in
	// createmenubar contains a bar.
	String action = cmd.substring(0, cmd.indexOf("|"));
	String what = cmd.substring(cmd.indexOf("|")+1);

	if (action.equals("mode")) {
	    mainview.gmapview.setmovemode(what);
	}
	if (action.equals("reset")) {
	    mainview.gmapview.resetview();
	}
    }
}
