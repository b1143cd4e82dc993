/*
 * Supplies EMEAConfig as the configuration that SwiftRun uses.
 */
import java.applet.Applet;

public class EMEARun extends SwiftRun {
  public SwiftConfig
  newConfig(Applet a) { return new EMEAConfig(a); }
}
