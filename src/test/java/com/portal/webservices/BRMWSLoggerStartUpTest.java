/*
 * Tests start the web services logging through its main method with a level argument, then check
 * the records that reach the log files, the server logger's handlers and the runtime MBean server.
 * Before each test, the startup class's static log path is pointed at a fresh folder, so every run
 * writes new files. The read helper then loads a log's first rolling file as UTF-8.
 */
package com.portal.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.logging.LoggingHelper;

/**
 * Starts the logging as WebLogic Server does, through main, with its logs in a new folder.
 */
public class BRMWSLoggerStartUpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File logDir;

	@Before
	public void setLogPath() {
		logDir = new File(tmp.getRoot(), "BRMWebServicesMgrLogs");
		// The path is static, so it must be set before main runs in each test.
		BRMWSLoggerStartUp.logPath = logDir.getPath();
	}

	private String read(String name) throws Exception {
		// The ".0" suffix selects the first file of the rolling set.
		return new String(Files.readAllBytes(new File(logDir, name + ".0").toPath()), "UTF-8");
	}

	@Test
	public void fineLogsToRollingFilesServerLogAndMBean() throws Exception {
		BRMWSLoggerStartUp.main(new String[] { "fine" });

		Logger billing = Logger.getLogger("com.portal.webservices.BillingService");
		billing.fine("billed");
		// FINER is below the FINE level given to main, so this record must not appear.
		billing.finer("too fine");
		Logger.getLogger("com.portal.webservices.WebServicesAuditLogging").finest("audited");

		String log = read(BRMWSLoggerStartUp.DEFAULT_FILE_NAME);
		// With (?s), .* spans line breaks; the line needs a time, a padded level, one bracketed
		// field, then logger plus test method name and the message ending in a space and newline.
		assertTrue(log, log.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d FINE   \\] \\[[^\\]]+\\] "
				+ "\\[com\\.portal\\.webservices\\.BillingService\\.fineLogsToRollingFilesServerLogAndMBean\\]: billed \n.*"));
		assertFalse(log, log.contains("too fine"));
		assertTrue(read(BRMWSLoggerStartUp.AUDIT_LOG_FILE_NAME).contains("audited"));

		Logger logger = Logger.getLogger("com.portal.webservices");
		assertTrue(Arrays.asList(logger.getHandlers()).containsAll(Arrays.asList(LoggingHelper.getServerLogger().getHandlers())));
		assertEquals(Level.OFF, Logger.getLogger("com.stc.EnterContext").getLevel());
		MBeanServer server = (MBeanServer) new InitialContext().lookup("java:comp/jmx/runtime");
		assertTrue(server.isRegistered(new ObjectName("java.util.logging:type=Logging")));
	}

	@Test
	public void unknownLevelGivesSevere() {
		BRMWSLoggerStartUp.main(new String[] { "verbose" });

		// An argument matching no level gives SEVERE.
		assertEquals(Level.SEVERE, Logger.getLogger("com.portal.webservices").getLevel());
	}

	@Test
	public void filterPassesOnlyWebServicesLoggers() {
		BRMWSLoggerStartUp.main(new String[0]);

		Filter filter = Logger.getLogger("com.portal.webservices").getFilter();
		LogRecord record = new LogRecord(Level.SEVERE, "m");
		record.setLoggerName("com.portal.webservices.BillingService");
		assertTrue(filter.isLoggable(record));
		record.setLoggerName("com.stc.EnterContext");
		assertFalse(filter.isLoggable(record));
		// A record with no logger name is rejected too.
		record.setLoggerName(null);
		assertFalse(filter.isLoggable(record));
	}
}
