/*
 * Runs an external command and drains its standard output and error on two background threads,
 * logging each line, then reports whether the process exited with code zero. Each static
 * executeCommand starts the process, wraps its two streams in instances of this thread type,
 * starts both threads, and then blocks until the process exits.
 */
package com.galrotor.migration.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Level;

public class StreamGobbler extends Thread
{
	static MigLogger logger = (MigLogger)MigLogger.getLogger(StreamGobbler.class);
	protected InputStream is;
	/**
	 * Chooses the log prefix: GOBBLE_OUTPUT gives "stdout: " and GOBBLE_ERROR gives "stderr: ".
	 * Any other value still reads the lines but discards them.
	 */
	protected int gobbleType;

	public static final int GOBBLE_OUTPUT = 0;
	public static final int GOBBLE_ERROR = 1;

	StreamGobbler(InputStream is, int type)
	{
		this.is = is;
		this.gobbleType = type;
	}

	public void run()
	{
		try
		{
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			
			String line=null;
			while ( (line = br.readLine()) != null){
				if (gobbleType == GOBBLE_OUTPUT) {
					logger.info("stdout: " + line);
				}

				if (gobbleType == GOBBLE_ERROR) {
					logger.info("stderr: " + line);
				} 
			}
		} catch (IOException ioe) {
			logger.error(ioe, ioe);
		}
	}

	/**
	 * Array form: cmd[0] is the program and each later element is passed as one argument, so an
	 * argument containing spaces stays whole. An empty or null array throws at the first log call,
	 * which is caught and yields false.
	 */
	public static boolean executeCommand(String[] cmd) {

		boolean status = true;
		int exitVal = -1;

		try {

			logger.l7dlog(Level.DEBUG, 
				"GenericMessage",
				new Object[] {"Exceuting command: " + cmd[0]}, null);	

			for (int i=1; i<cmd.length; i++) {
				logger.l7dlog(Level.DEBUG, 
					"GenericMessage",
					new Object[] {"\t"+ cmd[i]}, null);	
			}

			Process proc = Runtime.getRuntime().exec(cmd);

			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), GOBBLE_ERROR);
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), GOBBLE_OUTPUT);

			// Both streams are drained at the same time so the child cannot stall writing to a
			// full pipe buffer while waitFor blocks.
			errorGobbler.start();
			outputGobbler.start();
				
			exitVal = proc.waitFor();


		} catch (Exception excp) {
			logger.error(excp, excp);
			status = false;
		}

		// exitVal keeps -1 when any step above threw, so a failure to start or an interrupted wait
		// also returns false.
		if (exitVal != 0) {
			status = false;
		} else {
			status = true;
		}

		return status;
	}

	/**
	 * String form: Runtime.exec splits the string on whitespace. Otherwise it behaves like the
	 * array form, without the debug logging.
	 */
	public static boolean executeCommand(String cmd) {

		boolean status = true;
		int exitVal = -1;

		try {

			Process proc = Runtime.getRuntime().exec(cmd);

			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), GOBBLE_ERROR);
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), GOBBLE_OUTPUT);

			errorGobbler.start();
			outputGobbler.start();
				
			exitVal = proc.waitFor();


		} catch (Exception excp) {
			logger.error(excp, excp);
			status = false;
		}

		if (exitVal != 0) {
			status = false;
		} else {
			status = true;
		}

		return status;
	}
}
