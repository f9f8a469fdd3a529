/*
 * Starts real sh processes and checks UnixProccessManagement against them: getPids maps a pid to
 * its fields, and killProcess ends a process with SIGTERM or, when TERM is trapped, with SIGKILL.
 * Each shell prints its own pid and then execs sleep, so the pid read belongs to the sleep.
 * tearDown kills whatever is left.
 */
package com.atlassian.buildeng.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class UnixProccessManagementTest
{
	private final UnixProccessManagement management = new UnixProccessManagement();
	private Process process;

	/** Starts a shell that prints its pid and then becomes the given command. */
	private int start(String script) throws Exception
	{
		process = new ProcessBuilder("sh", "-c", script).start();
		return Integer.parseInt(new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().trim());
	}

	@After
	public void tearDown()
	{
		if (process != null)
			process.destroyForcibly();
	}

	@Test
	public void getPidsListsAStartedProcessWithItsFields() throws Exception
	{
		int pid = start("echo $$; exec sleep 61");

		Map<String, String> info = management.getPids().get(pid);
		assertEquals(String.valueOf(pid), info.get("pid"));
		assertEquals(System.getProperty("user.name"), info.get("user"));
		assertEquals("sleep 61", info.get("command"));
		Float.parseFloat(info.get("%cpu"));
		Float.parseFloat(info.get("%mem"));
	}

	@Test
	public void killProcessEndsAProcessWithAPlainKill() throws Exception
	{
		management.killProcess(start("echo $$; exec sleep 62"));

		assertTrue(process.waitFor(5, TimeUnit.SECONDS));
		// A process ended by a signal reports 128 plus the signal number, so 143 means SIGTERM
		// ended it.
		assertEquals(128 + 15, process.exitValue());
	}

	@Test
	public void killProcessEscalatesToKillNineWhenTermIsIgnored() throws Exception
	{
		int pid = start("trap '' TERM; echo $$; exec sleep 63");

		management.killProcess(pid);

		assertTrue(process.waitFor(5, TimeUnit.SECONDS));
		// 137 is 128 + 9, so SIGKILL ended it; the empty trap makes TERM ignored, and ignored
		// signals stay ignored across exec.
		assertEquals(128 + 9, process.exitValue());
	}

	@Test
	public void macUsesItsOwnIdentifier()
	{
		assertEquals("MAC", new MacProcessManagement().getOsIdentifier());
		assertEquals("Unix", management.getOsIdentifier());
	}
}
