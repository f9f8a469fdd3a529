/*
 * Answers GET /test in plain text with the next test name, delegating to the Server instance held
 * in the static field.
 */
package com.atlassian.buildeng.hallelujah;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.log4j.Logger;

@Path("/test")
public class TestResource
{
    private static final Logger log = Logger.getLogger(Server.class);

    public static Server server;

    @GET
    @Produces("text/plain")
    public String test()
    {
        return server.getNextTestToRun();
    }
}
