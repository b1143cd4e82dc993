/*
 * Relays event-manager messages to a browser page: load, unload, reload and focus each become a
 * JavaScript call sent through a CGI URL, while play is ignored.
 */
import att.jiffy.msgsvc.EventHandler;
import att.jiffy.msgsvc.EventManager;

import java.net.URLEncoder;
import java.util.Hashtable;

public class SwiftBrowser {
  SwiftConfig config;
  EventManager em;
  public final static String JSURL = "/cgi-bin/jsui_js.cgi";

  public SwiftBrowser(SwiftConfig c){
    config = c;
    // The browser mode is set on the config before connect2mserver, which asks the config for the
    // event manager.
    config.setintool(SwiftConfig.SWIFT_INBROWSER);
    connect2mserver();
  }

  void connect2mserver(){
    em = config.createeventmanager();
    // With no manager no handlers are registered; sendbycgi runs only from these handlers, so
    // never with em null.
    if (em == null) return;
    em.addevent("load", new EventHandler(em) {
      public void action(Hashtable msg) {
        SwiftBrowser.this.sendbycgi("insert", msg);
      }
    }
               );
    em.addevent("unload", new EventHandler(em) {
      public void action(Hashtable msg) {
        SwiftBrowser.this.sendbycgi("remove", msg);
      }
    }
               );
    em.addevent("reload", new EventHandler(em) {
      public void action(Hashtable msg) {
        SwiftBrowser.this.sendbycgi("reloadmany", msg);
      }
    }
               );
    em.addevent("focus", new EventHandler(em) {
      public void action(Hashtable msg) {
        SwiftBrowser.this.sendbycgi("focus", msg);
      }
    }
               );
    em.addevent("play", new EventHandler(em) {
      public void action(Hashtable msg) {
      }
    }
               );
    em.setechomode(true);
    em.setsyncmode(false);
    em.start();
  }

  void sendbycgi(String func, Hashtable msg){
    // For insert, the script is em.tojs of the message, then parent.frames[0].suipad_insert
    // (tmpo); on a new line.
    String js=em.tojs(msg)+
      "\nparent.frames[0].suipad_"+func+" (tmpo);";
    // The script is URL-encoded with the platform default charset and shown in the window named
    // instancename plus _res.
    config.displayurl(config.baseurl+JSURL+"?"+
                      URLEncoder.encode(js),config.instancename+"_res");
  }

}
