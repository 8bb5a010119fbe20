package weblogic.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;

/**
 * Stand-in for WebLogic Server's LoggingHelper: the server logger is one shared,
 * named logger whose one handler writes the server log to the console.
 */
public class LoggingHelper {

	private static final Logger serverLogger = Logger.getLogger("weblogic.logging.ServerLogger");

	static {
		serverLogger.addHandler(new ConsoleHandler());
	}

	/**
	 * @return the server logger, the same on every call
	 */
	public static Logger getServerLogger() {
		return serverLogger;
	}
}
