/*
 * Routes commons-logging messages into the application's Logging singleton. commons-logging calls
 * newInstance for each log name; the returned log maps trace to FINEST, debug to FINE, info to
 * INFO, warn to WARNING, and both error and fatal to SEVERE. Each level check and write looks up
 * Logging.getInstance() again, so a later setOutput applies to logs already handed out.
 */
package com.daltevex.util.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.LogFactoryImpl;

import java.util.logging.Level;

/**
 * commons-logging factory whose logs write into {@link Logging}, so library messages end up in the
 * same output as the application's. Installed with {@link Logging#setCommonsLogFactory(Class)}.
 */
public class DaltevexLogFactory extends LogFactoryImpl {

    /**
     * Every name gets a LoggingLog instead of a log from an implementation LogFactoryImpl would
     * otherwise pick.
     */
    @Override
    protected Log newInstance(String name) {
        return new LoggingLog(name);
    }

    /**
     * Log that maps the commons-logging levels onto java.util.logging levels and passes each
     * message on to Logging.
     */
    private static final class LoggingLog implements Log {

        /**
         * Passed on as the message source, so ConsoleLoggingOutput prints it as "name: " before
         * the message.
         */
        private final String name;

        LoggingLog(String name) {
            this.name = name;
        }

        /**
         * The current output decides; with the default console output, FINE (500) and FINEST (300)
         * fall below INFO (800), so isDebugEnabled and isTraceEnabled return false unless verbose.
         */
        private boolean enabled(Level level) {
            return Logging.getInstance().isLoggable(level);
        }

        /**
         * Logging.log repeats the level check, so calls not guarded by an isXxxEnabled check are
         * still dropped below the threshold.
         */
        private void log(Level level, Object message, Throwable throwable) {
            Logging.getInstance().log(level, name, message, throwable);
        }

        public boolean isTraceEnabled() {
            return enabled(Level.FINEST);
        }

        public boolean isDebugEnabled() {
            return enabled(Level.FINE);
        }

        public boolean isInfoEnabled() {
            return enabled(Level.INFO);
        }

        public boolean isWarnEnabled() {
            return enabled(Level.WARNING);
        }

        public boolean isErrorEnabled() {
            return enabled(Level.SEVERE);
        }

        /**
         * java.util.logging has no level above SEVERE, so fatal messages print the same level as
         * errors.
         */
        public boolean isFatalEnabled() {
            return enabled(Level.SEVERE);
        }

        public void trace(Object message) {
            log(Level.FINEST, message, null);
        }

        public void trace(Object message, Throwable throwable) {
            log(Level.FINEST, message, throwable);
        }

        public void debug(Object message) {
            log(Level.FINE, message, null);
        }

        public void debug(Object message, Throwable throwable) {
            log(Level.FINE, message, throwable);
        }

        public void info(Object message) {
            log(Level.INFO, message, null);
        }

        public void info(Object message, Throwable throwable) {
            log(Level.INFO, message, throwable);
        }

        public void warn(Object message) {
            log(Level.WARNING, message, null);
        }

        public void warn(Object message, Throwable throwable) {
            log(Level.WARNING, message, throwable);
        }

        public void error(Object message) {
            log(Level.SEVERE, message, null);
        }

        public void error(Object message, Throwable throwable) {
            log(Level.SEVERE, message, throwable);
        }

        public void fatal(Object message) {
            log(Level.SEVERE, message, null);
        }

        public void fatal(Object message, Throwable throwable) {
            log(Level.SEVERE, message, throwable);
        }
    }
}
