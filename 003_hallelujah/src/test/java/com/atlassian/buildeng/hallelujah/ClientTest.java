/*
 * Checks the Client through what it logs, capturing the Client logger's messages with an appender
 * added before each test and removed after. One test starts a Server with two class names and a
 * Client on a daemon thread, then waits for the no-test message. The other calls main with too few
 * arguments and expects the usage line.
 */
package com.atlassian.buildeng.hallelujah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClientTest {
    /**
     * Copy-on-write because the client thread appends while the test thread reads.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            messages.add(event.getRenderedMessage());
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    };

    @Before
    public void captureLog() {
        Logger.getLogger(Client.class).addAppender(appender);
    }

    @After
    public void releaseLog() {
        Logger.getLogger(Client.class).removeAppender(appender);
    }

    @Test
    public void receivesEachTestFromARunningServer() throws Exception {
        ServerTest.startServer(ClientTest.class.getName(), Client.class.getName());
        // The client does its work while being constructed, so the thread only builds it; as a
        // daemon it does not keep the JVM alive.
        Thread client = new Thread(() -> new Client("localhost", 8081, 8082));
        client.setDaemon(true);
        client.start();

        // Polls up to 150 × 100 ms, about 15 s, for the message that the server has no tests left.
        for (int i = 0; i < 150 && !messages.contains("The server has no test to run, status: 204"); i++) {
            Thread.sleep(100);
        }
        // The received-test lines sit at positions 2 and 4, in the order the server was given the
        // names.
        assertEquals("Received test " + ClientTest.class.getName(), messages.get(2));
        assertEquals("Received test " + Client.class.getName(), messages.get(4));
    }

    @Test
    public void wrongArgumentCountLogsTheUsage() {
        Client.main(new String[] {"localhost", "8081"});

        assertTrue(messages.contains("Usage: <server-address> <server-port> <client-port>"));
    }
}
