/*
 * Lists processes by running ps and parsing each output line into a field map keyed by pid, and
 * signals or kills processes through the inherited executeCommand. killProcess relies on getPids:
 * after a plain kill and a two-second wait, it sends kill -9 only if the pid is still listed. Any
 * exception while reading ps output is printed, and getPids returns the entries gathered so far.
 */
package com.atlassian.buildeng.process;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class UnixProccessManagement extends ProcessManagement
{
	/**
	 * Six ps fields plus the command, matching the column order in getPsDetectionCommand.
	 */
	public static final int COMMAND_COMPONENTS = 7;
					 
	public Map<Integer, Map<String, String>> getPids()
	{
		Map<Integer, Map<String, String>> pids = new HashMap<Integer, Map<String, String>>();
		String command = getPsDetectionCommand();
		try {
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader input = new BufferedReader (new InputStreamReader(p.getInputStream()));
			// throw-away first header line.
			input.readLine();
			String line;
			while ((line = input.readLine()) != null) {
				Map<String, String> pid_info = new HashMap<String, String>();
				line = line.trim();
				// split by spaces (one or more).
				String[] line_components = line.split("\\s+", COMMAND_COMPONENTS);
                if (line_components.length < COMMAND_COMPONENTS)
					continue;

				int index = 0;
				pid_info.put("pid", line_components[index]);
				index++;
				pid_info.put("ppid", line_components[index]);
				index++;
				pid_info.put("pgid", line_components[index]);
				index++;
				pid_info.put("user", line_components[index]);
				index++;
				pid_info.put("%cpu", line_components[index]);
				index++;
				pid_info.put("%mem", line_components[index]);
				index++;
				pid_info.put("command", line_components[index]);
				index++;

				// A non-numeric pid throws here, which ends the whole loop.
				pids.put(Integer.parseInt(pid_info.get("pid")), pid_info);
			}
			input.close();
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return pids;
	}

	public String getOsIdentifier() { return "Unix"; }

	public String getPsDetectionCommand() { return "ps -eo pid,ppid,pgid,user,%cpu,%mem,command"; }

	public void generateStackTrace(int pid)
	{
		// Signal 3 is SIGQUIT, which makes a JVM print a thread dump.
		String cmd = "kill -3 " + Integer.toString(pid);
		super.executeCommand(cmd);
	}

	public void killProcess(int pid)
	{
		log.info("Killing: " + Integer.toString(pid));
		final String gentle_cmd = "kill " + Integer.toString(pid);
		final String rude_cmd   = "kill -9 " + Integer.toString(pid);
		super.executeCommand(gentle_cmd);
		try {
			final int msec_wait = 2000;
			Thread.sleep(msec_wait);
		}
		catch (InterruptedException e) {
			log.warn("error while waiting for the process to finish. Message: " + e.getMessage());
		}
		// Kill the process using kill -9 if it exists.
		if (getPids().containsKey(pid))
			super.executeCommand(rude_cmd);
	}
}
