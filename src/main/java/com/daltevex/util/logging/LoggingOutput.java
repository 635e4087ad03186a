package com.daltevex.util.logging;

import java.awt.Component;
import java.util.logging.Level;

/**
 * Destination where {@link Logging} sends its messages and exceptions (a console, a logging
 * window, an error dialog...).
 */
public interface LoggingOutput {

    /**
     * @param level the level of a message
     * @return whether messages of that level are written at all
     */
    boolean isLoggable(Level level);

    /**
     * Writes one log message.
     *
     * @param level     its level
     * @param source    the name of the logger it comes from, may be null
     * @param message   the message
     * @param throwable the exception that goes with it, may be null
     */
    void log(Level level, String source, Object message, Throwable throwable);

    /**
     * Reports an error to the user.
     *
     * @param parent    the component the report relates to, may be null
     * @param throwable the error
     */
    void process(Component parent, Throwable throwable);
}
