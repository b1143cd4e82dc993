/*
 * Hands the runner an FRConfig built for the given applet.
 */
import java.applet.Applet;

public class FRRun extends SwiftRun {
    public SwiftConfig newConfig(Applet applet) {
	return new FRConfig(applet);
    }
}
