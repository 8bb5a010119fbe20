package com.portal.webservices;

import java.io.File;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.logging.LoggingHelper;
import weblogic.logging.WLLevel;

/**
 * Configures two java.util.logging loggers, "com.portal.webservices" and its child audit logger,
 * to write rolling files under logPath. The static fields below are read on every startLogging
 * call, so change them before calling it.
 */
public class BRMWSLoggerStartUp {

	/**
	 * This is a relative path, so it resolves against the server's working directory.
	 */
	public static final String DEFAULT_LOG_PATH		= "logs" + File.separatorChar + "BRMWebServicesMgrLogs";

	/**
	 * Each logger may keep fileCount files of this size. With the defaults that is 20 ×
	 * 500,000,000 = 10,000,000,000 bytes per logger.
	 */
	public static final int			DEFAULT_FILE_SIZE_BYTES	= 500000000;
	public static final int			DEFAULT_FILE_COUNT			= 20;
	public static final boolean 	DEFAULT_FILE_APPEND 		= true;
	public static final String 		DEFAULT_FILE_NAME 			= "BRMWebServicesMgr.log";		
	public static final String 		AUDIT_LOG_FILE_NAME 		= "BRMWebServicesMgrAudit.log";
	
	public static String 	logPath 		= DEFAULT_LOG_PATH;
	public static int		fileSizeBytes 	= DEFAULT_FILE_SIZE_BYTES;
	public static int 		fileCount 		= DEFAULT_FILE_COUNT;
	public static boolean  	fileAppend 		= DEFAULT_FILE_APPEND;
	public static String 	fileName 		= DEFAULT_FILE_NAME;	
	public static String 	auditFileName 	= AUDIT_LOG_FILE_NAME;

	/**
	 * Sets up the custom web services logger and the audit logger, each writing
	 * to its own rolling log file, and registers the logging MBean.
	 * @param logLevel the level for the custom logger: FINE, FINER, FINEST, otherwise SEVERE
	 */
	public void startLogging(String logLevel) {
		try {
			String 					status 		= "";

			//Create a log directory if doesn't exists
			String logDir = logPath;

			// If mkdirs fails, startup goes on. The FileHandler constructor below then throws, and
			// the outer catch reports it.
			if (! new File(logDir).exists()) {
				if (new File(logDir).mkdirs()) {
					System.out.println("Successfully created directory: " + logDir);
				}
				else {
					System.out.println("Failed to create directory: " + logDir);
				}
			}
			else {
				System.out.println("Directory " + logDir + " Exists");
			}
			

			// Get the WebLogic server logger
			Logger wlLogger = LoggingHelper.getServerLogger();

			// Get WLS handlers
			Handler[] wlLoggerHandlers = wlLogger.getHandlers();
			System.out.println("Crearting a Custom Logger" + wlLoggerHandlers);
			// create custom logger
			Logger logger = Logger.getLogger("com.portal.webservices");
			// get custom logger handlers
			Handler[] loggerHandlers = logger.getHandlers();
			System.out
					.println("BRMWSLoggerStartUp :: Removing Handlers of the Custom Logger");
			// remove custom logger handlers
			for (int i = 0; i < loggerHandlers.length; i++) {
				logger.removeHandler(loggerHandlers[i]);
			}

			System.out
					.println("BRMWSLoggerStartUp :: Adding the Weblogic Logger' s Handlers to the Custom Logger");
			
			// add the wl handlers
			for (int i = 0; i < wlLoggerHandlers.length; i++) {
				// The WebLogic handlers are shared, so custom-logger records also reach the
				// server's own log output.
				logger.addHandler(wlLoggerHandlers[i]);
			}
			
			System.out.println("BRMWSLoggerStartUp :: Adding the FileHandler to the Custom Logger");
			// add append file handler
			String fullFileName	= logPath + File.separatorChar + fileName;
			System.out.println("BRMWSLoggerStartUp :: " + fullFileName + "\nfileSizeBytes::" + fileSizeBytes + "\nfileCount:: " + fileCount + "\nfileAppend :: " + fileAppend);
			// fileName has no %g and the count is above 1, so FileHandler appends the generation
			// number. The files become BRMWebServicesMgr.log.0 to .19. With append true, a restart
			// continues the existing file.
			Handler appendFileHandler = new FileHandler(fullFileName, fileSizeBytes, fileCount, fileAppend );
			appendFileHandler.setFormatter(new BRMLoggerFormatter());

			System.out.println("BRMWSLoggerStartUp :: Adding the LoggerFormatter  to the Custom Logger");
			

			// Add a filter that will pass only com.portal.webservices logger events
			System.out.println("BRMWSLoggerStartUp :: Adding the ALSBPassLogFilter to the Custom Logger");
			// A Logger filter applies only to records logged directly on this logger. Records from
			// child loggers that propagate here skip it.
			logger.setFilter(new BRMPassLogFilter());	

			// add log level
			System.out.println("BRMWSLoggerStartUp :: Setting the log level =" + logLevel);			
			// The match is case-sensitive, so "fine" becomes SEVERE. A null level throws here, and
			// the catch leaves the handlers half configured.
			if ( logLevel.equals("FINE") ) {
				logger.setLevel(WLLevel.FINE);
			} else if ( logLevel.equals("FINER") ) {
				logger.setLevel(WLLevel.FINER);
			} else if ( logLevel.equals("FINEST") ) {
				logger.setLevel(WLLevel.FINEST);				
			} else {
				logger.setLevel(WLLevel.SEVERE);
			}			
			logger.addHandler(appendFileHandler);	

			// add status
			status+= "root handler now has " + logger.getHandlers().length + " handlers; ";

			System.out.println("Creating a Custom Audit Logger" + wlLoggerHandlers);
			// create custom Audit Logger
			Logger auditLogger = Logger.getLogger("com.portal.webservices.WebServicesAuditLogging");
			// get custom Audit handlers
			Handler[] auditLoggerHandlers = auditLogger.getHandlers();
			System.out
					.println("BRMWSLoggerStartUp :: Removing Handlers of the Custom Audit Logger");
			// remove custom Audit handlers
			for (int i = 0; i < auditLoggerHandlers.length; i++) {
				auditLogger.removeHandler(auditLoggerHandlers[i]);
			}
			
			
			System.out.println("BRMWSLoggerStartUp :: Adding the FileHandler to the Custom Audit Logger");
			// add append file Audit handler
			String fullFileAuditName	= logPath + File.separatorChar + auditFileName;
			System.out.println("BRMWSLoggerStartUp :: " + fullFileAuditName + "\nfileSizeBytes::" + fileSizeBytes + "\nfileCount:: " + fileCount + "\nfileAppend :: " + fileAppend);
			Handler appendAuditFileHandler = new FileHandler(fullFileAuditName, fileSizeBytes, fileCount, fileAppend );
			appendAuditFileHandler.setFormatter(new BRMLoggerFormatter());

			System.out.println("BRMWSLoggerStartUp :: Adding the LoggerFormatter  to the Custom Audit Logger");
			
			
			
			// Add a filter that will pass only com.portal.webservices logger events
			System.out.println("BRMWSLoggerStartUp :: Adding the ALSBPassLogFilter to the Custom Audit Logger");
			auditLogger.setFilter(new BRMPassLogFilter());

			// add audit log level
			System.out.println("BRMWSLoggerStartUp :: Setting the log level for Audit Logger =" + WLLevel.FINEST);
			// The audit level is fixed at FINEST whatever logLevel is. Its name makes it a child
			// of "com.portal.webservices", so its records also reach that logger's handlers.
			auditLogger.setLevel(WLLevel.FINEST);
			auditLogger.addHandler(appendAuditFileHandler);		

			// add status
			status+= "audit handler now has " + auditLogger.getHandlers().length + " handlers; ";

			status = "WLLogger handler now has " + wlLogger.getHandlers().length + " handlers; ";
			System.out.println("BRMWSLoggerStartUp :: " + status);
			status+= "root handler now has " + logger.getHandlers().length + " handlers; ";		
			status+= "audit handler now has " + auditLogger.getHandlers().length + " handlers; ";

			// register the loggers with the log manager
			LogManager.getLogManager().addLogger(wlLogger);
			LogManager.getLogManager().addLogger(logger);
			LogManager.getLogManager().addLogger(auditLogger);
			
			// register mbean
			InitialContext ctx = null;
			// Both JNDI names are tried because containers expose the runtime MBean server under
			// either one.
			String mbeanCompName[] = {"java:comp/jmx/runtime", "java:comp/env/jmx/runtime"} ;
			
			for (int i = 0; i < mbeanCompName.length; i++) {
				// Every lookup or registration failure is swallowed, including a name already
				// registered. The loop therefore never stops startup.
				try
				{
					ctx= new InitialContext();
				    MBeanServer server = (MBeanServer) ctx.lookup(mbeanCompName[i]);
					ObjectName objName = new ObjectName("java.util.logging:type=Logging");
				    server.registerMBean(LogManager.getLoggingMXBean(), objName);
				    status+= "mbean registered; ";	    
				} catch (Exception e) {
				} finally {
					safeClose(ctx);
				}
			}
						
			// Turn off the STC enter & exit context logger events. 
			Logger.getLogger("com.stc.EnterContext").setLevel(Level.OFF);
			Logger.getLogger("com.stc.ExitContext").setLevel(Level.OFF);

		}
		catch (Throwable e) {
			System.err.println("*** Error loading ALSB logging properties.  Using defaults." + "  Error=" + e);
		}

		
		System.out.println("*** BRMWSLoggerStartUp :: Log fileName = " + logPath + File.separatorChar + fileName);
		System.out.println("*** BRMWSLoggerStartUp :: Log fileSizeBytes = " + fileSizeBytes);
		System.out.println("*** BRMWSLoggerStartUp :: Log fileCount = " + fileCount);
		System.out.println("*** BRMWSLoggerStartUp :: Log fileAppend = " + fileAppend);		
	}

	private void safeClose(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			}
			catch (NamingException ex) {
				// ignore
			}
		}
	}

	public static void main(String args[]) {

		// default this to SEVERE		
		String logLevel = "SEVERE";
		
		if ( args.length > 0 ) {
			String confLevel = args[0];
			System.out.println("Log level passed as " + confLevel);	
			
			// Input is uppercased before checking. Any value other than FINE, FINER or FINEST
			// becomes SEVERE.
			logLevel = confLevel.toUpperCase();
			if ( !logLevel.equals("FINE") && !logLevel.equals("FINER") && !logLevel.equals("FINEST") ) {
				// default to severe
				logLevel = "SEVERE";
				System.out.println("Setting Default log level = SEVERE");									
			}
		}
		else {
			System.out.println("Default log level = SEVERE");									
		}

		BRMWSLoggerStartUp startLogger = new BRMWSLoggerStartUp();
		startLogger.startLogging( logLevel );
	} // end main

	/**
	 * This class is used to filter for logging specific to the com.portal.webservices loggers.
	 */
	class BRMPassLogFilter implements Filter {
		/**
		 * This method determines which logger events should actually be logged
		 * to a logging file that is registered with a java.util.Logger 
		 * 
		 * @param aLogRecord
		 *            a java.util.logging.Logger record that is potentially
		 *            targeted for logging to a logging file.
		 * @return A true value if the log record should be logged to a
		 *         registered logging file, false otherwise.
		 */
		@Override
		public boolean isLoggable(LogRecord aLogRecord) {
			boolean result = true;
			try {
				String lgrName = aLogRecord.getLoggerName();
				
				// The match is by substring, not prefix. Any logger name containing
				// "com.portal.webservices" passes, and records with no logger name are rejected.
				if (lgrName == null
						|| !lgrName.contains("com.portal.webservices")) {
					return false;
				}
				System.out.println("BRMWSLoggerStartUp : Logger Name:*************************************" + lgrName);

			}catch (Throwable aThr) {
				// if there is some type of problem with filtering, we
				// return a false value.			
				result = false;
			}
			return result;
		}
	}

	public class BRMLoggerFormatter extends Formatter {
		
		/**
		 * An example output line is "[14:03:07 INFO   ] [main   ] [com.portal.webservices.run]:
		 * started ". %tT prints local HH:MM:SS. Level and thread name are padded to 7 characters.
		 * The raw message is used without parameter substitution. When nothing is thrown, the last
		 * field is empty.
		 */
		private static final String MESSAGE_PATTERN = "[%tT %-7s] [%-7s] [%s]: %s %s\n";

		@Override
		public String format(LogRecord logRecord) {
			
			return String.format(MESSAGE_PATTERN, new Date(
					logRecord.getMillis()), logRecord.getLevel(), Thread
					.currentThread().getName(), logRecord.getLoggerName()
					+ "." + logRecord.getSourceMethodName(), 
					logRecord.getMessage(),
					logRecord.getThrown() == null ? "" : logRecord.getThrown());		
		}
	}
	
}
