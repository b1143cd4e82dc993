/*
 * Builds a Java 3D branch group holding one Shape3D from a StrArray whose attributes supply
 * points, colors, strip lengths and item-to-point tables. The type attribute picks lines, line
 * strips or triangles; an empty point array leaves the shape with no geometry. Capabilities are
 * set so geometry and appearance can be rewritten after the group is live: update re-sends the
 * point and color arrays, and setselectioncoords reshapes the 36-vertex box made by
 * createselectiondata. bbox gives an axis-aligned box over all points or over only the points of
 * selected items.
 */
package att.jiffy.tool;

import att.jiffy.ndata.StrArray;

import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class GMapGeom {
    /**
     * The node to attach to a scene; its only child is the shape.
     */
    public BranchGroup group;

    private String name;
    private String type;
    private String _class;
    /**
     * Item names; index i matches the pair at 2i in itemfl and the values stored in p2is.
     */
    private String[] items;
    private Point3f[] points;
    private Color4f[] colors;
    private int[] inds;
    /**
     * For item i, entries 2i and 2i+1 give the first and last point index, inclusive, to scan for
     * that item.
     */
    private int[] itemfl;
    /**
     * For each point index, the item index that owns the point.
     */
    private int[] p2is;
    private Shape3D shape;
    private Appearance app;
    private LineAttributes lattr;
    private GeometryArray geom;
    private Point3d bbp1 = new Point3d();
    private Point3d bbp2 = new Point3d();
    /**
     * Scratch set of selected names, cleared on each bbox(Vector) call.
     */
    private Hashtable bbht = new Hashtable();

    public GMapGeom(StrArray data) {
	this.items = data.getdata();
	this.name = (String)data.getattribute("name");
	this.type = (String)data.getattribute("type");
	this._class = (String)data.getattribute("class");
	this.points = (Point3f[])data.getattribute("points");
	this.colors = (Color4f[])data.getattribute("colors");
	this.inds =(int[])data.getattribute("inds");
	this.itemfl =(int[])data.getattribute("itemfl");
	this.p2is =(int[])data.getattribute("p2is");
	group = new BranchGroup();
	// Capabilities so the group, shape, appearance and geometry can be read and changed after
	// going live.
	group.setCapability(BranchGroup.ALLOW_DETACH);
	group.setCapability(Group.ALLOW_CHILDREN_READ);
	group.setCapability(Group.ALLOW_CHILDREN_WRITE);
	group.setCapability(Group.ALLOW_CHILDREN_EXTEND);
	shape = new Shape3D();
	shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
	shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
	shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
	shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
	group.addChild(shape);
        app = new Appearance();
	app.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
	app.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
	app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
	app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
	app.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_WRITE);
	app.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
	app.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
	app.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_WRITE);
	TransparencyAttributes tattr = new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.1f);
	app.setTransparencyAttributes(tattr);
	lattr = new LineAttributes();
	lattr.setLineWidth(2.0f);
	app.setLineAttributes(lattr);
	shape.setAppearance(app);
	// points must be non-null. geom stays null for an empty array or an unknown type, and update
	// and setselectioncoords rely on geom.
	if (points.length == 0) {
	    return;
	}
	if (type.equals("lines")) {
	    // One vertex per point, so colors needs at least points.length entries; each consecutive
	    // pair of points is one segment.
	    geom = new LineArray(points.length,GeometryArray.COORDINATES|
		    GeometryArray.COLOR_4);
	    geom.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
	    geom.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
	    geom.setCapability(GeometryArray.ALLOW_COUNT_READ);
	    geom.setCapability(GeometryArray.ALLOW_COLOR_READ);
	    geom.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
	    geom.setCapability(GeometryArray.ALLOW_FORMAT_READ);
	    geom.setCapability(GeometryArray.ALLOW_INTERSECT);
	    geom.setCoordinates(0, points);
	    geom.setColors(0, colors);
	    shape.setGeometry(geom);
	}
	else if (type.equals("linestrips")) {
	    // inds holds the vertex count of each strip, in order.
	    geom = new LineStripArray(points.length,GeometryArray.COORDINATES|
		    GeometryArray.COLOR_4, inds);
	    geom.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
	    geom.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
	    geom.setCapability(GeometryArray.ALLOW_COUNT_READ);
	    geom.setCapability(GeometryArray.ALLOW_COLOR_READ);
	    geom.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
	    geom.setCapability(GeometryArray.ALLOW_FORMAT_READ);
	    geom.setCapability(GeometryArray.ALLOW_INTERSECT);
	    geom.setCoordinates(0, points);
	    geom.setColors(0, colors);
	    shape.setGeometry(geom);
	}
	else if (type.equals("tris")) {
	    // Each consecutive three points form one triangle.
	    geom = new TriangleArray(points.length,GeometryArray.COORDINATES|
		    GeometryArray.COLOR_4);
	    geom.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
	    geom.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
	    geom.setCapability(GeometryArray.ALLOW_COUNT_READ);
	    geom.setCapability(GeometryArray.ALLOW_COLOR_READ);
	    geom.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
	    geom.setCapability(GeometryArray.ALLOW_FORMAT_READ);
	    geom.setCapability(GeometryArray.ALLOW_INTERSECT);
	    geom.setCoordinates(0, points);
	    geom.setColors(0, colors);
	    shape.setGeometry(geom);
	}
    }

    /**
     * Makes 36 vertices, that is 12 triangles covering the 6 faces of a box, all gray at half
     * alpha. All vertices start at the origin, so the box is flat until setselectioncoords sets
     * its corners. The single item is named "selection", and the unused attributes are null.
     */
    public static StrArray createselectiondata() {
	StrArray data;
	String[] fakeitems = new String[1];
	fakeitems[0] = new String("selection");
	data = new StrArray(fakeitems);
	Point3f[] points=new Point3f[36];
	Color4f[] colors=new Color4f[36];
	for(int i=0;i<points.length;i++) {
	    points[i] = new Point3f(0.0f,0.0f,0.0f);
	    colors[i] = new Color4f(0.5f,0.5f,0.5f,0.5f);
	}
	data.setattribute("points", points);
	data.setattribute("colors", colors);
	data.setattribute("inds", null);
	data.setattribute("p2is", null);
	data.setattribute("flags", null);
	data.setattribute("labels", null);
	data.setattribute("name", new String("selection"));
	data.setattribute("type", new String("tris"));
	data.setattribute("class", new String("selection"));
	data.setattribute("dict", null);
	data.setattribute("itemfl", null);
	return(data);
    }

    // box corner used by each of the 36 triangle vertices of the selection box
    private static int selmap1[] = { 0, 2, 1, 0, 3, 2, 1, 6, 5, 1, 2, 6, 2, 7, 6, 2, 3, 7,
	3, 4, 7, 3, 0, 4, 0, 5, 4, 0, 1, 5, 4, 5, 7, 5, 6, 7 };

    // per corner: 1 takes the first, 2 the second x, y and z value
    private static int selmap2[][] = { {1,1,1}, {1,2,1}, {2,2,1}, {2,1,1},{1,1,2}, {1,2,2}, {2,2,2}, {2,1,2} };

    /**
     * Writes a box spanning (x1,y1) to (x2,y2) with z from -0.001 to 0.001, a thin slab around the
     * z=0 plane. For example, vertex 2 uses corner 1, {1,2,1}, giving (x1, y2, -0.001). geom must
     * come from createselectiondata, since the loop indexes selmap1 by point.
     */
    public static void setselectioncoords(GMapGeom geom, 
	    double x1, double y1, double x2, double y2) {
	int sx,sy,sz;
	for (int i=0; i < geom.points.length; i++) {
	    int m = selmap1[i];
	    sx = selmap2[m][0];
	    sy = selmap2[m][1];
	    sz = selmap2[m][2];
	    geom.points[i].x = (float)((sx==1) ? x1 : x2);
	    geom.points[i].y = (float)((sy==1) ? y1 : y2);
	    geom.points[i].z = (float)((sz==1) ? -0.001 : 0.001);
	}
	geom.geom.setCoordinates(0, geom.points);
    }

    /**
     * Pushes the current contents of the points and colors arrays into the geometry after they
     * have been edited in place.
     */
    public void update() {
        if ((points != null) && (points.length > 0)) 
	    geom.setCoordinates(0, points);
	if ((colors != null) && (colors.length > 0)) 
	    geom.setColors(0, colors);
    }

    /**
     * A new box from the minimum and maximum of all points. The else-if is enough because both
     * corners start at the first point, so the minimum never exceeds the maximum.
     */
    public BoundingBox bbox() {
	int i;
	if (points.length == 0) 
	    return (new BoundingBox());
	bbp1.x = bbp2.x = points[0].x;
	bbp1.y = bbp2.y = points[0].y;
	bbp1.z = bbp2.z = points[0].z;
	for (i = 1; i < points.length; i++) {
	    if (bbp1.x > points[i].x) bbp1.x = points[i].x;
	    else if (bbp2.x < points[i].x) bbp2.x = points[i].x;
	    if (bbp1.y > points[i].y) bbp1.y = points[i].y;
	    else if (bbp2.y < points[i].y) bbp2.y = points[i].y;
	    if (bbp1.z > points[i].z) bbp1.z = points[i].z;
	    else if (bbp2.z < points[i].z) bbp2.z = points[i].z;
	}

	return (new BoundingBox(bbp1,bbp2));
    }

    /**
     * Selected names are matched to items through Hashtable lookups, so equals and hashCode
     * decide. A point in an item's range counts only when p2is assigns it to that item.
     */
    public BoundingBox bbox(Vector sel) {
	int i,j;
	boolean first = true;
	if (points.length == 0) 
	    return (new BoundingBox());
	// These zeros are returned when no item matches, giving a box at the origin.
	bbp1.x = bbp2.x = 0;
	bbp1.y = bbp2.y = 0;
	bbp1.z = bbp2.z = 0;
        bbht.clear();
	for (i = 0; i < sel.size(); i++) {
            bbht.put (sel.elementAt(i), sel.elementAt(i));
	}
	for (i = 0; i < items.length; i++) {
	    if (bbht.get(items[i]) != null) {
		    // this item is selected.
		    int p1=itemfl[2*i+0];
		    int p2=itemfl[2*i+1];
		    for (j = p1;j<=p2;j++) {
			if (p2is[j]==i) {
			    if (first) {
				first = false;
			    bbp1.x = bbp2.x = points[j].x;
			    bbp1.y = bbp2.y = points[j].y;
			    bbp1.z = bbp2.z = points[j].z;
			    }
			    else {
				if (bbp1.x > points[j].x) bbp1.x = points[j].x;
				else if (bbp2.x < points[j].x) bbp2.x = points[j].x;
				if (bbp1.y > points[j].y) bbp1.y = points[j].y;
				else if (bbp2.y < points[j].y) bbp2.y = points[j].y;
				if (bbp1.z > points[j].z) bbp1.z = points[j].z;
				else if (bbp2.z < points[j].z) bbp2.z = points[j].z;
			    }
			}
		    }
            }
	}

	return (new BoundingBox(bbp1,bbp2));
    }
}
