/* Stand-in for the graph package (see Parser): a point in graph coordinates. */
package att.grappa;

import java.awt.geom.Point2D;

public class GrappaPoint extends Point2D.Double {
    public GrappaPoint(double x, double y) {
	super(x, y);
    }
}
