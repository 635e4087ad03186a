// Stand-in for the browser plug-in's netscape.javascript.JSObject, the bridge from an applet to its
// page's JavaScript. No browser runs here: the window is the applet's host, whose AppletContext is
// a JSObject (see applethost.AppletHost), and which reports each call.
package netscape.javascript;

import java.applet.Applet;

/**
 * A JavaScript object of the page that holds an applet.
 */
public abstract class JSObject {

    /**
     * Calls a JavaScript function of this object.
     *
     * @param methodName the function's name
     * @param args       its arguments
     * @return what the function returns
     */
    public abstract Object call(String methodName, Object... args) throws JSException;

    /**
     * Gives the window of the page that holds the applet.
     *
     * @param applet the applet
     * @return the window, which is the applet's context where its host is a JavaScript host
     * @throws JSException when the applet's host has no JavaScript
     */
    public static JSObject getWindow(Applet applet) throws JSException {
        // Unlike the plug-in, the window is the applet context itself.
        final Object context = applet.getAppletContext();
        if (context instanceof JSObject) {
            return (JSObject) context;
        }
        throw new JSException("The applet's host has no JavaScript window");
    }
}
