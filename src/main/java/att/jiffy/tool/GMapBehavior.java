/*
 * Drives a Java 3D TransformGroup from mouse and keyboard input, keeping the camera as an Eye: a
 * point looked at, two angles in degrees and a distance. processStimulus records button-1 press,
 * drag and release positions, button-3 presses and typed keys. While button 1 is held, it also
 * runs every frame, turns the offset from the press point into a relative Eye delta and hands it
 * to adjusteye, which edits the current eye for the active mode and calls seteye to rewrite the
 * transform. In select mode the drag instead goes through setselection, which projects both pixel
 * corners onto the world plane z=0 and reports them to the selectionnotify hook.
 */
package att.jiffy.tool;

import att.jiffy.util.Util;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class GMapBehavior extends Behavior {
    /**
     * Modes 0 to 3 are what button 3 cycles through, modulo POS_MODULO; POS_SET, POS_SETRESET and
     * POS_RESET lie outside that cycle and are only commands to adjusteye.
     */
    public static final int POS_TILT = 0;
    public static final int POS_ZOOM = 1;
    public static final int POS_MOVE = 2;
    public static final int POS_SELECT = 3;
    public static final int POS_MODULO = POS_SELECT + 1;
    public static final int POS_SET = POS_MODULO;
    public static final int POS_SETRESET = POS_MODULO + 1;
    public static final int POS_RESET = POS_MODULO + 2;

    /**
     * Phases passed to selectionnotify: BEGIN once on the first update after a press, EXTEND on
     * each update while held, END once on release.
     */
    public static final int SELECT_NONE = 0;
    public static final int SELECT_BEGIN = 1;
    public static final int SELECT_EXTEND = 2;
    public static final int SELECT_END = 3;
    
    /**
     * Camera state: the point looked at, two angles in degrees, the distance from that point, and
     * the box it was fitted to, or null.
     */
    public class Eye {
	Point3d center;
	double angxy;	// horizontal viewing angle (in degrees)
	double angz;	// vertical viewing angle (in degrees)
	double dist;
	BoundingBox bbox;

	public Eye() {
	    center = new Point3d(0,0,0);
	    angz=0.0;	
	    angxy=0.0;	
	    dist = 1.0;
	    bbox=null;
	}

	public Eye(double x, double y, double z, double angxy, double angz, double dist) {
	    center = new Point3d(x,y,z);
	    this.angxy = angxy;	
	    this.angz = angz;	
	    this.dist = dist;
	    this.bbox = null;
	}

	/**
	 * Copies the coordinates into this eye's own center Point3d instead of sharing it, but the
	 * bbox reference is shared.
	 */
	public void set(Eye eye) {
	    this.center.x = eye.center.x;
	    this.center.y = eye.center.y;
	    this.center.z = eye.center.z;
	    this.angxy = eye.angxy;
	    this.angz = eye.angz	;
	    this.dist = eye.dist	;
	    this.bbox = eye.bbox;
	}
    }

    /**
     * pmx/pmy keep the press position for the whole drag and are not advanced per event, so each
     * frame applies the full offset from the press point again; holding the mouse still away from
     * that point keeps the view moving.
     */
    protected int pmx; // previous mouse x
    protected int pmy;
    protected int cmx; // current mouse x
    protected int cmy;
    protected int movemode;
    protected int selectstate;
    protected BoundingSphere bsphere;
    
    private Canvas3D canvas;
    private TransformGroup transgroup;
    private WakeupCriterion[] upevs;
    private WakeupCriterion[] downevs;
    private WakeupCondition upwcondition;
    private WakeupCondition downwcondition;
    /**
     * True between a button-1 press and its release; it decides which wakeup condition is armed
     * after each stimulus.
     */
    private boolean downflag;
    private Eye eye;
    private Eye reseteye;
    /**
     * Scratch objects reused on every call instead of allocating per event or frame.
     */
    private Point3d bbo = new Point3d();
    private Point3d bbc = new Point3d();
    private Eye teye = new Eye();
    private Point3d rayo = new Point3d();
    private Point3d rayd = new Point3d();
    private Point3d sep = new Point3d();
    private Point3d smp = new Point3d();
    private Transform3D st3d = new Transform3D();
    private Transform3D t3d = new Transform3D();
    private Vector3d ve3d = new Vector3d();
    private Vector3d vt3d = new Vector3d();

    public GMapBehavior(Canvas3D canvas, TransformGroup transgroup) {
	this.canvas = canvas;
	this.transgroup = transgroup;
	this.eye = new Eye();
	reseteye = new Eye();
	this.bsphere = new BoundingSphere();
	bsphere.setCenter(this.eye.center);
	bsphere.setRadius(1000000);
	downflag=false;
	movemode = POS_MOVE;
	pmx = pmy = cmx = cmy = 0;
	// Applies the default eye at once (center at the origin, distance 1, both angles 0), so
	// transgroup must be non-null here.
	seteye();
    }
     
    /**
     * An unknown string leaves the mode unchanged.
     */
    public void setmovemode(String m) {
	if (m.equals("tilt")) movemode=POS_TILT;
	else if (m.equals("move")) movemode=POS_MOVE;
	else if (m.equals("zoom")) movemode=POS_ZOOM;
	else if (m.equals("select")) movemode=POS_SELECT;
    }

    /**
     * Adds the given fields when relative, otherwise copies them. Tilt touches only the two
     * angles, move only center x and y (never z), and zoom only dist. Any other mode, such as
     * POS_SELECT, returns without calling seteye.
     */
    public void adjusteye(Eye eye, int mode, boolean relative) {
	if (mode==POS_TILT) {
	    if (relative) {
		this.eye.angxy += eye.angxy	;
		this.eye.angz += eye.angz;
	    }
	    else {
		this.eye.angxy = eye.angxy	;
		this.eye.angz = eye.angz;
	    }
	}
	else if (mode==POS_MOVE) {
	    if (relative) {
		this.eye.center.x += eye.center.x;
		this.eye.center.y += eye.center.y;
	    }
	    else {
		this.eye.center.x = eye.center.x;
		this.eye.center.y = eye.center.y;
	    }
	}
	else if (mode==POS_ZOOM) {
	    if (relative) {
		this.eye.dist += eye.dist;
	    }
	    else {
		this.eye.dist = eye.dist;
	    }
	}
	else if ((mode==POS_SET)||(mode==POS_SETRESET)||(mode==POS_RESET)) {
	    // SETRESET stores the argument as the reset target and applies it. RESET ignores the
	    // argument, so the 'r' key can pass null, and restores the stored eye. SET only applies
	    // the argument.
	    if (mode==POS_SETRESET) {
		reseteye.set(eye);
	    }
	    else if (mode==POS_RESET) {
		eye=reseteye;
	    }
	    this.eye.set(eye);
	}
	else {
	    return;
	}
	seteye();
    }

    /**
     * Returns a new Eye centered on the box with both angles 0, without touching this behavior's
     * state. The distance fits 1.1 times the box width to a 22.5-degree half angle: for a width of
     * 10, 11/(2*tan 22.5°) ≈ 13.28. If the box has zero x extent, 10 times its z depth is used
     * instead.
     */
    public Eye bbox2eye(BoundingBox bbox) {
	Eye eye = new Eye();
	bbox.getLower(bbo);
	bbox.getUpper(bbc);
	eye.center.x = (bbo.x + bbc.x)/2.0;
	eye.center.y = (bbo.y + bbc.y)/2.0;
	eye.center.z = (bbo.z + bbc.z)/2.0;
	eye.dist =1.1*(bbc.x-bbo.x)/(2.0*Math.tan(Util.rad(22.5))); 
	if (eye.dist==0) {
	    eye.dist = 10*(bbc.z-bbo.z);
	}
	eye.angxy = 0.0;
	eye.angz = 0.0;
	eye.bbox = bbox;
	return(eye);
    }

    /**
     * Does nothing here. It receives world coordinates on z=0, ordered so that x1 <= x2, with ties
     * ordered by y.
     */
    public void selectionnotify(int selectionstate, 
	    double x1, double y1, double x2, double y2) {
    }

    /**
     * Both conditions share the four AWT criteria. The down condition adds
     * WakeupOnElapsedFrames(0), so while the button is held the behavior runs every frame even
     * when no mouse event arrives.
     */
    public void initialize() {
	upevs = new WakeupCriterion[4];
 	downevs = new WakeupCriterion[5];
	downevs[0] = upevs[0] = new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED);
	downevs[1] = upevs[1] = new WakeupOnAWTEvent(MouseEvent.MOUSE_RELEASED);
	downevs[2] = upevs[2] = new WakeupOnAWTEvent(MouseEvent.MOUSE_DRAGGED);
	downevs[3] = upevs[3] = new WakeupOnAWTEvent(KeyEvent.KEY_TYPED);
	downevs[4] = new WakeupOnElapsedFrames(0);
	this.upwcondition = new WakeupOr(upevs);
	this.downwcondition = new WakeupOr(downevs);
	wakeupOn(this.upwcondition);
    }
     
    public void processStimulus(Enumeration criteria) {
	WakeupCriterion wake;
	AWTEvent[] event;
	MouseEvent mev;
	KeyEvent kev;
	int id, but;
	boolean moved = false;
 
	while (criteria.hasMoreElements()) {
	    wake = (WakeupCriterion)criteria.nextElement();
	    if (wake instanceof WakeupOnAWTEvent) {
		event = ((WakeupOnAWTEvent)wake).getAWTEvent();
		for (int i=0; i<event.length;i++) {
		    if (event[i] instanceof MouseEvent) {
			mev = (MouseEvent) event[i];
			// Only one button is taken per event, with button 1 first, then 2, then 3. Events with
			// none of these are skipped, and button 2 events are then ignored.
			int mod = mev.getModifiers();
			if ((mod & InputEvent.BUTTON1_MASK) ==
				InputEvent.BUTTON1_MASK) but=1;
			else if ((mod & InputEvent.BUTTON2_MASK )==
				InputEvent.BUTTON2_MASK ) but=2;
			else if ((mod & InputEvent.BUTTON3_MASK )==
				InputEvent.BUTTON3_MASK ) but=3;
			else continue;
			if (but==1) {
			    id = mev.getID();
			    if (id == MouseEvent.MOUSE_PRESSED) {
				// The press sets both the previous and the current position, so the first frame
				// after it has zero offset.
				this.pmx = this.cmx = mev.getX();
				this.pmy = this.cmy = mev.getY();
				downflag = true;
				moved = true;
			    }
			    else if (id == MouseEvent.MOUSE_RELEASED) {
				this.cmx = mev.getX();
				this.cmy = mev.getY();
				downflag = false;
				moved = true;
			    }
			    else if (id == MouseEvent.MOUSE_DRAGGED) {
				this.cmx = mev.getX();
				this.cmy = mev.getY();
				moved = true;
			    }
			}
			else if (but==3) {
			    // Each right press advances the mode, for example select (3) + 1 = 4 % 4 = 0,
			    // which is tilt.
			    if (mev.getID() == MouseEvent.MOUSE_PRESSED)
				movemode = (movemode+1)%POS_MODULO;
                        }
		    }
		    else if (event[i] instanceof KeyEvent) {
			kev = (KeyEvent) event[i];
			char c = kev.getKeyChar();
			if (c == 'r') {
			    // r=reset
			    adjusteye(null, POS_RESET,false);
			} else if (c == 't') {
			    // t=tilt
			    movemode = POS_TILT;
			} else if (c == 'm') {
			    // m=move
			    movemode = POS_MOVE;
			} else if (c == 'z') {
			    // z=zoom
			    movemode = POS_ZOOM;
			} else if (c == 's') {
			    // s=select
			    movemode = POS_SELECT;
			}

		    }
		}
	    }
	    else if (wake instanceof WakeupOnElapsedFrames) {
		// Frame wakeups only come while the down condition is armed, so they mean the held drag
		// should be applied again.
		moved=true;
            }
	}
	if (moved) {
	    if (movemode==POS_SELECT) {
		if (downflag) {
		    // The first update after a press sends BEGIN and then at once EXTEND with the same
		    // corners.
		    if (selectstate==SELECT_NONE) {
			selectstate = SELECT_BEGIN;
			setselection(selectstate,pmx, pmy, cmx, cmy);
			selectstate = SELECT_EXTEND;
		    }
		    setselection(selectstate,pmx, pmy, cmx, cmy);
		}
		else {
		    // Only an EXTEND state is closed, so a release with no select-mode update before it
		    // reports nothing.
		    if (selectstate == SELECT_EXTEND) {
			selectstate = SELECT_END;
			setselection(selectstate,pmx, pmy, cmx, cmy);
			selectstate = SELECT_NONE;
		    }
		}
	    }
	    else if (downflag) {
		int dx = cmx - pmx;
		// Negated because AWT y grows downward, so dragging up gives a positive dy.
		int dy = -(cmy - pmy);
		int adx = (dx<0) ? -dx:dx;
		int ady = (dy<0) ? -dy:dy;
		double scalex, scaley, scalez;
		// Step sizes scale with the reset box size over 180 and the current distance over 180,
		// made positive and floored at 0.001. Example: width 360 and dist 90 give scalex 2 and
		// scalez 0.5, so dx=10 moves center.x by -0.25*0.5*2*10 = -2.5.
		if (reseteye.bbox != null) {
		    reseteye.bbox.getLower(bbo);
		    reseteye.bbox.getUpper(bbc);
		    scalex = (bbc.x - bbo.x)/180.0;
		    scaley = (bbc.y - bbo.y)/180.0;
		    scalez = this.eye.dist/180.0;
		    if (scalex <0.0) scalex = -scalex;
		    if (scaley <0.0) scaley = -scaley;
		    if (scalez <0.0) scalez = -scalez;
		    if (scalex <0.001) scalex =0.001;
		    if (scaley <0.001) scaley =0.001;
		    if (scalez <0.001) scalez = 0.001;
		} else scalex = scaley = scalez = 1.0;

		// Only the dominant axis is used: horizontal drags fill center.x, angxy and dist, and
		// vertical drags fill center.y, angz and dist. adjusteye then picks the fields for the
		// mode, so in zoom a right drag lowers dist and an up drag raises it.
		if (adx > ady) {
		    teye.center.x = -0.25*scalez*scalex*dx;
		    teye.center.y = 0.0;
		    teye.angxy = -0.25*dx;
		    teye.angz = 0.0;
		    teye.dist =-0.25*scalez*dx;
		}
		else {
		    teye.center.x = 0.0;
		    teye.center.y = -0.25*scalez*scaley*dy;
		    teye.angxy = 0.0;
		    teye.angz = 0.25*dy;
		    teye.dist = 0.25*scalez*dy;
		}
		adjusteye(teye, movemode,true);
	    }
	}
	// Frame wakeups are armed only while button 1 is held, so the behavior stays idle between
	// drags.
	this.wakeupOn(downflag ? this.downwcondition : this.upwcondition);
    }

    /**
     * Maps the eye point and each pixel into world space through the image plate, then intersects
     * the eye-to-pixel line with z=0. With d = smp.z/(sep.z-smp.z), the z of smp - d*(sep-smp) is
     * 0. Example: eye at (x 0, z 10) and pixel at (x 1, z 9) give d=9 and x=1-9*(0-1)=10.
     */
    private void setselection(int state,
	    int mx1, int my1, int mx2, int my2) {
	canvas.getCenterEyeInImagePlate(sep);
	canvas.getImagePlateToVworld(st3d);
	st3d.transform(sep);
	canvas.getPixelLocationInImagePlate( mx1,  my1, smp);
	st3d.transform(smp);
	// A line parallel to the plane has no intersection, so no notification is sent.
	if (sep.z==smp.z) return;
	double d1 = smp.z/(sep.z-smp.z);
	double x1 = smp.x - d1*(sep.x-smp.x);
	double y1 = smp.y - d1*(sep.y-smp.y);
	canvas.getPixelLocationInImagePlate( mx2,  my2, smp);
	st3d.transform(smp);
	if (sep.z==smp.z) return;
	double d2 = smp.z/(sep.z-smp.z);
	double x2 = smp.x - d2*(sep.x-smp.x);
	double y2 = smp.y - d2*(sep.y-smp.y);
	// Orders the corners by x, then by y, before reporting.
	if ( x1 > x2 || ((x1==x2) && y1 > y2)) {
	    double tx = x1; double ty = y1;
	    x1 = x2; y1 = y2;
	    x2 = tx; y2 = ty;
	}
	selectionnotify(state, x1,y1,x2,y2);
    }

    /**
     * Places the eye on a sphere of radius dist around the center. Its horizontal offset
     * dist*sin(angz) points along (sin angxy, -cos angxy), and its height is dist*cos(angz). With
     * both angles 0 the eye sits at center.z + dist. The same angles, in radians, become the x and
     * z Euler rotations.
     */
    private void seteye() {
	double ex,ey,ez;
	ez = eye.dist * Math.sin(Util.rad(eye.angz));
	ex = eye.center.x + ez*Math.sin(Util.rad(eye.angxy));
	ey = eye.center.y - ez*Math.cos(Util.rad(eye.angxy));
	ez = eye.center.z + eye.dist*Math.cos(Util.rad(eye.angz));
	transgroup.getTransform(t3d);
	ve3d.x = Util.rad(eye.angz);
	ve3d.y = 0.0;
	ve3d.z = Util.rad(eye.angxy);
	vt3d.x = ex;
	vt3d.y = ey;
	vt3d.z = ez;
	t3d.setEuler(ve3d);
	t3d.setTranslation(vt3d);
	transgroup.setTransform(t3d);
	transgroup.getTransform(t3d);
    }
}
