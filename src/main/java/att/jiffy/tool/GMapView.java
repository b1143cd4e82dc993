/*
 * Maps numeric datasets onto the heights and colors of 3D geometry for one selected frame, shown
 * in a Java 3D canvas. Insert, update and remove keep three groups (data, geometry, map) under the
 * same set index, and each geometry's GMapGeom rides on its StrArray as the "geom" attribute with
 * its group hung under root. setframe clamps the frame and mapdata2geoms remaps every set that has
 * all three parts, unless that frame is already mapped. Setting framemi to -1 forces the next
 * remap. The static p, c and d buffers are shared by all instances during a remap.
 */
package att.jiffy.tool;

import att.jiffy.ndata.DataGroup;
import att.jiffy.ndata.NumArray;
import att.jiffy.ndata.NumDataGroup;
import att.jiffy.ndata.StrArray;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Panel;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Raster;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class GMapView extends Panel {

 public static final int SELECT_NONE = 0;
 public static final int SELECT_BEGIN = 1; 
 public static final int SELECT_EXTEND = 2;
 public static final int SELECT_END = 3;

 public static class GMapCanvas3D extends Canvas3D {

	/**
	 * Set by capture; postSwap reads exactly one frame while it is true, then clears it.
	 */
	boolean write_image;
	Dimension dim;
	BufferedImage cbi;
	int nframes;
	final GMapView view;

	public GMapCanvas3D(GMapView view, GraphicsConfiguration gc) {
		super(gc);
		this.view = view;
		write_image= false;
		cbi = null;
		nframes = 0;
	}

	/* grab current image into cbi (after rendering is complete) */
	public void postSwap() {
		// Java 3D calls this after each buffer swap; when no capture is pending it only counts the
		// frame.
		try {
			if (!write_image) {
				nframes++;
				return;
			}
			GraphicsContext3D ctx = getGraphicsContext3D();
			// Reads a dim-sized RGB block from the finished frame; dim is set only by capture, so
			// capture must come first.
			Raster ras = new Raster(new Point3f(-1, -1, -1), Raster.RASTER_COLOR,0,0, dim.width,dim.height, new ImageComponent2D(ImageComponent2D.FORMAT_RGB,new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB)),null);
			ctx.readRaster(ras);
			cbi= (BufferedImage)ras.getImage().getImage();
			write_image= false;
			nframes++;
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Records the canvas size at request time, so the next swap reads an image of that size.
	 */
	public void capture(boolean capturing) {
		dim= getSize();
		this.write_image = capturing;
	}
 }

 private int frameci = 0;		/* selected frame data index */
 /**
  * -1 never equals frameci, which setframe keeps at 0 or more, so it marks the mapping as stale.
  */
 private int framemi = -1;		/* current frame map index */
 private double minval, maxval;		/* total min/max values across all values, and sets */

 private DataGroup mapsets;		/* value to geometry map sets */
 private DataGroup geomsets;		/* color geometry sets */
 private NumDataGroup datasets;		/* data sets idxsize(dset) == geomcnt(geom) */

 private int width,height;		/* canvas size */
 private GMapCanvas3D canvas;		/* main 3d viewing window */
 private SimpleUniverse universe;	/* local universe */
 private BranchGroup scene;		/* scene branch group */
 private TransformGroup root;		/* root transform group */
 private TransformGroup viewtrans;	/* viewplatform transform group */
 private GMapBehavior behavior;		/* mouse behavior */

 private GMapGeom bggeom;		/* background geometry */
 GMapGeom selectiongeom;		/* selection region geom (3d) */

/* ======== reusable instances ======== */
 static Point3f p = new Point3f();
 /**
  * calc writes its result into p and c, and mapdata2geom copies them out before the next item, so
  * one pair serves every call.
  */
 static Color4f c = new Color4f();	/* common instances for data mapping */

 /**
  * One array per field of the set being mapped; calc reads every entry, so it is sized to the
  * set's field count.
  */
 static double d[][] = new double[1][];
/* ======== reusable instances ======== */

/* ---------------------------------------- */

 public GMapView(Color colors[]) {
	// All three groups are kept under the same set index, and mapdata2geoms walks them in step.
	datasets = new NumDataGroup();
	geomsets = new DataGroup();
	mapsets = new DataGroup();	/* datagroup of v2g array (number) */
	setup();
	bggeom = null;
 }

 public void insertdataset(int dix, NumDataGroup dset, StrArray pgeom, NumArray mapv) {
	framemi = -1;
	datasets.insert(dix,dset);
	geomsets.insert(dix,pgeom);
	mapsets.insert(dix,mapv);
	// The geometry is stored on pgeom so removal, update and remap can find it again from the
	// geometry set alone.
	GMapGeom geom = new GMapGeom(pgeom);
	pgeom.setattribute("geom",geom);
	// Cached because every calc call needs the overall min and max for the F_TMIN and F_TMAX
	// bounds, so they are refreshed before the remap.
	minval = datasets.minval;
	maxval = datasets.maxval;
	// framemi was just reset, so this remap always runs and the geometry gets its data before it
	// joins the scene.
	mapdata2geoms();
	root.addChild(geom.group);
 }

 public void removedataset(int set) {
	framemi = -1;
	mapsets.remove(set);
	datasets.remove(set);
	// Fetched before the removal below, because afterwards the set index no longer finds it.
	StrArray pgeom = (StrArray)geomsets.find(set);
	geomsets.remove(set);
	GMapGeom geom = (GMapGeom)pgeom.getattribute("geom");
	root.removeChild(geom.group);
	minval = datasets.minval;
	maxval = datasets.maxval;
 }

 /**
  * A null argument keeps that part unchanged; nothing is remapped here, but the reset framemi
  * makes the next setframe remap.
  */
 public void updatedataset(int set, NumDataGroup dset, StrArray pgeom, NumArray mapv) {
	framemi = -1;
	if (dset != null) datasets.insert(set,dset);
	minval = datasets.minval;
	maxval = datasets.maxval;
	if (pgeom != null) {
		GMapGeom geom = (GMapGeom)((StrArray)geomsets.find(set)).getattribute("geom");
		// The old group leaves root before the new geometry's group is added, so the set never
		// shows twice.
		root.removeChild(geom.group);
		geom = new GMapGeom(pgeom);
		pgeom.setattribute("geom",geom);
		root.addChild(geom.group);
		geomsets.insert(set,pgeom);
	}
	if (mapv != null) mapsets.insert(set,mapv);
 }

 public void focusdataset(int set, Vector subset) {
	StrArray pgeom = (StrArray)geomsets.find(set);
	GMapGeom geom = (GMapGeom)pgeom.getattribute("geom");
	BoundingBox bbox = geom.bbox(subset);
	// Moves the eye to frame the bounding box of the chosen subset of this set's geometry.
	behavior.adjusteye(behavior.bbox2eye(bbox),GMapBehavior.POS_SET,false);
 }

 public void insertbggeomset(StrArray pgeom) {
	if (bggeom != null) removebggeomset();
	bggeom = new GMapGeom(pgeom);
	root.addChild(bggeom.group);
	BoundingBox bbox = bggeom.bbox();
	// POS_SETRESET is used here, where focusdataset uses POS_SET.
	behavior.adjusteye(behavior.bbox2eye(bbox),GMapBehavior.POS_SETRESET,false);
 }

 public void removebggeomset() {
	root.removeChild(bggeom.group);
	bggeom = null;
 }

 /**
  * numframes is the longest frame count over every field of every set, and index is clamped to
  * 0..numframes-1: with 5 frames, 7 becomes 4 and -2 becomes 0. With no frames nothing changes.
  */
 public void setframe(int index) {
    int numframes;
    numframes = 0;
    for (int ds = 0; ds < datasets.size(); ds++) {
	NumDataGroup dset = (NumDataGroup)datasets.getvalue(ds);
	if (dset == null) continue;
	for (int i = 0; i < dset.size(); i++) numframes = Math.max(numframes, dset.find(i).size());
    }
    if (numframes == 0) return;
    if (index < 0) index = 0;
    else if (index >= numframes) index = numframes - 1;
    frameci = index;
    mapdata2geoms();
 }

 public void getmouse(Point pos) {
	pos.x = behavior.cmx;
	pos.y = behavior.cmy;
 }

 public void resetview() {
	behavior.adjusteye(null,GMapBehavior.POS_RESET,false);
 }

 public void setmovemode(String mode) {
	behavior.setmovemode(mode);
 }

 /**
  * Empty hook for subclasses; the behavior built in setup calls it after moving the selection
  * geometry.
  */
 public void selectionnotify(int mode, double xc, double yc, double xw, double yw) {}

/* ---------------------------------------- */

 private void setup() {
	GraphicsConfiguration gc = SimpleUniverse.getPreferredConfiguration();
	canvas = new GMapCanvas3D(this,gc);
	setLayout(new BorderLayout());
	add("Center",canvas);
	universe = new SimpleUniverse(canvas);
	universe.getViewingPlatform().setNominalViewingTransform();
	universe.getViewer().getView().setBackClipDistance(3e3);
	universe.getViewer().getView().setFrontClipDistance(0.00001);
	scene = new BranchGroup();
	// These capabilities let sets add and remove children of root after the scene is live.
	scene.setCapability(scene.ALLOW_CHILDREN_EXTEND);
	scene.setCapability(scene.ALLOW_DETACH);
	Transform3D trans = new Transform3D();
	trans.set(new Vector3f(0,0,0),1);
	root = new TransformGroup(trans);
	root.setCapability(root.ALLOW_TRANSFORM_WRITE);
	root.setCapability(root.ALLOW_TRANSFORM_READ);
	root.setCapability(root.ALLOW_CHILDREN_READ);
	root.setCapability(root.ALLOW_CHILDREN_WRITE);
	root.setCapability(root.ALLOW_CHILDREN_EXTEND);
	scene.addChild(root);
	selectiongeom = new GMapGeom(GMapGeom.createselectiondata());
	root.addChild(selectiongeom.group);
	viewtrans = universe.getViewingPlatform().getViewPlatformTransform();
	// Forwards each selection both to the selection geometry and to this view's selectionnotify
	// hook.
	behavior = new GMapBehavior(canvas,viewtrans) {
		public void selectionnotify(int mode, double xc, double yc, double xw, double yw) {
			GMapGeom.setselectioncoords(selectiongeom,xc,yc,xw,yw);
			GMapView.this.selectionnotify(mode,xc,yc,xw,yw);
		}
	};
	behavior.setSchedulingBounds(behavior.bsphere);
	root.addChild(behavior);
	// Attached last, once root and the behavior are in place.
	universe.addBranchGraph(scene);
 }

/* ---------------------------------------- */

 private void mapdata2geoms() {
	// framemi is updated before the loop, so a set skipped for lacking data stays unmapped until
	// framemi is reset.
	if (frameci == framemi) return;
	framemi = frameci;
	for (int ds = 0; ds < geomsets.size(); ds++) {
		StrArray pgeom = (StrArray)geomsets.getvalue(ds);
		if (pgeom == null) continue;
		NumDataGroup dset = (NumDataGroup)datasets.getvalue(ds);
		if (dset == null) continue;
		NumArray mapv = (NumArray)mapsets.getvalue(ds);
		if (mapv == null) continue;
		mapdata2geom(dset,pgeom,mapv,framemi);
	}
 }

 /**
  * Inputs per item: itemfl gives an inclusive start and end vertex pair, p2is names the item that
  * owns each vertex, and m gives the item's data index or -1.
  */
 private void mapdata2geom(NumDataGroup dset, StrArray pgeom, NumArray mapv, int frame) {
	GMapGeom geom = (GMapGeom)pgeom.getattribute("geom");
	Point3f points[] = (Point3f[])pgeom.getattribute("points");
	Color4f colors[] = (Color4f[])pgeom.getattribute("colors");
	int flags[] = (int[])pgeom.getattribute("flags");
	int p2is[] = (int[])pgeom.getattribute("p2is");
	int itemfl[] = (int[])pgeom.getattribute("itemfl");	/* itemi to flag intervals */
	int m[] = (int[])mapv.getdata();					/* itemi to dataset index */
	GMapV2G vfieldmap = (GMapV2G)mapv.getattribute("v2g");

	/* setup frame array */
	int dsize = dset.size();
	// d is reallocated only when the field count changes; each entry then points at field i's
	// array for this frame.
	if (d.length != dsize) d = new double[dsize][];
	for (int i = 0; i < dsize; i++) {
		NumDataGroup ddset = (NumDataGroup)dset.find(i);
		// A field with fewer frames uses its last one, and the clamped frame carries over to the
		// later fields: frame 7 with a 5-frame field 0 reads frame 4 from every field after it.
		if (frame >= ddset.size()) frame = ddset.size() - 1;
		NumArray darray = (NumArray)ddset.find(frame);
		d[i] = (double[])darray.getdata();
	}

	/* update points, colors */
	for (int itemi = 0; itemi < m.length; itemi++) {
		boolean missing = false;
		int start = itemfl[itemi * 2 + 0];
		int end = itemfl[itemi * 2 + 1];
		int dindex;
		/* missing value */
		if ((dindex = m[itemi]) == -1) missing = true; 
		else {
			// Passes this set's own min and max for F_MIN and F_MAX, and the overall minval and
			// maxval for F_TMIN and F_TMAX.
			if (vfieldmap.calc(d,dindex,dset.minval,dset.maxval,minval,maxval,p,c)) {
			/* calculate point, color */
			for (int i = start; i <= end; i++) {
				if (p2is[i] != itemi) continue;
				// Flag bit 4 allows a height change and bit 8 a color change; with no flags array
				// every vertex takes both.
				if ((flags == null) || ((flags[i] & 4) != 0)) {
				    points[i].z = p.z;
				}
				if ((flags == null) || ((flags[i] & 8) != 0)) {
					colors[i].x = c.x;
					colors[i].y = c.y;
					colors[i].z = c.z;
					colors[i].w = c.w;
				}
			}
			} else missing = true;
		}
		// An item with no data index, or one that calc rejects, gets height 0 and all four color
		// components 0.
		if (missing) {
			/* set default height, color */
			for (int i = start; i <= end; i++) {
				if (p2is[i] != itemi) continue;
				if ((flags == null) || ((flags[i] & 4) != 0)) {
				    points[i].z = 0;
				}
				if ((flags == null) || ((flags[i] & 8) != 0)) {
					colors[i].x = 0;
					colors[i].y = 0;
					colors[i].z = 0;
					colors[i].w = 0;
				}
			}
		}
	}
	// Pushes the changed points and colors to the rendered geometry.
	geom.update();
 }
}
