/*
 * Serves test names from a queue for exercising dispatching code. It records every name it hands
 * out in a second queue, so callers can check what was consumed and in what order.
 */
package com.atlassian.buildeng.hallelujah;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MockServerTestCaseProvider implements ServerTestCaseProvider
{
    private Queue<String> testCases;
    private Queue<String> consumedTestCases;

    /**
     * Copies the names into a concurrent queue in argument order, so they come out first to last.
     */
    public MockServerTestCaseProvider(String... testCases) {
        this(new ConcurrentLinkedQueue<String>(Arrays.asList(testCases)));
    }

    public MockServerTestCaseProvider(Queue<String> testCases) {
        this.testCases = testCases;
        this.consumedTestCases = new ConcurrentLinkedQueue<String>();
    }

    @Override
    public String getNextTestName()
    {
        // Polling removes the head, so numRemainingTests drops by one on each call while
        // numConsumedTests rises by one.
        String nextTestName = testCases.poll();
        consumedTestCases.add(nextTestName);
        return nextTestName;
    }

    @Override
    public int numRemainingTests()
    {
        return testCases.size();
    }

    public int numConsumedTests()
    {
        return consumedTestCases.size();
    }

    public Queue<String> getConsumedTestCases()
    {
        return consumedTestCases;
    }
}
