package weblogic.jndi;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for WebLogic Server's JNDI tree: its context serves the server's own
 * runtime MBean server at java:comp/jmx/runtime, and no other name.
 */
public class WLInitialContextFactory implements InitialContextFactory {

	private static final MBeanServer runtimeServer = MBeanServerFactory.newMBeanServer();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					if (method.getName().equals("lookup")) {
						if ("java:comp/jmx/runtime".equals(String.valueOf(args[0]))) {
							return runtimeServer;
						}
						throw new NameNotFoundException(String.valueOf(args[0]));
					}
					// close and all else: nothing to do
					return null;
				});
	}
}
