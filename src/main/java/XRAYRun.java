/*
 * Makes the runner build an XRAYConfig for the given applet.
 */
import java.applet.Applet;

public class XRAYRun extends SwiftRun{
    public SwiftConfig newConfig(Applet w){return new XRAYConfig(w);}
}
