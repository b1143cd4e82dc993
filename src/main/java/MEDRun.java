/*
 * Supplies MEDConfig as the configuration that SwiftRun uses.
 */
import java.applet.Applet;

public class MEDRun extends SwiftRun {
    public SwiftConfig newConfig(Applet applet) {
        return new MEDConfig(applet);
    }
}
