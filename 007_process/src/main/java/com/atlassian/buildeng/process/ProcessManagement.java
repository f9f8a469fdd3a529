package com.atlassian.buildeng.process;

import org.apache.log4j.Logger;

/**
 * Base of the platform process management classes: runs a shell command and waits for it.
 */
public abstract class ProcessManagement
{
	protected static final Logger log = Logger.getLogger(ProcessManagement.class);

	public void executeCommand(String command)
	{
		try {
			final int exitCode = Runtime.getRuntime().exec(command).waitFor();
			if (exitCode != 0)
				log.warn("'" + command + "' exited with " + exitCode);
		}
		catch (Exception e) {
			log.warn("error while running '" + command + "'. Message: " + e.getMessage());
		}
	}
}
