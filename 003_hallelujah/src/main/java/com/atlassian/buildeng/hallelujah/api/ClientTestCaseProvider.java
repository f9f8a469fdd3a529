package com.atlassian.buildeng.hallelujah.api;

/**
 * The source the runner asks for each next test name to execute.
 */
public interface ClientTestCaseProvider {

  /**
   * Returns next test case to run
   *
   * @return Next test case to run
   */
  TestCaseName getNextTestName();
}
