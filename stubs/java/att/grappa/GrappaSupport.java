/* Stand-in for the graph package (see Parser): highlighting. */
package att.grappa;

public class GrappaSupport {
    /* setting 4 highlights the element, 8 clears it; mode is not used */
    public static void setHighlight(Element elem, int mode, int setting) {
	if (setting == 4) elem.highlighted = true;
	else if (setting == 8) elem.highlighted = false;
    }
}
