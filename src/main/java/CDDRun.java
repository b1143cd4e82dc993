/*
 * Supplies CDDConfig as the configuration that SwiftRun uses.
 */
import java.applet.Applet;

public class CDDRun extends SwiftRun {
  public SwiftConfig
  newConfig(Applet a) { return new CDDConfig(a); }
}
