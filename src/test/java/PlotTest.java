/*
 * Checks the plot tool. The data is two items over three frames, 1 to 6, so the frame sums are
 * 1+2, 3+4 and 5+6, that is 3, 7, 11. The tests check the plotted sums, the color and legend after
 * a load, and the sums after focus, unfocus and reload. They also check the play messages sent by
 * a mouse sweep and the Once menu item, and the top-ten load messages from the legend buttons.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import att.jiffy.ndata.NumDataGroup;
import att.jiffy.tool.PlotView;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/* The plot job: per-frame sums of items a and b over three frames. */
public class PlotTest extends Harness {
    Frame frame;
    PlotView plot;
    NumDataGroup datasets;
    Panel legends;

    void load(String file) throws Exception {
	put("plot/" + file, aggr(new String[] { "a", "b" }, 1, 2, 3, 4, 5, 6));
	start("SwiftRun", "swifttools=suiplot");
	frame = frame("SWIFT 2D View");
	plot = find(frame, PlotView.class);
	datasets = (NumDataGroup)field(plot, "datasets");
	// The legend rows are the second child of the plot's parent.
	legends = (Panel)plot.getParent().getComponent(1);
	clients(2);
	client.send("cmd", "load", "name", "/plot/" + file, "class", "x", "format", "aggr", "color", "red");
	// Loaded once dataset 0 holds values.
	waitfor(() -> datasets.getvaluena(0) != null);
    }

    double[] shown() {
	return (double[])datasets.getvaluena(0).getdata();
    }

    static void press(Object source, String command) {
	// Sends the given command, as a click on the menu item or button would.
	if (source instanceof MenuItem) ((MenuItem)source).dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
	else ((Button)source).dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
    }

    @Test
    public void loadfocusreloadunload() throws Exception {
	load("sums.aggr");
	assertArrayEquals(new double[] { 3, 7, 11 }, shown(), 0);
	assertEquals(Color.red, datasets.getvaluena(0).getattribute("color"));
	Panel row = (Panel)legends.getComponent(0);
	assertEquals("/plot/sums.aggr", ((Label)row.getComponent(0)).getText());
	assertEquals("Top ten", ((Button)row.getComponent(1)).getLabel());
	assertEquals("Day Top ten", ((Button)row.getComponent(2)).getLabel());

	client.send("cmd", "focus", "name", "/plot/sums.aggr", "items", new Vector(Arrays.asList("b")));
	waitfor(() -> shown()[0] == 2);
	// Focusing on b leaves only b's values, 2, 4 and 6.
	assertArrayEquals(new double[] { 2, 4, 6 }, shown(), 0);
	press(frame.getMenuBar().getMenu(0).getItem(2), "unfocus|menu");
	assertArrayEquals(new double[] { 3, 7, 11 }, shown(), 0);
	// The maximum goes back to 11 only later, so it is waited for.
	waitfor(() -> field(plot, "max").equals(11.0));

	// Rewritten as 1, 1, 2, 2, 3, 3, which gives sums of 2, 4 and 6.
	put("plot/sums.aggr", aggr(new String[] { "a", "b" }, 1, 1, 2, 2, 3, 3));
	client.send("cmd", "reload");
	waitfor(() -> shown()[0] == 2);
	assertArrayEquals(new double[] { 2, 4, 6 }, shown(), 0);
	// The color given at load survives the reload.
	assertEquals(Color.red, datasets.getvaluena(0).getattribute("color"));

	client.send("cmd", "unload", "name", "/plot/sums.aggr");
	waitfor(() -> datasets.getvaluena(0) == null);
	waitfor(() -> legends.getComponentCount() == 0);
    }

    @Test
    public void playsweepandtopten() throws Exception {
	load("play.aggr");
	client.send("cmd", "play", "framef", "2");
	waitfor(() -> field(plot, "frameci").equals(2));

	/* sweeps to the end, from nearer frame 2, then from frame 1: each starts at the nearest frame */
	waitfor(() -> field(plot, "fontmetrics") != null);
	int left = (Integer)field(plot, "lfoff"), w = plot.getWidth() - left - (Integer)field(plot, "rtoff");
	for (double start : new double[] { 1.8, 1.2 }) {
	    // The press lands start frames across the plotted width: 1.8 rounds to frame 2 and 1.2 to
	    // frame 1, and the release at the right edge ends the sweep.
	    int x = left + (int)(start * w / 3);
	    plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, 20, 1, false, MouseEvent.BUTTON1));
	    plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, 0, 0, plot.getWidth(), 20, 1, false, MouseEvent.BUTTON1));
	    assertEquals("" + Math.round(start), client.read("play").get("framef"));
	}

	press(frame.getMenuBar().getMenu(0).getItem(0), "once|menu");
	assertEquals("1", client.read("play").get("framef"));
	assertEquals("2", client.read("play").get("framef"));

	Panel row = (Panel)legends.getComponent(0);
	press(row.getComponent(1), "ftop10|/plot/play.aggr");
	Hashtable top = client.read("load");
	assertEquals(Arrays.asList("topn", "text", "10", "1", "2"),
		     Arrays.asList(top.get("query"), top.get("format"), top.get("n"), top.get("framef"), top.get("framel")));
	// The day button asks for frames 0 to 2, all three, while the button before asked for 1 to 2;
	// neither sends a geomattr.
	press(row.getComponent(2), "atop10|/plot/play.aggr");
	top = client.read("load");
	assertEquals(Arrays.asList("topn", "text", "10", "0", "2"),
		     Arrays.asList(top.get("query"), top.get("format"), top.get("n"), top.get("framef"), top.get("framel")));
	assertNull(top.get("geomattr"));
    }
}
