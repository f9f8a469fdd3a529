/*
 * Contract for gathering per-test results by name, then querying or summarising them after the
 * tests run.
 */
package com.atlassian.buildeng.hallelujah;

public interface ServerTestCaseResultCollector
{
    public void addResult(ServerTestCaseResult serverTestCaseResult);
    public boolean hasResultsForTest(String testCaseName);
    public boolean testCasePassed(String testCaseName);
    public int numResults();
    public void summarise();
}
