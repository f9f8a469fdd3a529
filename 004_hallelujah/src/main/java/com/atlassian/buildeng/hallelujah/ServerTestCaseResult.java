package com.atlassian.buildeng.hallelujah;

/**
 * Outcome of one server-side test run, identified by its test case name.
 */
public interface ServerTestCaseResult
{
    /**
     * @return name of test class that was run on server
     */
    public String getTestCaseName();

    /**
     * @return true if the test was successful; false otherwise
     */
    public boolean passed();
}
