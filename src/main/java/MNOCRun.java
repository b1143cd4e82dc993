/*
 * Makes newConfig return an MNOCConfig built for the given applet.
 */
import java.applet.Applet;

public class MNOCRun extends SwiftRun {
  public SwiftConfig newConfig(Applet applet) {return (new MNOCConfig(applet));}
}
