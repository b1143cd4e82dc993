package att.jiffy.tool;

import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

public class GMapV2G {

 /**
  * One mapping segment: the bounds v1/v2 are scaled according to the F_* flags f1/f2 into the
  * resolved bounds a1/a2.
  */
 public class VRange {

	public float v1,v2;		/* value range */
	public int f1,f2;		/* value range fit */
	public float a1,a2;		/* actual value range */
	public int vindex;		/* value array index */

	public VRange(float _v1, int _f1, float _v2, int _f2) {
		v1 = _v1;  f1 = _f1;
		v2 = _v2;  f2 = _f2;
		a1 = 0;    a2 = 0;
		vindex = 0;
	}
 }

 public class HRange {

	public int f;			/* boolean: use height? */
	public float h1,h2;		/* height range */

	public HRange(float _h1, float _h2, int _f)  {
		f = _f;
		h1 = _h1;  h2 = _h2;
	}
 }

 public class CRange {

	public int f;			/* boolean: use color? */
	public Color4f c1,c2;		/* color range */

	public CRange(Color4f _c1, Color4f _c2, int _f) {
		f = _f;
		c1 = _c1;  c2 = _c2;
	}
 }

	public static final int F_NONE = 0;	/* no bound */
	public static final int F_VAL = 1;	/*  fixed value */
	public static final int F_MIN = 2;	/* mapgroup min */
	public static final int F_MAX = 3;	/* mapgroup max */
	public static final int F_TMIN = 4;	/* time-varying  min */
	public static final int F_TMAX = 5;	/* time-varying max */

 public VRange vrs[];
 public HRange hrs[];
 public CRange crs[];

 /* fixed field */
 public GMapV2G(float a1, int f1, float a2, int f2, float h1, float h2, Color4f c1, Color4f c2) {
	vrs = new VRange[1];
	hrs = new HRange[1];
	crs = new CRange[1];
	vrs[0] = new VRange(a1,f1,a2,f2);
	hrs[0] = new HRange(h1,h2,1);
	crs[0] = new CRange(c1,c2,1);
 }

 /* field array */
 public GMapV2G(int size) {
	vrs = new VRange[size];
	hrs = new HRange[size];
	crs = new CRange[size];
	for (int i = 0; i < size; i++) {
		vrs[i] = new VRange(0,F_VAL,0,F_VAL);
		hrs[i] = new HRange(0,0,1);
		crs[i] = new CRange(null,null,1);
	}
 }

 public boolean calc(double v[][], int i, double group_min, double group_max, double min, double max, Point3f p, Color4f c) {
	VRange vr;
	CRange cr;
	HRange hr;
	float vrvalue = 0;
	float vrrange,vroffset;
	float a;

	// Resolve each range's actual bounds a1/a2 before matching any value, since the matching loop
	// below compares against a1/a2. Example: f1 = F_MIN, v1 = 0.5, group_min = 10 gives a1 = 5.
	// Unknown flags, F_NONE included, fall back to the raw value.
	for (int ri = 0; ri < vrs.length; ri++) {
		vr = vrs[ri];  
		switch (vr.f1) {
		case F_VAL: 	vr.a1 = vr.v1;				break;
		case F_MIN:	vr.a1 = (float)(vr.v1 * group_min); 		break;
		case F_MAX:	vr.a1 = (float)(vr.v1 * group_max); 		break;
		case F_TMIN:	vr.a1 = (float)(vr.v1 * min); 			break;
		case F_TMAX:	vr.a1 = (float)(vr.v1 * max);			break;
		default:	vr.a1 = vr.v1;				break;
		}
		switch (vr.f2) {
		case F_VAL: 	vr.a2 = vr.v2;				break;
		case F_MIN:	vr.a2 = (float)(vr.v2 * group_min);		break;
		case F_MAX:	vr.a2 = (float)(vr.v2 * group_max);		break;
		case F_TMIN:	vr.a2 = (float)(vr.v2 * min);			break;
		case F_TMAX:	vr.a2 = (float)(vr.v2 * max);			break;
		default:	vr.a2 = vr.v2;  			 	break;	
	 	}
	}
	for (int vi = 0; vi < v.length; vi++) {
		vr = null;
		boolean read = false;
		int ri;
		for (ri = 0; ri < vrs.length; ri++) {
			vr  = vrs[ri];
			if (vi == vr.vindex) read = true;
			// A range applies only when its vindex equals the current value array vi and the value
			// lies inside [a1,a2], bounds included. The first range that matches wins, so the
			// order of vrs decides overlaps.
			if ((vi != vr.vindex) || (v[vr.vindex][i] < vr.a1) || (v[vr.vindex][i] > vr.a2)) continue;
			vrvalue = (float)v[vr.vindex][i];
			break;
		}
		// If a value array that some range reads has no matching range, the whole item counts as
		// missing; one that no range reads is skipped. Any p and c already written during this
		// call stay in place.
		if (ri == vrs.length) {
			if (read) return false;
			continue;
		}
		vroffset = vrvalue - vr.a1;
		vrrange = vr.a2 - vr.a1;
		// Interpolation factor in [0,1]. Example: a1 = 5, a2 = 15, value 10 gives a = 0.5. A
		// zero-width range maps to the low end, so there is no divide by zero.
		a = ((vrrange == 0) ? 0 : vroffset / vrrange);
		// Height and color ranges are matched to value ranges by position, so hrs and crs must be
		// at least as long as vrs.
		hr = hrs[ri];
		if (hr.f != F_NONE) {
			p.x = p.y = 0;
			p.z = a * hr.h2 + (1 - a) * hr.h1;

		}
		cr = crs[ri];
		// With the color flag set, c1 and c2 must be non-null. The array constructor leaves them
		// null, so they have to be assigned before calc runs.
		if (cr.f != F_NONE) {
			c.x = a * cr.c2.x + (1 - a) * cr.c1.x;
			c.y = a * cr.c2.y + (1 - a) * cr.c1.y;
			c.z = a * cr.c2.z + (1 - a) * cr.c1.z;
			c.w = a * cr.c2.w + (1 - a) * cr.c1.w;
		}
	}
	return true;
 }
}
