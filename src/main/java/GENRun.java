/*
 * Hands the runner a GENConfig built for the given applet.
 */
import java.applet.Applet;

public class GENRun extends SwiftRun {
    public SwiftConfig newConfig(Applet applet) {
	return new GENConfig(applet);
    }
}
