/*
 * Stand-in for the graph package (see Parser): a Swing component that draws a graph, each node
 * at its pos attribute ("x,y" in points, y up; nodes without one in rows) as an ellipse with its
 * label, edges as lines, and tells its listeners of mouse presses.
 */
package att.grappa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

public class GrappaPanel extends JComponent {
    static final double NODEW = 72, NODEH = 36, MARGIN = 20, SPACING = 108;

    Graph graph;
    boolean scaletofit = false;
    Vector listeners = new Vector();
    Hashtable centers = new Hashtable();	/* node to GrappaPoint */
    double minx, miny, maxx, maxy;

    public GrappaPanel(Graph graph) {
	this.graph = graph;
	graph.panels.addElement(this);
	// Only mouse presses are passed on, and only to grappaPressed; Grappa's own panel also reports
	// clicks, releases, drags and tooltips through the other GrappaListener methods.
	addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		Point2D pt;
		try {
		    pt = getTransform().inverseTransform(e.getPoint(), null);
		} catch (Exception ex) {
		    return;
		}
		GrappaPoint gpt = new GrappaPoint(pt.getX(), pt.getY());
		Element node = nodeat(gpt);
		for (int i = 0; i < listeners.size(); i++)
		    ((GrappaListener)listeners.elementAt(i)).grappaPressed(GrappaPanel.this.graph, node, gpt, e.getModifiers(), GrappaPanel.this);
	    }
	});
    }

    public void setScaleToFit(boolean setting) {
	scaletofit = setting;
	repaint();
    }

    public void addGrappaListener(GrappaListener listener) {
	listeners.addElement(listener);
    }

    /* graph to panel coordinates */
    public AffineTransform getTransform() {
	placenodes();
	double s = 1;
	if (scaletofit && maxx > minx && maxy > miny)
	    s = Math.min((getWidth() - 2 * MARGIN) / (maxx - minx), (getHeight() - 2 * MARGIN) / (maxy - miny));
	AffineTransform t = new AffineTransform();
	t.translate(MARGIN, MARGIN);
	t.scale(s, -s);
	t.translate(-minx, -maxy);
	return t;
    }

    public Dimension getPreferredSize() {
	placenodes();
	return new Dimension((int)(maxx - minx + 2 * MARGIN), (int)(maxy - miny + 2 * MARGIN));
    }

    /* node centres, and the bounds of the nodes around them */
    void placenodes() {
	centers.clear();
	int placed = 0, perrow = (int)Math.ceil(Math.sqrt(graph.nodes.size()));
	minx = miny = maxx = maxy = 0;
	for (int i = 0; i < graph.nodes.size(); i++) {
	    Element node = (Element)graph.nodes.elementAt(i);
	    GrappaPoint p = null;
	    String pos = (String)node.attributes.get("pos");
	    try {
		String[] xy = pos.replace("!", "").split(",");
		p = new GrappaPoint(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
	    } catch (Exception e) {
		p = new GrappaPoint(placed % perrow * SPACING, -(placed / perrow) * SPACING);
		placed++;
	    }
	    centers.put(node, p);
	    if (i == 0 || p.x - NODEW / 2 < minx) minx = p.x - NODEW / 2;
	    if (i == 0 || p.y - NODEH / 2 < miny) miny = p.y - NODEH / 2;
	    if (i == 0 || p.x + NODEW / 2 > maxx) maxx = p.x + NODEW / 2;
	    if (i == 0 || p.y + NODEH / 2 > maxy) maxy = p.y + NODEH / 2;
	}
    }

    Element nodeat(GrappaPoint pt) {
	for (int i = graph.nodes.size() - 1; i >= 0; i--) {
	    Element node = (Element)graph.nodes.elementAt(i);
	    GrappaPoint c = (GrappaPoint)centers.get(node);
	    double dx = (pt.x - c.x) / (NODEW / 2), dy = (pt.y - c.y) / (NODEH / 2);
	    if (dx * dx + dy * dy <= 1) return node;
	}
	return null;
    }

    protected void paintComponent(Graphics g0) {
	Graphics2D g = (Graphics2D)g0.create();
	Color bg = Color.white;
	try {
	    bg = (Color)Color.class.getField((String)graph.grappaattributes.get("grappaBackgroundColor")).get(null);
	} catch (Exception e) {
	}
	Color fg = (bg.getRed() + bg.getGreen() + bg.getBlue() < 384) ? Color.white : Color.black;
	g.setColor(bg);
	g.fillRect(0, 0, getWidth(), getHeight());
	AffineTransform t = getTransform();
	double s = t.getScaleX();
	for (int i = 0; i < graph.edges.size(); i++) {
	    Element edge = (Element)graph.edges.elementAt(i);
	    g.setColor(edge.highlighted ? Color.red : fg);
	    g.draw(new Line2D.Double(t.transform((Point2D)centers.get(edge.tail), null),
				     t.transform((Point2D)centers.get(edge.head), null)));
	}
	FontMetrics fm = g.getFontMetrics();
	for (int i = 0; i < graph.nodes.size(); i++) {
	    Element node = (Element)graph.nodes.elementAt(i);
	    Point2D c = t.transform((Point2D)centers.get(node), null);
	    g.setColor(bg);
	    g.fill(new Ellipse2D.Double(c.getX() - NODEW * s / 2, c.getY() - NODEH * s / 2, NODEW * s, NODEH * s));
	    g.setColor(node.highlighted ? Color.red : fg);
	    g.draw(new Ellipse2D.Double(c.getX() - NODEW * s / 2, c.getY() - NODEH * s / 2, NODEW * s, NODEH * s));
	    String label = node.label();
	    g.drawString(label, (int)c.getX() - fm.stringWidth(label) / 2, (int)c.getY() + fm.getAscent() / 2);
	}
	g.dispose();
    }
}
