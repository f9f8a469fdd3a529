/*
 * Records each test case result in a local map keyed by the test's full name, then posts it as XML
 * to the server's /test/result path through one Jersey resource built in the constructor.
 * addResult reports success only when the server answers with status 200. hasResultsForTest reads
 * just the local map, so a test counts as having a result even if sending it failed.
 */
package com.atlassian.buildeng.hallelujah;

import com.atlassian.buildeng.hallelujah.api.ClientTestCaseResultCollector;
import com.atlassian.buildeng.hallelujah.api.TestCaseName;
import com.atlassian.buildeng.hallelujah.api.TestCaseResult;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultClientTestCaseResultCollector implements ClientTestCaseResultCollector {

    private static final Logger log = Logger.getLogger(DefaultClientTestCaseResultCollector.class);

    private static final int HTTP_OK = 200;

    private final String serverBaseUri;
    /**
     * Keyed by full test name, so a later result for the same name replaces the earlier one.
     */
    private final Map<String, TestCaseResult> testCaseResults;
    private final WebResource webResource;

    public DefaultClientTestCaseResultCollector(final String serverBaseUri) {
        this.serverBaseUri = serverBaseUri;
        this.testCaseResults = new HashMap<>();
        final Client client = Client.create();
        this.webResource = client.resource(serverBaseUri);
    }

    @Override
    public boolean addResult(final TestCaseResult testCaseResult) {
        boolean addedSuccessfully = false;
        this.testCaseResults.put(testCaseResult.testCaseName.fullName(), testCaseResult);
        log.info("Trying to send a test case result to the server at " + serverBaseUri);
        ClientResponse response = null;
        try {
            response = webResource.path("/test/result").type("application/xml").post(ClientResponse.class, testCaseResult);
        } catch (ClientHandlerException e) {
            log.info("Error connecting to server: " + e);
        }
        if (response != null) {
            final int responseStatus = response.getStatus();
            // Closed right after reading the status so the response's resources are released on
            // both paths.
            response.close();
            if (responseStatus == HTTP_OK) {
                addedSuccessfully = true;
            } else {
                log.info("Client test case result collector got a server response but had status: " + responseStatus);
            }
        } else {
            log.info("Client test case result collector got no server response");
        }
        return addedSuccessfully;
    }

    @Override
    public boolean hasResultsForTest(final TestCaseName testCaseName) {
        return this.testCaseResults.containsKey(testCaseName.fullName());
    }

}
