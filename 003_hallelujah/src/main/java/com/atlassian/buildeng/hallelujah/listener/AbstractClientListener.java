/*
 * Implements every ClientListener callback as a no-op default. The three per-result callbacks
 * return true, which under the interface contract tells the runner to keep executing tests, while
 * onStart and onFinish do nothing. Subclasses override only the events they care about and keep
 * continue-running behaviour for the rest.
 */
package com.atlassian.buildeng.hallelujah.listener;

import com.atlassian.buildeng.hallelujah.api.ClientListener;
import com.atlassian.buildeng.hallelujah.api.ClientTestCaseProvider;
import com.atlassian.buildeng.hallelujah.api.ClientTestCaseResultCollector;
import com.atlassian.buildeng.hallelujah.api.ClientTestCaseRunner;
import com.atlassian.buildeng.hallelujah.api.TestCaseResult;

public abstract class AbstractClientListener implements ClientListener {

  @Override
  public boolean onPass(
      ClientTestCaseRunner clientTestCaseRunner,
      ClientTestCaseProvider clientTestCaseProvider,
      ClientTestCaseResultCollector clientTestCaseResultCollector,
      TestCaseResult result) {
    // Returning true means a passing test never stops the run unless a subclass overrides this.
    return true;
  }

  @Override
  public boolean onFailure(
      ClientTestCaseRunner clientTestCaseRunner,
      ClientTestCaseProvider clientTestCaseProvider,
      ClientTestCaseResultCollector clientTestCaseResultCollector,
      TestCaseResult result) {
    // A failure likewise keeps the run going by default.
    return true;
  }

  @Override
  public boolean onError(
      ClientTestCaseRunner clientTestCaseRunner,
      ClientTestCaseProvider clientTestCaseProvider,
      ClientTestCaseResultCollector clientTestCaseResultCollector,
      TestCaseResult testCaseResult) {
    return true;
  }

  /**
   * Empty, so nothing happens when the run ends.
   */
  @Override
  public void onFinish(
      ClientTestCaseRunner clientTestCaseRunner,
      ClientTestCaseProvider clientTestCaseProvider,
      ClientTestCaseResultCollector clientTestCaseResultCollector) {}

  @Override
  public void onStart(
      ClientTestCaseRunner clientTestCaseRunner,
      ClientTestCaseProvider clientTestCaseProvider,
      ClientTestCaseResultCollector clientTestCaseResultCollector) {}
}
