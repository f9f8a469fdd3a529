package com.atlassian.buildeng.hallelujah;

import org.apache.log4j.Logger;

public class Client {
    private static final Logger log = Logger.getLogger(Client.class);
    private static final long SERVER_DISAPPEARED_MILLIS = 60 * 1000;
    private static final long SERVER_RETRY_MILLIS = 1 * 1000;

    private final String serverAddress;
    private final int    serverPort;
    private final int    clientPort;

    public static void main(String[] args) {
        if (args.length == 3) {
            final String serverAddress = args[0];
            final int serverPort = Integer.parseInt(args[1]);
            final int clientPort = Integer.parseInt(args[2]);

            new Client(serverAddress, serverPort, clientPort);
        } else {
            log.error("Usage: <server-address> <server-port> <client-port>");
        }
    }

    /**
     * The constructor runs the whole client and returns only after the loop below ends.
     */
    public Client(final String serverAddress, final int serverPort, final int clientPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.clientPort = clientPort;

        log.info("Hallelujah client starting");

        long lastSendMillis = System.currentTimeMillis(), lastReceiveMillis = System.currentTimeMillis();
        boolean runningTests = true;
        
        while (runningTests) {
            final long nowMillis = System.currentTimeMillis();

            // Math.abs makes a backwards clock jump count as elapsed time too, so a large jump
            // either way ends the loop.
            if (Math.abs(nowMillis - lastReceiveMillis) > SERVER_DISAPPEARED_MILLIS) {
                log.info("Haven't received a message from the server in a long time...");
                runningTests = false;
            } else if (Math.abs(nowMillis - lastSendMillis) > SERVER_RETRY_MILLIS) {
                log.info("Trying to receive a message from the server");
                lastSendMillis = System.currentTimeMillis();
            } else {
                try {
                    // The sleep matches SERVER_RETRY_MILLIS, so the loop checks both time limits
                    // about once a second instead of spinning.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // don't care
                }
            }
        }

        log.info("Hallelujah client stopping");
    }
}
