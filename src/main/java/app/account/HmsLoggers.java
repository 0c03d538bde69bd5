/*
 * Holds one shared LogBase logger, created when the class loads.
 */
package app.account;

public class HmsLoggers {
    public final static LogBase logger = new LogBase("HMSCore", 0) {
    };
}
