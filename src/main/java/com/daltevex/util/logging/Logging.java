package com.daltevex.util.logging;

import org.apache.commons.logging.LogFactory;

import java.awt.Component;
import java.util.logging.Level;

/**
 * Application-wide error reporting: {@link #process(Throwable)} hands an exception to the current
 * {@link LoggingOutput}, and the log messages of commons-logging arrive here through
 * {@link DaltevexLogFactory}. Until an output is set, everything goes to the console.
 */
public class Logging {

    /**
     * Single instance, created when the class is loaded.
     */
    private static final Logging instance = new Logging();

    /**
     * Volatile, so an output set from one thread is seen by logging on others. The default writes
     * to the console only and drops messages below INFO.
     */
    private volatile LoggingOutput output = new ConsoleLoggingOutput("Logging", false, false);

    public static Logging getInstance() {
        return instance;
    }

    /**
     * Makes commons-logging create its logs with the given factory from now on; logs handed out
     * before keep their old factory.
     */
    public static void setCommonsLogFactory(Class<? extends LogFactory> logFactoryClass) {
        System.setProperty(LogFactory.FACTORY_PROPERTY, logFactoryClass.getName());
        // The factories commons-logging has cached would otherwise stay in use.
        LogFactory.releaseAll();
    }

    /**
     * Must not be null, since every other method calls the output without a check.
     */
    public void setOutput(LoggingOutput output) {
        this.output = output;
    }

    public boolean isLoggable(Level level) {
        return output.isLoggable(level);
    }

    /**
     * Writes a message to the output if it takes messages of that level.
     */
    public void log(Level level, String source, Object message, Throwable throwable) {
        // The field is read once, so the level check and the write go to the same output even if
        // setOutput runs in between.
        final LoggingOutput current = output;
        if (current.isLoggable(level)) {
            current.log(level, source, message, throwable);
        }
    }

    public void process(Throwable throwable) {
        process(null, throwable);
    }

    /**
     * Reports the error through the output, relative to the given parent (null for none).
     */
    public void process(Component parent, Throwable throwable) {
        // There is no isLoggable check here; the output decides how to report.
        output.process(parent, throwable);
    }
}
