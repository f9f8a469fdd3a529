/*
 * Polls an HTTP server's /test resource for test names and logs each name it receives. The
 * constructor runs the whole loop and returns only after no name has arrived for over a minute, so
 * creating a Client blocks the calling thread. The loop tracks two timestamps: when it last asked
 * and when a name last came back. A request is made only once more than a second has passed since
 * the previous ask. receiveTestName turns a non-OK status or a connection error into null, which
 * leaves the receive time unchanged.
 */
package com.atlassian.buildeng.hallelujah;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import org.apache.log4j.Logger;

public class Client {
    private static final Logger log = Logger.getLogger(Client.class);
    /**
     * Sixty seconds without a received name ends the loop; failed or empty requests do not reset
     * this clock.
     */
    private static final long SERVER_DISAPPEARED_MILLIS = 60 * 1000;
    private static final long SERVER_RETRY_MILLIS = 1 * 1000;

    private final String serverAddress;
    private final int    serverPort;
    private final int    clientPort;

    public static void main(String[] args) {
        // A wrong argument count only logs the usage line, while a non-numeric port makes parseInt
        // throw NumberFormatException.
        if (args.length == 3) {
            final String serverAddress = args[0];
            final int serverPort = Integer.parseInt(args[1]);
            final int clientPort = Integer.parseInt(args[2]);

            new Client(serverAddress, serverPort, clientPort);
        } else {
            log.error("Usage: <server-address> <server-port> <client-port>");
        }
    }

    public Client(final String serverAddress, final int serverPort, final int clientPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.clientPort = clientPort;

        log.info("Hallelujah client starting");
        final WebResource webResource = com.sun.jersey.api.client.Client.create()
                .resource("http://" + serverAddress + ":" + serverPort + "/test");

        long lastSendMillis = System.currentTimeMillis(), lastReceiveMillis = System.currentTimeMillis();
        boolean runningTests = true;
        
        while (runningTests) {
            final long nowMillis = System.currentTimeMillis();

            // This check comes first, so the timeout ends the loop even when a retry is also due.
            if (Math.abs(nowMillis - lastReceiveMillis) > SERVER_DISAPPEARED_MILLIS) {
                log.info("Haven't received a message from the server in a long time...");
                runningTests = false;
            } else if (Math.abs(nowMillis - lastSendMillis) > SERVER_RETRY_MILLIS) {
                log.info("Trying to receive a message from the server");
                lastSendMillis = System.currentTimeMillis();
                final String testName = receiveTestName(webResource);
                if (testName != null) {
                    log.info("Received test " + testName);
                    lastReceiveMillis = System.currentTimeMillis();
                }
            } else {
                try {
                    // The loop checks both time limits about once a second instead of spinning.
                    Thread.sleep(SERVER_RETRY_MILLIS);
                } catch (InterruptedException e) {
                    // don't care
                }
            }
        }

        log.info("Hallelujah client stopping");
    }

    /**
     * The next test name from the server, or null when it has none or cannot be reached.
     */
    private String receiveTestName(final WebResource webResource) {
        try {
            final ClientResponse response = webResource.get(ClientResponse.class);
            // Only a 200 status yields a name; any other status closes the response and falls
            // through to return null.
            if (response.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                return response.getEntity(String.class);
            }
            response.close();
            log.info("The server has no test to run, status: " + response.getStatus());
        } catch (ClientHandlerException e) {
            log.info("Error connecting to server: " + e);
        }
        return null;
    }
}
