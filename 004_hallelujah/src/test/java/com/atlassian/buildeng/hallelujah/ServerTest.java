/*
 * Runs Server.main on a background thread and talks to it over HTTP at localhost:8081. Each GET of
 * /test answers one queued test class name and 204 once none are left. startServer waits until the
 * server answers at all by polling application.wadl; ClientTest reuses it.
 */
package com.atlassian.buildeng.hallelujah;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class ServerTest
{
    /**
     * Starts Server.main on a daemon thread; the server outlives the test until the JVM ends.
     */
    public static void startServer(final String... testClassNames) throws InterruptedException
    {
        // main may block while serving, so it runs on its own thread; a failure there is rethrown
        // unchecked and ends only that thread.
        Thread server = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    Server.main(testClassNames);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.setDaemon(true);
        server.start();
        // Up to 100 × 100 ms, about 10 s; if the server never answers, the loop just ends and the
        // later requests fail.
        for (int i = 0; i < 100 && !isServing(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isServing()
    {
        try {
            // Any HTTP status, even an error, shows the server is listening; a refused connection
            // throws IOException and counts as not yet up.
            return ((HttpURLConnection) new URL("http://localhost:8081/application.wadl").openConnection()).getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private static String nextTest() throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8081/test").openConnection();
        // A 204 has no body, so it becomes null before any read.
        if (connection.getResponseCode() == 204) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            // \\A matches only at the start of input, so next() returns the whole body as one
            // token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void handsOutEachNamedClassOnceThenNothing() throws Exception
    {
        startServer(ServerTest.class.getName(), MockServerTestCaseProvider.class.getName());

        assertEquals(ServerTest.class.getName(), nextTest());
        assertEquals(MockServerTestCaseProvider.class.getName(), nextTest());
        // After both names, every further request answers 204, hence null.
        assertEquals(null, nextTest());
        assertEquals(null, nextTest());

        // Each request counts as client contact, so polling keeps the server up past the minute.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(15 * 1000);
            assertEquals(null, nextTest());
        }
    }
}
