/*
 * Shows a graph parsed from a StrArray's "graphdata" bytes in a scrollable GrappaPanel. The
 * constructor builds one Graph, panel and listener. Setting or removing a set resets that same
 * Graph and parses into it, so the panel and listener stay bound to it. Pressing an element
 * highlights it and clears the previous one, then reports its itemi, class and name attributes
 * through selectionnotify, with a position relative to the visible viewport.
 */
package att.jiffy.tool;

import att.grappa.Attribute;
import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.GrappaBox;
import att.grappa.GrappaListener;
import att.grappa.GrappaPanel;
import att.grappa.GrappaPoint;
import att.grappa.GrappaSupport;
import att.grappa.Parser;
import att.grappa.Subgraph;
import att.jiffy.ndata.StrArray;
import att.jiffy.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;

import javax.swing.JScrollPane;

public class GraphView extends Panel {

 /**
  * selement is the element last highlighted, so the next press can clear it.
  */
 class GAdapter implements GrappaListener {
	Graph graph;
	Element selement;

	public GAdapter(Graph _graph) {
		graph = _graph;
	}
	public void grappaClicked(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, int clicks, GrappaPanel panel) {}
	public String grappaTip(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) { return null; }
	public void grappaDragged(Subgraph subg, GrappaPoint pt, int modifiers, Element element, GrappaPoint startPt, int elemKind, GrappaBox bbox, GrappaPanel panel) {}

	public void grappaPressed(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
		// Presses on empty space are ignored and keep the current highlight.
		if (elem == null) return;
		String itemi = null;
		Attribute att;
		// An attribute the element lacks is passed on as null.
		if ((att = elem.getAttribute("itemi")) != null) itemi = att.getStringValue();
		String theclass = null;
		if ((att = elem.getAttribute("class")) != null) theclass = att.getStringValue();
		String name = null;
		if ((att = elem.getAttribute("name")) != null) name = att.getStringValue();

		// Painting right after each highlight change shows the old highlight cleared before the
		// new one appears.
		if (selement != null) GrappaSupport.setHighlight(selement,0,8);
		graph.paintImmediately();

		selement = elem;
		GrappaSupport.setHighlight(elem,1,4);
		graph.paintImmediately();

		/* compute view coords */
		Point2D dpt = panel.getTransform().transform(pt,null);
		Point vpos = spanel.getViewport().getViewPosition();
		vpos.x = (int)dpt.getX() - vpos.x;
		vpos.y = (int)dpt.getY() - vpos.y;

		selectionnotify(itemi,theclass,name,vpos.x,vpos.y);
	}
	public void grappaReleased(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, Element highestEave, GrappaPoint eavePt, int elemKind, GrappaBox bbox, GrappaPanel panel) {}
 }

	private StrArray dataset = null;		/* selected dataset */
	private int frameci = -1;			/* current frame index */
	/**
	 * Index 0 is the background and index 1 the foreground.
	 */
	private Color colors[] = new Color[] { Color.black, Color.white };

	private GrappaPanel gpanel = null;
	private Graph graph;			/* current graph */
	private GAdapter adapter;
	private JScrollPane spanel;
	private String gname;
	private byte gbytes[];
	private Parser parser;
	private int width,height;

/* --------------------------------------- */

 public GraphView(Color colors[]) {
	this.colors = colors;
	setBackground(colors[0]);
	setForeground(colors[1]);
	setupview(null);
 }

 /* insert a new set */
 public void insertset(StrArray dset) {
	dataset = dset;
	updateview(dataset);
 }

 /* remove the current set */
 public void removeset() {
	dataset = null;
	updateview(null);
 }

 /* replace the current set */
 public void updateset(StrArray dset) {
	dataset = dset;
	updateview(dataset);
 }

 /* update frame index */
 public void setframe(int index) {
	frameci = index;
 }

 /**
  * Empty hook for subclasses; each press on an element calls it.
  */
 public void selectionnotify(String itemi, String theclass, String name, int x, int y) {}

/* --------------------------------------- */

 private void setupview(StrArray dset) {
	creategraph(dset);
	// The graph's own background is set to black whatever colors[0] is; only the panel and
	// viewport use colors.
	graph.setGrappaAttribute("grappaBackgroundColor","black");
	setLayout(new BorderLayout());
	adapter = new GAdapter(graph);
	gpanel = new GrappaPanel(graph);
	gpanel.addGrappaListener(adapter);
	gpanel.setScaleToFit(false);
	spanel = new JScrollPane();
	spanel.setViewportView(gpanel);
	spanel.getViewport().setBackground(colors[0]);
	add("Center",spanel);
	validate();
	graph.repaint();
 }

 private void updateview(StrArray dset) {
	updategraph(dset);
	validate();
	graph.repaint();
 }

 private void creategraph(StrArray dset) {
	gname = "graph";
	graph = new Graph(gname);
	// Without a set the graph stays empty.
	if (dset == null) return;
	gbytes = (byte[])dset.getattribute("graphdata");
	parser = new Parser(new ByteArrayInputStream(gbytes),System.err,graph);
	try {
		parser.parse();
	} catch (Exception e) {
		Util.dprint(this,"failed to parse graph " + gname);
	}
 }

 private void updategraph(StrArray dset) {
	// Reset reuses the Graph object that gpanel and adapter hold; a parse failure is only logged
	// and the view is still repainted.
	graph.reset();
	if (dset == null) return;
	gbytes = (byte[])dset.getattribute("graphdata");
	parser = new Parser(new ByteArrayInputStream(gbytes),System.err,graph);
	try {
		parser.parse();
	} catch (Exception e) {
		Util.dprint(this,"failed to parse graph " + gname);
	}
 }

}
