package coldfusion.log;

import java.util.logging.Level;

/**
 * Stand-in for the ColdFusion server's Logger (host class, not this project's), writing
 * through java.util.logging.
 */
public class Logger {
	private final java.util.logging.Logger log;

	public Logger(String name) {
		log = java.util.logging.Logger.getLogger(name);
	}

	public void info(Object message) {
		log.info(String.valueOf(message));
	}

	public void error(Object message) {
		log.severe(String.valueOf(message));
	}

	public void debug(Object message) {
		log.fine(String.valueOf(message));
	}

	public boolean isDebugEnabled() {
		return log.isLoggable(Level.FINE);
	}

	public void setPriority(String priority) {
		log.setLevel("debug".equalsIgnoreCase(priority) ? Level.FINE : Level.INFO);
	}
}
