/*
 * Draws numeric data sets as line plots on an AWT canvas, with axes, tick labels and a mouse-swept
 * frame range. insertset, removeset and updateset change the data and set ischanged, so the next
 * paint recomputes colors and the value range before drawing axes, data and frame markers. Mouse
 * press, drag and release drive startframesweep, doframesweep and endframesweep, which map x
 * positions to data indices and draw markers in XOR mode, so drawing the same markers again erases
 * them. The chosen range goes to framerangenotify; it and the label and tic getters are fixed
 * defaults that subclasses can override.
 */
package att.jiffy.tool;

import att.jiffy.ndata.NumArray;
import att.jiffy.ndata.NumDataGroup;
import att.jiffy.ndata.StrArray;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class PlotView extends Canvas {

    /**
     * Makes paint run recalculate once before drawing; every data change sets it again.
     */
    private boolean ischanged=true;
    /**
     * Plot margins in pixels; setupfontmetrics replaces them on first paint, and drawaxes resets
     * lfoff to fit the y label for max.
     */
    private int lfoff=75;
    private int rtoff=36;
    private int tpoff=20;
    private int btoff=50;
    /**
     * Value range mapped onto the plot height, set by recalculate.
     */
    private double min= 0;
    private double max=1.0;

    /**
     * Marker indices: frameci is the current frame, framesi and frameei the committed range, and
     * frameti and frametj the start and end of a sweep in progress; -1 draws no marker.
     */
    private int frameci=-1;
    private int framesi=-1;
    private int frameei=-1;
    private int frameti=-1;
    private int frametj=-1;

    private NumDataGroup datasets;

    private String xlabel, ylabel;
    private StrArray xtics;

    static class MHandler extends MouseAdapter {
	public MHandler(PlotView v, PlotView cb){view=v; plot = cb;}
	final PlotView view;
	private PlotView plot;

	public void mousePressed(MouseEvent e) {
	   plot.startframesweep(e.getX(), e.getY());}
	public void mouseReleased(MouseEvent e) {
	   plot.endframesweep(e.getX(), e.getY());}

    }

    static class MMHandler extends MouseMotionAdapter {
	public MMHandler(PlotView v, PlotView cb){view=v; plot = cb;}
	final PlotView view;
	private PlotView plot;

	public void mouseDragged(MouseEvent e) {
	   plot.doframesweep(e.getX(), e.getY());}

    }

    /**
     * colors needs at least two entries: background, then foreground.
     */
    public PlotView(Color[] colors) {
	datasets=new NumDataGroup();
	setBackground(colors[0]);
	setForeground(colors[1]);

	addMouseListener(new MHandler(this, this));
	addMouseMotionListener(new MMHandler(this, this));

    }

    public void insertset(int p, NumArray d) {
	datasets.insert(p, d);
	ischanged=true;
    }
    public void removeset(int p) {
	datasets.remove(p);
	ischanged=true;
    }
    public void updateset(int p, NumArray d) {
	datasets.insert(p, d);
	ischanged=true;
    }


    public void updateview() {
        drawall();
    }

    public void setlabels() {
	xlabel = getxlabel();
	ylabel = getylabel();
	xtics = getxtics();
    }

    /**
     * The first drawframe XORs away the old markers and the second draws them with the clamped
     * frame. With 10 points, frame 12 becomes 9; with no data it returns after erasing and leaves
     * frameci unchanged.
     */
    public void setframe(int frame) {
	int size;

	drawframe();
	if ((size = datasets.datasize()) == 0)
	    return;

	if (frame < 0) frame = 0;
	else if (frame >= size) frame = size -1 ;

	frameci = frame;
	drawframe();
    }

    /**
     * Receives the committed range after a sweep, always with s <= e.
     */
    public void framerangenotify(int s, int e) {
    }

    public String getxlabel() { return new String("X"); }
    public String getylabel() { return new String("Y"); }
    public StrArray getxtics() {
	return new StrArray(new String[]{""});
    }

    public String getytic(double num) {
	return "" + num;
    }

    private synchronized void drawall() {
	repaint();
    }

  /**
   * Markers are XOR-drawn here over the fresh paint, so later XOR redraws can erase them.
   */
  public void paint(Graphics g) {
    if (datasets == null)
	return;

    if (fontmetrics == null)
	setupfontmetrics(g);

    if (ischanged) {
	recalculate();
	ischanged = false;
    }

    drawaxes(g);
    drawdata(g);

    drawframe(g, framesi, frameei, frameci);
  }

    private Color[] defcolors =  {
      Color.red, Color.green, Color.blue, Color.white
    };


    private FontMetrics fontmetrics;

    private void drawaxes(Graphics g) {
	g.setColor(getForeground());

	lfoff = getlabelwidth(getytic(max)) + 5;


	int w = getwidth() - lfoff - rtoff;
	int h = getheight() - tpoff - btoff;

	g.drawLine(lfoff, h + tpoff, w+lfoff, h+tpoff);
	g.drawLine(lfoff - 1, h + tpoff, lfoff - 1, tpoff);

	int i;
	String str;
	// One x slot per data point or per tic, whichever count is larger; a failing getvaluestr or an
	// empty string yields no tick.
	int interval = Math.max(datasets.datasize(), xtics.size());
 	int y = h + tpoff;

	for (i = 0; i < interval; i++) {
	    int xi = lfoff + (int)(((float)w/interval) * i);
	    try {
		str = xtics.getvaluestr(i);
	    } catch (Exception e) {
		str = "";
	    }

	    if (!str.equals("")) {
		g.drawLine(xi, y-3, xi, y+3);
		g.drawString(str, xi - getlabelwidth(str)/2, h+tpoff+15);
	    }
	}

	// As many y intervals as label rows fit: h = 200 with a font height of 13 gives 200/16 = 12
	// intervals, so 13 ticks from min to max.
	interval =
	    h/(fontmetrics.getHeight()+3);

	int x = lfoff;
	for (i = 0; i <= interval; i++) {
	    // Tick i is counted up from the bottom edge, so i = 0 labels min.
	    int yi = tpoff + (int)(((float)h/interval) *
				   (interval - i));

	    g.drawLine(x-3, yi, x+3, yi);

	    str = getytic(min + (max - min)/interval * i);
	    g.drawString(str,
			 x - getlabelwidth(str) - 3,
			 yi + fontmetrics.getAscent()/2);
	}

	g.setColor(Color.lightGray);
	// Both labels sit inside the plot area: x label at top left, y label at bottom right.
	if (xlabel != null) {
	    g.drawString(xlabel,
			 x+5,
			 tpoff + fontmetrics.getAscent()-3);
	}
	if (ylabel != null) {
	    g.drawString(ylabel,
			 x + w - getlabelwidth(ylabel),
			 tpoff + h - fontmetrics.getDescent()-3);
	}
    }

    private void drawdata(Graphics g) {
	int w = getwidth() - lfoff - rtoff;
	int h = getheight() - tpoff - btoff;
	String str;
	// Pixels per value unit.
	double magv = h/(max-min);

	int psize, dsize = datasets.datasize();
	int[] xi = new int[dsize];
	int[] yi = new int[dsize];

	for (int di = 0; di < datasets.size(); di++) {
	    NumArray dvec;

	    if ((dvec = datasets.getvaluena(di)) == null)
		continue;
	    psize = dvec.size();
	    str = (String)dvec.getattribute("style");
	    g.setColor((Color)dvec.getattribute("color"));
	    // sample the set at dsize evenly spaced points
	    for (int i = 0; i < dsize; i++) {
		xi[i] = (int)(lfoff + ((float)w)*i/dsize);
		// With 100 values and dsize 50, point i reads element 2i; shorter sets repeat elements.
		double v = dvec.getvaluedouble((int)(((float)psize)*i/dsize));
		// Screen y grows downward, so min lands on the bottom edge tpoff + h.
		yi[i] = (int)(tpoff + h - (v-min) * magv);
	    }
	    // A "dashed" style gives 1-pixel dashes with 3-pixel gaps.
	    if (str != null && str.equals("dashed"))
		drawdashedpolyline(g, xi, yi, dsize, 1.0, 3.0);
	    else
		g.drawPolyline(xi, yi, dsize);
	}
    }



    /**
     * Uses the same x mapping as drawdata. Under XOR, a start or end line equal to the current
     * frame is skipped, since drawing it twice would cancel it.
     */
    private void drawframe(Graphics g, int si, int ei, int ci) {

		int w = getwidth() - lfoff - rtoff;
		int h = getheight() - tpoff - btoff;
	
		int dsize = datasets.datasize();
		
		int x1 = (int)(lfoff + ((float)w)*si/dsize);
		int x2 = (int)(lfoff + ((float)w)*ei/dsize);
		int x3 = (int)(lfoff + ((float)w)*ci/dsize);
	
		g.setXORMode(Color.black);
		if (ci >= 0 && ci < dsize) {
		    g.setColor(Color.green);
		    g.drawLine(x3, tpoff, x3, getheight() - btoff-3);
		}
	
		// white is not same in XOR mode!
		g.setColor(Color.white);
		if (si >= 0 && si < dsize &&
		    si != ci) {
		    g.drawLine(x1, tpoff, x1, getheight() - btoff-3);
		}

		if (si >= 0 && si < dsize &&
		    ei >= 0 && ei < dsize &&
		    ei != si) {
		    g.drawLine(x1, tpoff - 1, x2, tpoff - 1);
		    if (ei != ci)
			g.drawLine(x2, tpoff, x2, getheight() - btoff-3);
		}

		g.setPaintMode();
    	
    }

    /**
     * Draws outside paint on a new Graphics, which is disposed afterwards.
     */
    private void drawframe(int si, int ei, int ci) {
	Graphics g = getGraphics();
	drawframe(g, si, ei, ci);
	g.dispose();
    }

    private void drawframe() {
	Graphics g = getGraphics();
	drawframe(g, framesi, frameei, frameci);
	g.dispose();
    }

    private void drawdashedpolyline(Graphics g, int[] xi, int[] yi,
				    int n, double s, double o) {
	if (n < 2) return;
	for (int i = 0; i < n-1; i++) {
	    drawdashedline(g, xi[i], yi[i], xi[i+1], yi[i+1], s, o);
	}
    }

    private void drawdashedline(Graphics g,
			    int x1, int y1, int x2, int y2, double s, double o) {

	if (x1 == x2 && y1 == y2) {
	    g.drawLine(x1, y1, x2, y2);
	    return;
	}
	double dist = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
	// dx, dy step one dash period of s + o along the segment; xi, yi span one dash. A 10-pixel
	// horizontal segment with s = 1, o = 3 draws dashes at 0, 4 and 8 and no tail, since 12 > 10.
	double dx = (x2 - x1)/(dist/(s+o));
	double dy = (y2 - y1)/(dist/(s+o));
	double xi = (x2 - x1)/(dist/s);
	double yi = (y2 - y1)/(dist/s);
	int i = 0;
	for (double x = 0; x < dist-s; x += s+o) {
	    g.drawLine((int)(x1+dx*i), (int)(y1+dy*i),
		       (int)(x1+dx*i+xi), (int)(y1+dy*i+yi));
	    i++;
	}
	// Draws a final piece from the last period start to the endpoint when it lies within the
	// segment.
	if ((s+o)*i <= dist) {
	    g.drawLine((int)(x1+dx*i), (int)(y1+dy*i), x2, y2);
	}
    }

    /**
     * Erases the committed markers and starts a sweep at the pressed index.
     */
    public void startframesweep(int x, int y) {
	drawframe();
	frameti = frametj = pointtoframe(x, y);
	drawframe(frameti, frametj, frameti);
    }

    /**
     * Erases the previous sweep drawing before drawing the new end.
     */
    public void doframesweep(int x, int y) {
	drawframe(frameti, frametj, frameti);
	frametj = pointtoframe(x, y);
	drawframe(frameti, frametj, frameti);
    }

    /**
     * Erases the sweep, stores the range in ascending order with the pressed index as current
     * frame, then draws the committed markers.
     */
    public void endframesweep(int x, int y) {
	drawframe(frameti, frametj, frameti);
	framesi = frameti;
	frameei = pointtoframe(x, y);

	if (framesi > frameei) {
	    framesi = frameei;
	    frameei = frameti;
	}
	frameci = frameti;

	drawframe();

	framerangenotify(framesi, frameei);
    }

    private int pointtoframe(int x, int y) {
	int w = getwidth() - lfoff - rtoff;
	int dsize = datasets.datasize();
	// Rounds to the nearest index and clamps it: w = 500, dsize = 10, x - lfoff = 130 gives 2.6 +
	// 0.5, so 3.
	int ix = (int)((x - lfoff)*dsize/(double)w+.5);
	if (ix < 0) ix = 0;
	else if (ix >= dsize) ix = dsize - 1;
	return ix;
    }

    /**
     * Sets without a color get the defaults in order, and after the last one every further set
     * reuses it. The range is floored and ceiled, widened by one each way when equal, and lowered
     * to include zero.
     */
    private void recalculate() {
	int co = 0;

	for (int di = 0; di < datasets.size(); di++) {
	    NumArray dvec;
	    if ((dvec = datasets.getvaluena(di)) == null)
		continue;
	    if (dvec.getattribute("color") == null) {
		Color c = defcolors[co];
		if (co+1 < defcolors.length) co ++;
		dvec.setattribute("color", c);
	    }
	}

	if (datasets.size() != 0) {
	    min = Math.floor(datasets.minval);
	    max = Math.ceil(datasets.maxval);
	    if (min == max) {
		min--; max++;
	    }
	} else {
	    max = 1.0;
	    min = 0.0;
	}
	if (min > 0.0) min = 0.0;
    }

    /**
     * Runs once, from the first paint; drawaxes later overrides lfoff.
     */
    private void setupfontmetrics(Graphics g) {
	fontmetrics = g.getFontMetrics(g.getFont());
	lfoff = fontmetrics.getMaxAdvance() + 10;
	rtoff = 10;
	btoff = fontmetrics.getHeight() + 10;
	tpoff = 10;
    }

    private int getlabelwidth(String s) {
	return fontmetrics.stringWidth(s);
    }

    private int getwidth() {
    	return getSize().width;
    }

    private int getheight() {
    	return getSize().height;
    }
}
