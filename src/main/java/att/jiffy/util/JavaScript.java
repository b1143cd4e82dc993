/*
 * Holds the JSObject window of an applet's page so Java code can evaluate script and get or set
 * window members.
 */
package att.jiffy.util;

import java.applet.Applet;

import netscape.javascript.JSObject;

public class JavaScript {
    Applet applet;
    JSObject mainWindow;

    public JavaScript( Applet applet ) {
	this.applet = applet;
	mainWindow = JSObject.getWindow( applet );
    }
    
    /**
     * Each method looks the window up again when the stored one is null.
     */
    public void eval( String s ) {
	if( mainWindow == null ) {
	    mainWindow = JSObject.getWindow( applet );
	}
	mainWindow.eval( s );
    }

    public void setMember( String s, Object v ) { 
	if( mainWindow == null ) {
	    mainWindow = JSObject.getWindow( applet );
	}
	mainWindow.setMember( s, v ); 
    }
  
    public Object getMember( String s ) {
	if( mainWindow == null ) {
	    mainWindow = JSObject.getWindow( applet );
	}
	return mainWindow.getMember( s );
    }
}
