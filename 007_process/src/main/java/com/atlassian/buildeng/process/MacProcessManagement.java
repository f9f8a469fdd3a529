/*
 * Mac variant of the ps-based Unix process management, reporting "MAC".
 */
package com.atlassian.buildeng.process;

public class MacProcessManagement extends UnixProccessManagement
{
	@Override
	public String getOsIdentifier()
	{
		return "MAC";
	}
}
