/*
 * Shows each graph dataset in its own AWT frame, plus a permanent "focus" frame, and keeps them in
 * a SwiftLoadedSets registry keyed by name. Messages from the event manager (load, unload, reload,
 * focus, play) drive reading graphs through the reader, converting them to StrArray data, creating
 * or updating views and rebuilding legends. Clicking a node in a graph view opens a popup menu
 * chosen by node type; picking an entry fills a load message cloned from that view's template and
 * sends it back through the event manager. The fields menuitem, menumsg, framei and qn are shared
 * between the view callbacks, the menu handler and the event handlers.
 */
import att.jiffy.msgsvc.EventHandler;
import att.jiffy.msgsvc.EventManager;
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GraphView;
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
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

/* SwiftGraph
 * Graph viewer, one frame per loaded dataset, with popup menus
 * for attribute selection
 */

public class SwiftGraph extends Applet implements ActionListener {

  SwiftConfig config;
  SwiftLoadedSets loadedsets;
  /**
   * Permanent set named "focus" that owns mainview; the focus handler replaces its contents, and
   * closing its frame never unloads it.
   */
  SwiftLoadedSet mainls;
  SwiftReader reader;
  EventManager em;

  ViewData mainview;
  /**
   * Closing a frame sends an unload command carrying the view's message, whose "name" lets the
   * unload handler find the set; views without a message, and the main view, are skipped.
   */
  static class WA extends WindowAdapter {
    ViewData vd = null;
    final SwiftGraph graph;
    public WA(SwiftGraph _graph,ViewData _vd) {
      graph = _graph;
      vd = _vd;
    }
    public void windowClosing(WindowEvent e) {
      if(vd == null)
        return;
      if(vd.msg == null)
        return;
      if(vd == graph.mainview)
        return;
      vd.msg.put("cmd","unload");
      graph.em.sendcommand(vd.msg);
    }
  }
  /**
   * Per-frame state; omodeval is copied as "format" into load messages built from this view, menus
   * maps a node type (or "ALL") to its popup menu, and legends/oldlegends are swapped by
   * updatelegends.
   */
  class ViewData {
    Color[] colors;
    Frame graphframe;
    Panel panel;
    GraphView graphview;
    Panel legendpanel;
    Vector legends;
    Vector oldlegends;
    Hashtable menus;
    String omodeval = "graph";
    Hashtable msg;

  }
  /**
   * Current frame index, set by play events and used as both framef and framel of popup load
   * messages.
   */
  int framei = 0;
  Hashtable menu2viewdata; //view data associated with omode menu items

  /**
   * Counter appended to every loaded name, so repeated loads get distinct keys, e.g. "net" becomes
   * "net0", then "net1".
   */
  int id;
  /**
   * Query counter that makes generated names unique, e.g. prefix "net" gives "net.query" + suffix
   * + ".0", then ".1".
   */
  int qn = 0;

  Menu filemenu;
  Menu omodemenu;
  Menu helpmenu;
  /**
   * Handshake between the popup and actionPerformed: the popup fills menumsg and clears menuitem,
   * and a chosen gmenu item sets menuitem before selectionnotify2 sends menumsg.
   */
  String menuitem = null;
  Hashtable menumsg = null;

  public SwiftGraph(SwiftConfig _config) { 

    config = _config;
    config.setintool(SwiftConfig.SWIFT_INGRAPH);

    menu2viewdata = new Hashtable();
    loadedsets = new SwiftLoadedSets();
    // The main view is created before the focus set so the set can hold it; with a null message,
    // setdata leaves msg and label unset.
    mainview = createview();
    mainls = loadedsets.insert("focus");
    mainls.setdata(null,mainview);
    mainls.setgraphdata(null,null);
    mainls.color = Color.white;

    // The event manager is started here, before the reader exists.
    connect2mserver();
    connect2dserver();
    updatelegends();

  }

  //creates a new view frame with its graph view, legend panel and menus
  ViewData createview() { 

    //create the visual elements
    ViewData viewdata = new ViewData();

    viewdata.colors = config.getColorParameter("graph","canvas");

    //create the frame and add the handler
    viewdata.graphframe = new Frame("Graph");
    viewdata.graphframe.addWindowListener(new WA(this,viewdata));

    //create the menubar
    viewdata.graphframe.setMenuBar(createmenubar(viewdata));

    //sub panel to put together the graph view and legend (south) panels
    viewdata.panel = new Panel();
    viewdata.graphframe.add(viewdata.panel);
    viewdata.panel.setLayout(new BorderLayout());

    //create the graph view
    viewdata.msg = new Hashtable();

    // Overrides the node selection callback; any null argument ignores the click, and a type with
    // no popup menu of its own falls back to the "ALL" menu, or nothing happens.
    viewdata.graphview = new GraphView(viewdata.colors) {
      public void selectionnotify(String itemi, String type, String prefix, int x, int y) {
	if(itemi == null)
	  return;
	if(type == null)
	  return;
	if(prefix == null)
	  return;

	PopupMenu menu;
	if((menu  = (PopupMenu)viewdata.menus.get(type)) == null &&
	   (menu  = (PopupMenu)viewdata.menus.get("ALL")) == null) {
	  return;
	}

	// Cloned so the per-query keys below change only the copy, not the view's template message.
	menumsg = (Hashtable)viewdata.msg.clone();
	menumsg.put("cmd","load"); 
	menumsg.put("items",itemi); 
	menumsg.put("framef",new Integer(framei));
	menumsg.put("framel",new Integer(framei));
	menumsg.put("format",viewdata.omodeval);
	menumsg.put("class",type); 
	menumsg.put("name",prefix+".query"+config.getsuffix()+"."+qn++); 
	menumsg.put("prefprefix",config.prefprefix); 
	// Cleared so that selectionnotify2 sends nothing until a gmenu item of this popup is actually
	// chosen.
	menuitem = null;
	menu.show(this,x,y);

      }
    };
    viewdata.legendpanel = new Panel();
    viewdata.legendpanel.setLayout(new GridLayout(0,1,0,0));

    viewdata.panel.add(viewdata.graphview,"Center");
    viewdata.panel.add(viewdata.legendpanel,"South");


    // Packed first; the configured size applied below then overrides the packed size.
    viewdata.graphframe.pack();
    String vieworigin;
    if((vieworigin= config.getParameter("graph", "vieworigin", 
					"0,0")) != null) {
      String[] coords = Util.tokenize(vieworigin,",");
      // Applied only when the value splits into exactly two parts, e.g. "100,50" places the frame
      // at (100,50), while "100" is ignored.
      if(coords != null && coords.length == 2)
	viewdata.graphframe.setLocation(Util.atoi(coords[0]),Util.atoi(coords[1]));
    }
    String viewsize;
    if((viewsize= config.getParameter("graph", "viewsize", 
				      "400,400")) != null) {
      String[] coords = Util.tokenize(viewsize,",");
      if(coords != null && coords.length == 2)
	viewdata.graphframe.setSize(Util.atoi(coords[0]),Util.atoi(coords[1]));
    }

    String title;
    if((title = config.getParameter("graph","title","SWIFT Graph View")) != null)
      viewdata.graphframe.setTitle(title);

    viewdata.legends = new Vector();

    //show the frame
    viewdata.graphframe.show();

    return viewdata;
  }

  //method called by constructor only
  void connect2dserver() { 
    reader = config.createreader();
  }

  /*******************************************************/
  /*connect to MSERVER                                   */
  /*******************************************************/
  //method called by constructor only
  void connect2mserver() { 

    em = config.createeventmanager();
    if(em == null) return;
    // Accepts only messages with a name and format "graph"; the set stores a clone of the message
    // with the counter-suffixed name, and its graph, StrArray form and grabbed color.
    em.addevent("load",new EventHandler(em) {
      public void action(Hashtable msg) {
	String name;
	if((name = (String)msg.get("name")) == null) {
	  return;
	}
	String basename = name;
	name += id++;
	String format;
	if((format = (String)msg.get("format")) == null)
	  return;
	if(!format.equals("graph"))
	  return;

	// The suffix makes this match only when base name and counter concatenate to an existing key,
	// e.g. "a1" with counter 0 and "a" with counter 10 both give "a10".
	if(loadedsets.find(name) != null) {
	  Util.dprint(SwiftGraph.this,"dataset "+name+" already loaded");
	  return;
	}

	Util.dprint(SwiftGraph.this,"loading "+name);

	Hashtable msg1 = (Hashtable)msg.clone();
	if(!config.allowinsertbase(msg))
	  return;

	Graph graph;
	if((graph = reader.updategraph(msg1)) == null) {
	  Util.dprint(SwiftGraph.this,"cannot load dataset "+basename);
	  return;
	}

	StrArray graphdata;
	if((graphdata = graph.tosa()) == null) {
	  Util.dprint(SwiftGraph.this,"cannot generate dataset "+basename);
	  return;
	}
	Color color = config.colorutil.grab((String)msg.get("color"));
	graphdata.setattribute("color",color);
	// Written to the incoming message after the clone was taken, so msg1 keeps the requested color
	// value.
	msg.put("color",config.colorutil.toname(color));

	// Every loaded dataset gets its own new frame.
	ViewData viewdata = createview();
	viewdata.graphview.insertset(graphdata);

	SwiftLoadedSet ls = loadedsets.insert(name);
	ls.setdata(msg1,viewdata);
	// The view shares the set's message object, so the name replaced here is the one the window
	// closer sends back in its unload command.
	viewdata.msg = msg1;
	viewdata.msg.put("name",name);

	ls.setgraphdata(graph,graphdata);
	ls.color = color;

	updatelegends();

      }
    });

    // Returns the color to the pool, clears and disposes the frame, then removes the name; the
    // registry keeps a null slot at the set's index, which every loop over order skips.
    em.addevent("unload",new EventHandler(em) {
      public void action(Hashtable msg) {
	String name;
	if((name = (String)msg.get("name")) == null)
	  return;
	Util.dprint(SwiftGraph.this,"unloading "+name);
	SwiftLoadedSet ls;
	if((ls = loadedsets.find(name)) == null)
	  return;

	config.colorutil.release(ls.color);	

	((ViewData)ls.viewdata).graphview.removeset();
	((ViewData)ls.viewdata).graphframe.dispose();
	loadedsets.remove(name);
	updatelegends();
      }
    });

    em.addevent("reload",new EventHandler(em) {
      Hashtable names = new Hashtable();
      public void action(Hashtable msg) {
	names.clear();
	String name;
	if((name = (String)msg.get("name")) == null) {
	  Vector tmp;
	  if((tmp = (Vector)msg.get("names")) != null) {
	    for(int i = 0; i < tmp.size(); i++)
	      names.put((String)tmp.elementAt(i),(String)tmp.elementAt(i)); 
	  } else {
	    for(int i = 0; i < loadedsets.order.size(); i++) {
	      SwiftLoadedSet ls = (SwiftLoadedSet)loadedsets.order.elementAt(i);
	      if(ls == null)
		continue;
	      names.put(ls.name,ls.name); 
	    }
	  }
	} else {
	  names.put(name,name); 
	}
	// Each set's existing Graph is refreshed in place, where the overload taking a Graph reports
	// success as a boolean; the new StrArray copies attributes such as color from the previous
	// one.
	for(int i = 0; i < loadedsets.order.size(); i++) {
	  SwiftLoadedSet ls = (SwiftLoadedSet)loadedsets.order.elementAt(i);
	  if(ls == null)
	    continue;
	  Util.dprint(SwiftGraph.this,"updating "+ls.name);
	  ViewData viewdata = (ViewData)ls.viewdata;
	  if(!reader.updategraph(ls.graph))
	    continue;
	  StrArray graphdata;
	  if((graphdata = ls.graph.tosa()) == null) {
	    Util.dprint(SwiftGraph.this,"cannot generate dataset "+ls.name);
	    continue;
	  }
	  graphdata.cloneattributes(ls.graphdata);
	  viewdata.graphview.updateset(graphdata);

	  // A null graph keeps the stored Graph and its serial number; only the display data is
	  // replaced.
	  ls.setgraphdata(null,graphdata);
	  updatelegends();
	}
      }

    });

    // Re-queries the focused item as a "focusgraph" graph under a fresh name, and shows the result
    // in the main view, whose template becomes the original message without "coords".
    em.addevent("focus",new EventHandler(em) {
      public void action(Hashtable msg) {
	Hashtable msg2 = (Hashtable)msg.clone();
	msg2.remove("coords");

	String name = (String)msg.get("name");
	msg.put("format","graph");
	msg.put("query","focusgraph");
	msg.put("name",name+".query"+config.getsuffix()+"."+qn++); 
	Graph graph;
	if((graph = reader.updategraph(msg)) == null) {
	  return;
	}

	StrArray graphdata;
	if((graphdata = graph.tosa()) == null) {
	  Util.dprint(SwiftGraph.this,"cannot generate focus dataset");
	  return;
	}
	// setdata also removes "cmd" from msg2 and takes the label from msg2's "label", or else the
	// set name "focus".
	mainls.setdata(msg2, null);
	((ViewData)mainls.viewdata).msg = msg2;
	((ViewData)mainls.viewdata).graphview.updateset(graphdata);

	updatelegends();
      }
    });


    em.addevent("play",new EventHandler(em) {
      public void action(Hashtable msg) {
	framei = Util.atoi((String)msg.get("framef"));
	Util.dprint(1,SwiftGraph.this,"play "+framei);
      }
    });

    // Modes are set before start so they apply to the first message handled.
    em.setechomode(true);
    em.setsyncmode(false);
    em.start();
  }

  //method called by createview() only
  // create the menubar and add the corresponding handlers
  MenuBar createmenubar(ViewData viewdata) {
  
    MenuBar menubar = new MenuBar();

    filemenu = new Menu("File");
    MenuItem item;
    item = new MenuItem("Play Once");
    item.setActionCommand("once|menu");
    item.addActionListener(this);
    filemenu.add(item);
    item = new MenuItem("Play Loop");
    item.setActionCommand("loop|menu");
    item.addActionListener(this);
    filemenu.add(item);
    item = new MenuItem("Unfocus");
    item.setActionCommand("unfocus|menu");
    item.addActionListener(this);
    filemenu.add(item);
    menubar.add(filemenu);

    omodemenu = new Menu("Mode");
    item = new MenuItem("Graph Mode");
    item.setActionCommand("graph|menu");
    item.addActionListener(this);
    omodemenu.add(item);
    menu2viewdata.put(item,viewdata);
    item = new MenuItem("Text Mode");
    item.setActionCommand("text|menu");
    item.addActionListener(this);
    omodemenu.add(item);
    menu2viewdata.put(item,viewdata);
    item = new MenuItem("Aggr Mode");
    item.setActionCommand("aggr|menu");
    item.addActionListener(this);
    omodemenu.add(item);
    menu2viewdata.put(item,viewdata);

    menubar.add(omodemenu);
  
    helpmenu = new Menu("Help");
    item = new MenuItem("Instructions");
    item.setActionCommand("help|map");
    item.addActionListener(this);
    helpmenu.add(item);
    menubar.setHelpMenu(helpmenu);

    // Each row is a node type followed by name/action pairs, e.g. {"host","Show","conn|text"}
    // gives a popup item "Show" with command "gmenu|conn|text"; a row holding only a type gives an
    // empty popup.
    String[][] menunames = config.getgraphmenus();
    PopupMenu popupmenu;
    viewdata.menus = new Hashtable();
    for(int i = 0; i < menunames.length; i++) {
      if(menunames[i].length < 1)
	continue;
      String type = menunames[i][0];
      popupmenu = new PopupMenu();
      for(int j = 1; j < menunames[i].length; j += 2) {
	String name = menunames[i][j];
	String action = menunames[i][j+1];
	MenuItem item1 = new MenuItem(name);
	item1.setActionCommand("gmenu|"+action);
	item1.addActionListener(this);
	popupmenu.add(item1);
      }

      //must be added to a frame to work
      viewdata.graphframe.add(popupmenu);
      viewdata.menus.put(type,popupmenu);
    }

    return(menubar);
  }

  //rebuilds the legend entries of each loaded set's view, adding new
  //entries and removing stale ones from the legend panels
  void updatelegends() {
    // Four passes: mark every view, move each view's current legends to oldlegends once, keep or
    // create each set's legend entry, then remove entries left in oldlegends and revalidate.
    SwiftLoadedSet ls;
    for(int i = 0; i < loadedsets.order.size(); i++) {
      if((ls=((SwiftLoadedSet)loadedsets.order.elementAt(i))) == null)
	continue;
      ((ViewData)ls.viewdata).oldlegends = null;
    }

    for(int i = 0; i < loadedsets.order.size(); i++) {
      if((ls=((SwiftLoadedSet)loadedsets.order.elementAt(i))) == null)
	continue;
      ViewData viewdata = (ViewData)ls.viewdata;
      // The null test makes the swap happen once per view even if two sets share a view, so an
      // entry added for the first set is not discarded.
      if(viewdata.oldlegends == null){
	viewdata.oldlegends = viewdata.legends;
	viewdata.legends = new Vector();
      }
    }

    for(int i = 0; i < loadedsets.order.size(); i++) {
      if((ls=((SwiftLoadedSet)loadedsets.order.elementAt(i))) == null)
	continue;
      ViewData viewdata = (ViewData)ls.viewdata;
      Panel panel = ls.legendentry;
      // A set's legend entry is created only once and reused on later rebuilds.
      if(panel == null) {
	ls.legendentry = panel = createlegendbuttons(ls);
	viewdata.legendpanel.add(panel);
      }
      viewdata.legends.addElement(panel);
      viewdata.oldlegends.removeElement(panel);
    }

    for(int i = 0; i < loadedsets.order.size(); i++) {
      if((ls=((SwiftLoadedSet)loadedsets.order.elementAt(i))) == null)
	continue;
      ViewData viewdata = (ViewData)ls.viewdata;
      if(viewdata.oldlegends == null)
	continue;
      for(int j = 0; j < viewdata.oldlegends.size(); j++) {
	viewdata.legendpanel.remove((Panel)viewdata.oldlegends.elementAt(j));
      }
      viewdata.legendpanel.validate();
      viewdata.graphframe.validate();
    }

  }

  //method called by updatelegends() only
  Panel createlegendbuttons(SwiftLoadedSet ls) {
    Panel panel;
    panel = new Panel();
    // Right-aligned black strip whose label shows the set's label in the set's assigned color.
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
    panel.setBackground(Color.black);

    Label label;
    if(ls.name != null) {
      label = new Label(ls.label);
      label.setBackground(Color.black);
      label.setForeground(ls.color);
      panel.add(label);
    }

    return panel;
  }

  //method called internally from listener
  public void selectionnotify2() {
    if(menuitem == null)
      return;
    int i;
    // An action may carry a format after "|", e.g. "conn|text" sets format "text" and query
    // "conn"; without it the format stays the view's mode from the popup.
    if((i = menuitem.indexOf("|")) != -1) {
      menumsg.put("format",menuitem.substring(i+1));
      menuitem = menuitem.substring(0,i);
    }
    menumsg.put("query",menuitem); 

    em.sendcommand(menumsg);
  }

  //returns the frame of the main view
  public Window getwindow() { return mainview.graphframe; }

  //handler for menu items
  public void actionPerformed(ActionEvent e){
    Object obj=e.getSource();
    String command;
    if(obj instanceof Button){
      command=((Button)obj).getActionCommand();
    }
    else if(obj instanceof MenuItem){
      command=((MenuItem)obj).getActionCommand();
    }	else {
      return;
    }

    // Splits at the first "|", e.g. "gmenu|conn|text" gives key "gmenu" and name "conn|text";
    // every command set in this class contains "|".
    int k = command.indexOf("|");
    String key = command.substring(0,k);
    String name = command.substring(k+1);

    // Mode items change only the mode of the frame they belong to, looked up through
    // menu2viewdata, and relabel that frame's Mode menu.
    if(key.equals("graph")) {
      ((ViewData)menu2viewdata.get(obj)).omodeval = "graph";
      ((Menu)((MenuItem)obj).getParent()).setLabel("Mode: Graph");
    } else if(key.equals("text")) {
      ((ViewData)menu2viewdata.get(obj)).omodeval = "text";
      ((Menu)((MenuItem)obj).getParent()).setLabel("Mode: Text");
    } else if(key.equals("aggr")) {
      ((ViewData)menu2viewdata.get(obj)).omodeval = "aggr";
      ((Menu)((MenuItem)obj).getParent()).setLabel("Mode: Aggr");
    } else if(key.equals("gmenu")) {
      menuitem = name;
      selectionnotify2();
    }

  }


}
