package com.atlassian.buildeng.hallelujah.api;

/**
 * Runs one named test and turns its outcome into a TestCaseResult for listeners and collectors.
 */
public interface ClientTestCaseRunner {

  /**
   * Runs test case with provided name and returns result
   *
   * @param testCaseName Test case name
   * @return Test case result
   */
  TestCaseResult runTest(final TestCaseName testCaseName);
}
