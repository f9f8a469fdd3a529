package com.atlassian.buildeng.hallelujah;

/**
 * Each getNextTestName call consumes one test, lowering numRemainingTests by one.
 */
public interface ServerTestCaseProvider
{
    /**
     * Retrieves the next test case to be dispatched.
     * @return The test class name to invoke on the server for the next unit test
     */
    public String getNextTestName();

    /**
     * @return the number of tests remaining to be dispatched
     */
    public int numRemainingTests();
}
