/* Stand-in for the graph package (see Parser): what a panel tells of the mouse. */
package att.grappa;

public interface GrappaListener {
    void grappaClicked(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, int clicks, GrappaPanel panel);
    String grappaTip(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel);
    void grappaDragged(Subgraph subg, GrappaPoint pt, int modifiers, Element element, GrappaPoint startPt, int elemKind, GrappaBox bbox, GrappaPanel panel);
    void grappaPressed(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel);
    void grappaReleased(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, Element highestEave, GrappaPoint eavePt, int elemKind, GrappaBox bbox, GrappaPanel panel);
}
