/*
 * Each test starts one product's applet with the 2D, 3D and graph tools and sends a load message
 * for a small data set. It then checks what that product's configuration chose: the plot's
 * data-set colour and style, an x tic label and the y tic format, the map's height and colour at
 * point 2, and the graph's popup menu for one item class. product must run first, because it sets
 * the three frame fields that plot, map and graph search, and it returns only once the plot holds
 * data. The generic run loads no geometry and skips map.
 */
import static org.junit.Assert.assertEquals;

import att.jiffy.ndata.DataGroup;
import att.jiffy.ndata.NumDataGroup;
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapView;
import att.jiffy.tool.PlotView;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.PopupMenu;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

import org.junit.Test;

/* Each product's applet, loading a set of items a, b, c (b is 3, or 30 and 5 with two fields)
 * into plot, map and graph: what its configuration decides. */
public class ProductsTest extends Harness {
    /**
     * Found by window title in product; the checks look up their views inside these frames.
     */
    Frame plotframe, mapframe, graphframe;

    /* loads name (class cls) with the geometry at geom; extra message pairs follow */
    void product(String run, String name, String cls, String geom, byte[] data, String... extra) throws Exception {
	// The data, and a geometry listing items a, b and c when geom is given, are put before the
	// applet starts and before the load names them.
	put(name, data);
	if (geom != null) put(geom, lines("a", "b", "c"));
	start(run, "swifttools=suiplot suigmap suigraph");
	plotframe = frame("SWIFT 2D View");
	mapframe = frame("SWIFT 3D View");
	graphframe = frame("SWIFT Graph View");
	clients(4);
	// The message is a flat list of key and value pairs; extra pairs go after format, which is how
	// gen passes geom, bggeom, cspec and hspec.
	Vector msg = new Vector(Arrays.asList("cmd", "load", "name", name, "class", cls, "format", "aggr"));
	msg.addAll(Arrays.asList(extra));
	client.send(msg.toArray());
	// The load counts as done once the plot's data set 0 has a value array, so every check after
	// product sees loaded data.
	NumDataGroup sets = (NumDataGroup)field(find(plotframe, PlotView.class), "datasets");
	waitfor(() -> sets.getvaluena(0) != null);
    }

    byte[] data() throws Exception {
	// Keys a, b and c with the values 0, 3 and 5, loaded by every product but gen.
	return aggr(new String[] { "a", "b", "c" }, 0, 3, 5);
    }

    void plot(Color color, String style, int tic, String label, String ytic) throws Exception {
	PlotView plot = find(plotframe, PlotView.class);
	NumDataGroup sets = (NumDataGroup)field(plot, "datasets");
	assertEquals(color, sets.getvaluena(0).getattribute("color"));
	// The generic and gen runs expect no style here, the other products dashed.
	assertEquals(style, sets.getvaluena(0).getattribute("style"));
	// tic indexes the plot's x tic labels; for example emea expects "1" at index 12 and fiber
	// expects "0" at index 0.
	assertEquals(label, ((StrArray)field(plot, "xtics")).getvaluestr(tic));
	// How 12345 prints on the y axis: 12345.0 for the generic run, 12,345 for every other product.
	assertEquals(ytic, plot.getytic(12345));
    }

    /* height and colour of item b, once the load has added its legend */
    StrArray map(float z, Color4f c) throws Exception {
	GMapView view = find(mapframe, GMapView.class);
	// The legend panel is the second child of the map view's parent.
	Container legends = (Container)view.getParent().getComponent(1);
	waitfor(() -> legends.getComponentCount() > 0);
	// Geometry set 0 is read; its points and colors attributes are arrays indexed by point.
	StrArray g = (StrArray)((DataGroup)field(view, "geomsets")).find(0);
	// Heights need only match to within 1e-5, so an expected value such as fr's 0.67179 is enough.
	assertEquals(z, ((Point3f[])g.getattribute("points"))[2].z, 1e-5);
	Color4f got = ((Color4f[])g.getattribute("colors"))[2];
	// Each component is rounded to five decimals before the strings are compared, so fr's expected
	// 0.79487 and 0.71282 can match a computed colour that exact Color4f equality might reject.
	assertEquals(c.toString(), new Color4f(Math.round(got.x * 1e5f) / 1e5f, Math.round(got.y * 1e5f) / 1e5f,
					       Math.round(got.z * 1e5f) / 1e5f, Math.round(got.w * 1e5f) / 1e5f).toString());
	return g;
    }

    void graph(String cls, String... items) throws Exception {
	// The popup menus sit in the menus table of the vd field of the graph frame's first window
	// listener, keyed by item class name.
	Hashtable menus = (Hashtable)field(field(graphframe.getWindowListeners()[0], "vd"), "menus");
	PopupMenu menu = (PopupMenu)menus.get(cls);
	// Checking the count first makes an extra or missing entry fail even when the leading labels
	// match.
	assertEquals(items.length, menu.getItemCount());
	for (int i = 0; i < items.length; i++) assertEquals(items[i], menu.getItem(i).getLabel());
    }

    @Test
    public void generic() throws Exception {
	// Geometry is null here, so no map check follows.
	product("SwiftRun", "/gen/plain.aggr", "x", null, data());
	plot(Color.white, null, 2, "2", "12345.0");
	graph("ALL", "show Info");
    }

    @Test
    public void cdd() throws Exception {
	product("CDDRun", "/cdd/avg/d1/p.ncall.a.s1.aggr", "npanxxloc", "cdd/avg/lerg/npanxxloc_lines.single", data());
	plot(Color.cyan, "dashed", 6, "1", "12,345");
	map(.6f, new Color4f(0, 1, 1, 1));
	graph("ALL", "show Info");
    }

    @Test
    public void emea() throws Exception {
	product("EMEARun", "/emea/avg/d1/x.topo.aggr", "lnode", "emea/avg/d1/lnode_lines.single", data());
	plot(Color.green, "dashed", 12, "1", "12,345");
	map(0, new Color4f(0, 1, 0, .9f));
	graph("lnode", "show Ports", "show Port Connections", "show Switches", "show Switch Connections",
	      "show Locations", "show Location Connections");
    }

    @Test
    public void fiber() throws Exception {
	product("FIBERRun", "/fiber/avg/d1/x.aggr", "fiber", "fiber/avg/d1/fiber_polys.single", data());
	plot(Color.green, "dashed", 0, "0", "12,345");
	map(0, new Color4f(0, 1, 0, .9f));
	graph("fiber", "Show Information", "Show Loss Data");
    }

    @Test
    public void fr() throws Exception {
	// fr also needs a border geometry, put before the load; its colour is checked below on the
	// map's bggeom.
	put("fr/avg/total/border_polys.single", lines("border"));
	product("FRRun", "/fr/avg/d1/x.aggr", "gport", "fr/avg/total/gport_lines.single", data());
	plot(Color.blue, "dashed", 1, "1", "12,345");
	map(.67179f, new Color4f(0, 0, .79487f, .71282f));
	Object bg = field(find(mapframe, GMapView.class), "bggeom");
	// The background comes out half-transparent white.
	assertEquals(new Color4f(1, 1, 1, .5f), ((Color4f[])field(bg, "colors"))[0]);
	graph("gport", "show Ports", "show Trunks", "show PVCs");
    }

    @Test
    public void gen() throws Exception {
	// gen's data has its own info file beside it, put before the load.
	put("gen/d/x.aggr.info.txt", "0\n100\n0\n10\n".getBytes());
	// The header arguments are those of RulesTest's version 4 file with two fields; geom and
	// bggeom name the same file, and cspec splits the range at 50% into blue below and red above.
	product("GENRun", "/gen/d/x.aggr", "any", "gen/d/geom.single", aggr(4, 6, 5, 2, new String[] { "a", "b", "c" }, 0, 0, 30, 5, 80, 10),
		"geom", "/gen/d/geom.single", "bggeom", "/gen/d/geom.single",
		"cspec", "0 50% blue|50% 100% red", "hspec", "0 100% 0 2");
	plot(Color.white, null, 0, "0", "12,345");
	// Point 2 is expected at height 1 in blue, the lower half of cspec.
	map(1, new Color4f(0, 0, 1, .8f));
	graph("ALL", "Show Information");
    }

    @Test
    public void med() throws Exception {
	product("MEDRun", "/med/avg/d1/x.ncall.aggr", "p1", "med/avg/loc/p1_lines.single", data());
	plot(Color.green, "dashed", 2, "2", "12,345");
	map(4.8f, new Color4f(0, 1, 0, 1));
	graph("ALL", "show Info");
    }

    @Test
    public void mnoc() throws Exception {
	product("MNOCRun", "/mnoc/avg/d1/x.stats.aggr", "port", "mnoc/avg/d1/port_lines.single", data());
	plot(Color.blue, "dashed", 12, "1", "12,345");
	map(0, new Color4f(0, 0, 1, .9f));
	graph("ALL", "Item Information");
    }

    @Test
    public void xray() throws Exception {
	product("XRAYRun", "/xray/avg/d1/olnstg.util.aggr", "olnstg", "xray/avg/d1/olnstg_polys.single", data());
	plot(Color.white, "dashed", 6, "6", "12,345");
	map(0, new Color4f(0, 0, 1, .7f));
	// The menu is looked up under iponode, though the loaded class is olnstg.
	graph("iponode", "Show Information", "Show Details", "Show Router Info");
    }
}
