/* Stand-in for the graph package (see Parser): a box in graph coordinates. */
package att.grappa;

import java.awt.geom.Rectangle2D;

public class GrappaBox extends Rectangle2D.Double {
}
