/*
 * Collects test results in memory, keyed by test case name, and can print them or answer whether a
 * given test ran and passed. Results arrive through addResult, and every query reads the same
 * concurrent map.
 */
package com.atlassian.buildeng.hallelujah;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MockServerTestCaseResultCollector implements ServerTestCaseResultCollector
{
    private Map<String,ServerTestCaseResult> results;

    public MockServerTestCaseResultCollector() {
        this.results = new ConcurrentHashMap<String,ServerTestCaseResult>();
    }

    @Override
    public int numResults()
    {
        return results.size();
    }

    @Override
    public void summarise()
    {
        for (ServerTestCaseResult result : results.values()) {
            // Prints lines such as "SomeTest: true" in the map's iteration order, not the order in
            // which results arrived.
            System.out.println(result.getTestCaseName() + ": " + result.passed());
        }
    }

    @Override
    public void addResult(ServerTestCaseResult serverTestCaseResult)
    {
        // A second result with the same name replaces the first, so numResults counts distinct
        // names rather than calls.
        results.put(serverTestCaseResult.getTestCaseName(), serverTestCaseResult);
    }

    @Override
    public boolean hasResultsForTest(String testCaseName)
    {
        return results.containsKey(testCaseName);
    }

    @Override
    public boolean testCasePassed(String testCaseName)
    {
        // Returns false both when the test failed and when no result exists yet. The containment
        // check runs first, so get does not return null here.
        return hasResultsForTest(testCaseName) && results.get(testCaseName).passed();
    }
}
