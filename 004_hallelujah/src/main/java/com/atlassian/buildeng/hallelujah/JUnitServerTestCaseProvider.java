/*
 * Hands out the tests of a JUnit suite one at a time by index, counting up from zero. It reports
 * how many tests remain as the suite's size minus the number already given out.
 */
package com.atlassian.buildeng.hallelujah;

import junit.framework.TestSuite;

public class JUnitServerTestCaseProvider implements ServerTestCaseProvider
{
    private TestSuite testSuite;
    private int totalTests;
    private int providedTests;

    public JUnitServerTestCaseProvider(TestSuite testSuite) {
        this.testSuite = testSuite;
        this.totalTests = testSuite.testCount();
        providedTests = 0;
    }


    @Override
    public synchronized String getNextTestName()
    {
        // The post-increment runs inside the synchronized method, so concurrent callers each take
        // a different index. The name returned is the test's toString form.
        return testSuite.testAt(providedTests++).toString();
    }

    @Override
    public int numRemainingTests()
    {
        return totalTests - providedTests;
    }
}
