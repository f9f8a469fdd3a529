/*
 * An immutable value that pairs a test case name with whether that test passed, as reported back
 * for one dispatched test.
 */
package com.atlassian.buildeng.hallelujah;

public class DefaultServerTestCaseResult implements ServerTestCaseResult
{
    private final String testCaseName;
    private final boolean passed;

    public DefaultServerTestCaseResult(String testCaseName, boolean passed) {
        this.testCaseName = testCaseName;
        this.passed = passed;
    }

    @Override
    public String getTestCaseName()
    {
        return testCaseName;
    }

    @Override
    public boolean passed()
    {
        return passed;
    }
}
