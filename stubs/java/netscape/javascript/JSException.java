// Stand-in for the browser plug-in's netscape.javascript.JSException: an error of the page's JavaScript.
package netscape.javascript;

/**
 * Thrown when the page's JavaScript cannot be reached or reports an error.
 */
public class JSException extends RuntimeException {

    public JSException(String message) {
        super(message);
    }
}
