package weblogic.logging;

import java.util.logging.Level;

/**
 * Stand-in for WebLogic Server's WLLevel: the startup class uses only the
 * java.util.logging levels that it inherits from Level.
 */
public class WLLevel extends Level {

	protected WLLevel(String name, int value) {
		super(name, value);
	}
}
