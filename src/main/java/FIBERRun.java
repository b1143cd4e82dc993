/*
 * Hands the runner a FIBERConfig built for the given applet.
 */
import java.applet.Applet;

public class FIBERRun extends SwiftRun {
    public SwiftConfig newConfig(Applet applet) {
	return new FIBERConfig(applet);
    }
}
