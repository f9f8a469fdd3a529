package com.atlassian.buildeng.hallelujah.api;

/**
 * The sink for finished test results. A false return from addResult signals that the collector
 * will not take more results.
 */
public interface ClientTestCaseResultCollector {

  /**
   * Method is used to report test case result
   *
   * @param runnerResult Test case result
   * @return True if collector is ready to handle next result
   */
  boolean addResult(final TestCaseResult runnerResult);

  /**
   * Method is used to check if result collector already has results for test case with provided name
   *
   * @param testCaseName Test case name
   * @return True if test case exists is in result pool
   */
  boolean hasResultsForTest(final TestCaseName testCaseName);
}
