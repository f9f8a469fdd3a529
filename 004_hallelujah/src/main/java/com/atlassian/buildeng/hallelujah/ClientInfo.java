package com.atlassian.buildeng.hallelujah;

/**
 * A client known to the server; the server keeps a list of them.
 */
public class ClientInfo
{
}
