/*
 * Runs a Jersey application on an embedded Grizzly server at localhost port 8081 that hands out
 * one test name per GET request, then stops once no request has arrived for a minute. The
 * constructor publishes itself through TestResource's static field, starts the web server, and
 * then blocks in a polling loop until lastReceiveMillis, refreshed by getNextTestToRun, is more
 * than sixty seconds old. main builds the test provider from JUnit classes named on the command
 * line.
 */
package com.atlassian.buildeng.hallelujah;

import com.sun.grizzly.http.SelectorThread;
import com.sun.jersey.api.container.grizzly.GrizzlyWebContainerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class Server
{
    private static final Logger log = Logger.getLogger(Server.class);
    private final List<ClientInfo> clients = new ArrayList<ClientInfo>();
    /**
     * Sixty seconds (1000 * 60 milliseconds) of silence ends the constructor's wait loop.
     */
    private static final long CLIENTS_DISAPPEARED_MILLIS = 1000 * 60;
    private SelectorThread selectorThread;
    private static final int SERVER_PORT = 8081;
    private final ServerTestCaseProvider serverTestCaseProvider;
    /**
     * Volatile because request threads write it while the constructor's loop reads it.
     */
    private volatile long lastReceiveMillis;

    /**
     * Serves one test per class named in args, each named by its class.
     */
    public static void main(String[] args) throws IOException, ClassNotFoundException
    {
        final TestSuite testSuite = new TestSuite();
        for (String testClassName : args)
        {
            testSuite.addTest(new TestSuite(Class.forName(testClassName)));
        }
        new Server(new JUnitServerTestCaseProvider(testSuite));
    }

    public Server(ServerTestCaseProvider serverTestCaseProvider) throws IOException
    {
        this.serverTestCaseProvider = serverTestCaseProvider;
        log.info("Hallelujah server starting");
        // Set before the web server starts, so the first request can already reach this instance.
        TestResource.server = this;

        startWebServer();


        boolean runningTests = true;
        lastReceiveMillis = System.currentTimeMillis();

        // Keep serving until no client has been heard from for CLIENTS_DISAPPEARED_MILLIS
        while (runningTests)
        {
            long nowMillis = System.currentTimeMillis();
            // Math.abs also ends the loop if the clock jumps backwards by more than a minute.
            if (Math.abs(nowMillis - lastReceiveMillis) > CLIENTS_DISAPPEARED_MILLIS)
            {
                log.info("Haven't received a message from any clients in a long time...");
                runningTests = false;
            }
        }

        stopWebServer();
        log.info("Hallelujah server stopping");
    }

    public void startWebServer() throws IOException
    {
        final String hostname = "localhost";
        final String baseUri = "http://" + hostname + ":" + SERVER_PORT + "/";

        final Map<String, String> initParams = new HashMap<String, String>();
        // Jersey scans this package for resources, which is how TestResource gets bound to /test.
        initParams.put("com.sun.jersey.config.property.packages", "com.atlassian.buildeng.hallelujah");

        log.info("Starting grizzly...");
        selectorThread = GrizzlyWebContainerFactory.create(baseUri, initParams);

        log.info(String.format("Jersey app started with WADL available at %s\nTry out %s\nHit enter to stop it...",
                baseUri, baseUri));
    }

    public void stopWebServer()
    {
        log.info("Stopping Grizzly...");
        selectorThread.stopEndpoint();
    }

    /**
     * Every request counts as hearing from a client. Null once no tests remain, so the response
     * has no content.
     */
    public synchronized String getNextTestToRun()
    {
        lastReceiveMillis = System.currentTimeMillis();
        // Synchronized, so that checking the remaining count and taking the next name happen
        // together when clients ask at the same time.
        return serverTestCaseProvider.numRemainingTests() > 0 ? serverTestCaseProvider.getNextTestName() : null;
    }
}
