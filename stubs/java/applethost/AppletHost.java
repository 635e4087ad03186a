// Example host for TreeMapApplet: does the browser's part and no more. No browser runs the applet
// here, so this host gives it a frame, an AppletStub and an AppletContext with the parameters from
// the command line and the document base, then calls init and start. Its context is also the
// page's JavaScript window (netscape.javascript.JSObject), and reports each call the applet makes.
package applethost;

import netscape.javascript.JSObject;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts an applet in a frame: {@code AppletHost [--class NAME] [--base URL] [name=value ...]}. The
 * applet class defaults to TreeMapApplet and the document base to the working directory.
 */
public class AppletHost extends JSObject implements AppletStub, AppletContext {

    private final URL documentBase;
    private final Map<String, String> parameters;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private Applet applet;

    /**
     * @param documentBase the page's address, against which the applet resolves relative ones
     * @param parameters   the applet's parameters, as the page's param tags give them
     */
    public AppletHost(URL documentBase, Map<String, String> parameters) {
        this.documentBase = documentBase;
        this.parameters = parameters;
    }

    public static void main(String[] args) throws Exception {
        String className = "com.daltevex.application.treemap.v2.TreeMapApplet";
        URL documentBase = new File(".").getAbsoluteFile().toURI().toURL();
        final Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--class")) {
                className = args[++i];
            } else if (args[i].equals("--base")) {
                documentBase = new URL(args[++i]);
            } else {
                final int equals = args[i].indexOf('=');
                parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
            }
        }
        new AppletHost(documentBase, parameters).start(className);
    }

    /**
     * Does what a browser does with an applet tag: creates the applet, shows it in a frame (which
     * ends the program when closed), then calls init and start.
     *
     * @param className the applet's class
     * @return the applet
     */
    public Applet start(String className) throws Exception {
        applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                final JFrame frame = new JFrame(applet.getClass().getSimpleName());
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(applet);
                frame.setSize(1024, 768);
                frame.setVisible(true);
            }
        });
        applet.init();
        applet.start();
        return applet;
    }

    /**
     * @return each JavaScript call the applet made so far, as reported, such as "listener[init]"
     */
    public List<String> getCalls() {
        return calls;
    }

    /**
     * @return the applet this host shows
     */
    public Applet getApplet() {
        return applet;
    }

    /**
     * Only records and prints the call and returns null; the real JSObject runs the JavaScript
     * method and returns its result.
     */
    public Object call(String methodName, Object... args) {
        final String call = methodName + Arrays.deepToString(args);
        calls.add(call);
        System.out.println("JavaScript call: " + call);
        return null;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    /**
     * Gives the document base; a browser gives the directory the applet's code was loaded from.
     */
    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        SwingUtilities.getWindowAncestor(applet).setSize(width, height);
    }

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    /**
     * Finds no applet by name; a browser returns the applet of that name on the page.
     */
    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    /**
     * Only prints; a browser shows the document in the named target.
     */
    public void showDocument(URL url, String target) {
        System.out.println("Show document: " + url + " in " + target);
    }

    public void showStatus(String status) {
        System.out.println("Status: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyList().iterator();
    }
}
