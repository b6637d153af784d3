// Stand-in for the platform: loggers; warnings and errors go to stderr, the rest is dropped.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return getLog(owner.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            // This stub drops info and debug messages whatever the logging configuration, while
            // the platform's loggers follow that configuration.
            public void info(String message, Object... args) {
            }

            public void debug(String message, Object... args) {
            }

            public void warn(String message, Object... args) {
                System.err.println("WARN " + name + ": " + message);
            }

            public void error(String message, Object... args) {
                System.err.println("ERROR " + name + ": " + message);
                for (Object arg : args) {
                    if (arg instanceof Throwable) {
                        ((Throwable) arg).printStackTrace();
                    }
                }
            }

            public void error(Throwable e) {
                e.printStackTrace();
            }

            public boolean isInfoEnabled() {
                return false;
            }

            public boolean isDebugEnabled() {
                return false;
            }
        };
    }
}
