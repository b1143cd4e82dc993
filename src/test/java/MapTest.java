/*
 * Checks the map tool end to end: files are written, the CDD tool is started, and a load is sent.
 * The tests then read the heights and colors written into the geometry's points after loading,
 * playing, focusing and reloading. The last two tests check bounds taken from a set built
 * directly, and that the right mouse button steps the view's mode once per press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import att.jiffy.ndata.DataGroup;
import att.jiffy.ndata.NumArray;
import att.jiffy.ndata.StrArray;
import att.jiffy.tool.GMapV2G;
import att.jiffy.tool.GMapView;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.junit.Test;

/* The map job, under the CDD configuration: its map makes a value of 0 transparent and raises
 * the rest from 0 to 1 between the data's minimum and maximum, in the set's colour (s0: blue). */
public class MapTest extends Harness {
    GMapView view;

    /**
     * Three items over a, b and c; the number of values sets the frames, so 12 values give four
     * frames. The geometry files hold a line per item and a border line.
     */
    StrArray load(String file, double... values) throws Exception {
	String name = "/cdd/avg/d1/" + file + ".ncall.a.s0.aggr";
	put(name, aggr(new String[] { "a", "b", "c" }, values));
	put("cdd/avg/lerg/npanxxloc_lines.single", lines("a", "b", "c"));
	put("cdd/avg/lerg/border_polys.single", lines("border"));
	start("CDDRun", "swifttools=suigmap");
	view = find(frame("SWIFT 3D View"), GMapView.class);
	clients(2);
	client.send("cmd", "load", "name", name, "class", "npanxxloc", "format", "aggr");
	DataGroup geomsets = (DataGroup)field(view, "geomsets");
	waitfor(() -> geomsets.find(0) != null);
	return (StrArray)geomsets.find(0);
    }

    /* height and colour of each item's first point */
    static void check(StrArray geometry, float... expected) throws Exception {
	Point3f[] points = (Point3f[])geometry.getattribute("points");
	Color4f[] colors = (Color4f[])geometry.getattribute("colors");
	/* every item, since a height of 0 already stands before the load has mapped it */
	waitfor(() -> {
	    for (int i = 0; i < expected.length; i += 2) {
		if (Math.abs(expected[i] - points[i].z) > 1e-6 || !new Color4f(0, 0, 1, expected[i + 1]).equals(colors[i])) return false;
	    }
	    return true;
	});
    }

    @Test
    public void loadplayunload() throws Exception {
	// Frame 0 holds 0, 3, 5 with minimum 0 and maximum 5: a is transparent at height 0, b rises to
	// 3 / 5 = .6 and c to 1.
	StrArray geometry = load("map", 0, 3, 5, 5, 3, 0, 0, 0, 0, 3, 5, 5);
	check(geometry, 0, 0, .6f, 1, 1, 1);
	client.send("cmd", "play", "framef", "1");
	check(geometry, 1, 1, .6f, 1, 0, 0);
	// There are only four frames, so frame 9 shows the last one, 3, 5, 5, which gives .6, 1 and 1.
	client.send("cmd", "play", "framef", "9");
	check(geometry, .6f, 1, 1, 1, 1, 1);
	client.send("cmd", "unload", "name", "/cdd/avg/d1/map.ncall.a.s0.aggr");
	DataGroup geomsets = (DataGroup)field(view, "geomsets");
	waitfor(() -> geomsets.find(0) == null);
	assertNull(geomsets.find(0));
    }

    @Test
    public void focusmovestheeyetotheitems() throws Exception {
	load("focus", 0, 3, 5, 5, 3, 0);
	client.send("cmd", "focus", "name", "/cdd/avg/d1/focus.ncall.a.s0.aggr", "items", new Vector(java.util.Arrays.asList("c")));
	TransformGroup eye = (TransformGroup)field(view, "viewtrans");
	Vector3d at = new Vector3d();
	waitfor(() -> {
	    Transform3D t = new Transform3D();
	    eye.getTransform(t);
	    t.get(at);
	    // Item c's line runs from (2,0) to (2,1), so the eye is expected at its middle, x 2 and y
	    // .5.
	    return at.x == 2;
	});
	assertEquals(.5, at.y, 1e-6);
    }

    @Test
    public void reloadremapsthecurrentframe() throws Exception {
	StrArray geometry = load("reload", 0, 3, 5, 5, 3, 0);
	check(geometry, 0, 0, .6f, 1, 1, 1);
	// The new frame 0 is 5, 0, 1: a rises to 1, b becomes transparent and c rises to 1 / 5 = .2,
	// all at the frame already shown.
	put("cdd/avg/d1/reload.ncall.a.s0.aggr", aggr(new String[] { "a", "b", "c" }, 5, 0, 1, 1, 1, 1));
	client.send("cmd", "reload");
	check(geometry, 1, 1, 0, 0, .2f, 1);
    }

    @Test
    public void overallboundscomefromtheinsertedset() throws Exception {
	NumArray map = new NumArray(new int[] { 0, 1 });
	map.setattribute("v2g", new GMapV2G(0f, GMapV2G.F_VAL, 1f, GMapV2G.F_TMAX, 0f, 1f, new Color4f(), new Color4f()));
	StrArray geometry = RulesTest.fetchgeom("tmax.geom", lines("a", "b")).tosa(null);
	// Values 1 and 3 in one frame, so heights are value over the set's maximum: 1 / 3 for a and 1
	// for b, whose first point is index 2.
	new GMapView(null).insertdataset(0, RulesTest.fetchaggr("tmax.aggr", aggr(new String[] { "a", "b" }, 1, 3)).tondg(), geometry, map);
	Point3f[] points = (Point3f[])geometry.getattribute("points");
	assertEquals(1 / 3f, points[0].z, 1e-6);
	assertEquals(1, points[2].z, 1e-6);
    }

    @Test
    public void rightbuttonstepsthemodeonceapress() throws Exception {
	start("CDDRun", "swifttools=suigmap");
	view = find(frame("SWIFT 3D View"), GMapView.class);
	Canvas3D canvas = find(view, Canvas3D.class);
	Object behavior = field(view, "behavior");
	assertEquals(2, field(behavior, "movemode"));	/* move */
	/* a press, drag and release, again while the behavior has not yet seen one */
	for (int i = 0; i < 20 && field(behavior, "movemode").equals(2); i++) {
	    for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED }) {
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
						    10, 10, 1, false, MouseEvent.BUTTON3));
	    }
	    Thread.sleep(250);
	}
	Thread.sleep(250);
	// Exactly one step, from 2 to 3, so each press moves the mode once.
	assertEquals(3, field(behavior, "movemode"));	/* select */
    }
}
