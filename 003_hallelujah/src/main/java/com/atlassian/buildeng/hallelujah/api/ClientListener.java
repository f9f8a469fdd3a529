package com.atlassian.buildeng.hallelujah.api;

/**
 * Callbacks the runner calls around each test. onPass, onFailure and onError return false to ask
 * the runner to stop running further tests. onStart and onFinish return nothing, so they cannot
 * stop the runner. Every callback gets the same runner, provider and collector, so a listener can
 * act on them, for example by running or reporting extra tests.
 */
public interface ClientListener {

  /**
   * Invoked on finished test case that has a pass result
   *
   * @param clientTestCaseRunner Test case result executor
   * @param clientTestCaseProvider Next test, ready to execute
   * @param clientTestCaseResultCollector Test case result collector
   * @param testCaseResult Test result
   * @return True if runner should continue executing other tests
   */
  boolean onPass(
      final ClientTestCaseRunner clientTestCaseRunner,
      final ClientTestCaseProvider clientTestCaseProvider,
      final ClientTestCaseResultCollector clientTestCaseResultCollector,
      final TestCaseResult testCaseResult);

  /**
   * Invoked on finished test case that has a failure result
   *
   * @param clientTestCaseRunner Test case result executor
   * @param clientTestCaseProvider Next test, ready to execute
   * @param clientTestCaseResultCollector Test case result collector
   * @param testCaseResult Test result
   * @return True if runner should continue executing other tests
   */
  boolean onFailure(
      final ClientTestCaseRunner clientTestCaseRunner,
      final ClientTestCaseProvider clientTestCaseProvider,
      final ClientTestCaseResultCollector clientTestCaseResultCollector,
      final TestCaseResult testCaseResult);

  /**
   * Invoked on finished test case that has an error result
   *
   * @param clientTestCaseRunner Test case result executor
   * @param clientTestCaseProvider Next test, ready to execute
   * @param clientTestCaseResultCollector Test case result collector
   * @param testCaseResult Test result
   * @return True if runner should continue executing other tests
   */
  boolean onError(
      final ClientTestCaseRunner clientTestCaseRunner,
      final ClientTestCaseProvider clientTestCaseProvider,
      final ClientTestCaseResultCollector clientTestCaseResultCollector,
      final TestCaseResult testCaseResult);

  /**
   * Invoked when all tests are done and runner has finished
   *
   * @param clientTestCaseRunner Test case result executor
   * @param clientTestCaseProvider Next test, ready to execute
   * @param clientTestCaseResultCollector Test case result collector
   */
  void onFinish(
      final ClientTestCaseRunner clientTestCaseRunner,
      final ClientTestCaseProvider clientTestCaseProvider,
      final ClientTestCaseResultCollector clientTestCaseResultCollector);

  /**
   * Invoked when test runner has started
   *
   * @param clientTestCaseRunner Test case result executor
   * @param clientTestCaseProvider Next test, ready to execute
   * @param clientTestCaseResultCollector Test case result collector
   */
  void onStart(
      ClientTestCaseRunner clientTestCaseRunner,
      ClientTestCaseProvider clientTestCaseProvider,
      ClientTestCaseResultCollector clientTestCaseResultCollector);
}
