/*
 * Builds Guava predicates that deliver one test result event to a listener and answer whether that
 * listener asked to stop. Each factory method captures the runner, provider, collector and result
 * in an anonymous predicate. Applying the predicate to a listener invokes the matching callback,
 * so the callback fires once per apply call. The predicate is true only when the listener is
 * non-null and its callback returned false, which suits a search for any listener that wants the
 * run halted.
 */
package com.atlassian.buildeng.hallelujah.listener.predicates;

import com.atlassian.buildeng.hallelujah.api.ClientListener;
import com.atlassian.buildeng.hallelujah.api.ClientTestCaseProvider;
import com.atlassian.buildeng.hallelujah.api.ClientTestCaseResultCollector;
import com.atlassian.buildeng.hallelujah.api.ClientTestCaseRunner;
import com.atlassian.buildeng.hallelujah.api.TestCaseResult;
import com.google.common.base.Predicate;

import javax.annotation.Nullable;

public class ShouldProceedPredicateFactory {

  public static Predicate<ClientListener> onFailure(
      final ClientTestCaseRunner clientTestCaseRunner,
      final ClientTestCaseProvider clientTestCaseProvider,
      final ClientTestCaseResultCollector clientTestCaseResultCollector,
      final TestCaseResult testCaseResult) {
    return new Predicate<ClientListener>() {
      @Override
      public boolean apply(@Nullable ClientListener listener) {
        // A null listener yields false without any call. Otherwise the negation turns a false
        // answer from onFailure, meaning do not continue, into true.
        return listener != null
            && !listener.onFailure(
                clientTestCaseRunner,
                clientTestCaseProvider,
                clientTestCaseResultCollector,
                testCaseResult);
      }
    };
  }

  public static Predicate<ClientListener> onError(
      final ClientTestCaseRunner clientTestCaseRunner,
      final ClientTestCaseProvider clientTestCaseProvider,
      final ClientTestCaseResultCollector clientTestCaseResultCollector,
      final TestCaseResult testCaseResult) {
    return new Predicate<ClientListener>() {
      @Override
      public boolean apply(@Nullable ClientListener listener) {
        // Same inversion as for failures, routed to onError.
        return listener != null
            && !listener.onError(
                clientTestCaseRunner,
                clientTestCaseProvider,
                clientTestCaseResultCollector,
                testCaseResult);
      }
    };
  }

  public static Predicate<ClientListener> onPass(
      final ClientTestCaseRunner clientTestCaseRunner,
      final ClientTestCaseProvider clientTestCaseProvider,
      final ClientTestCaseResultCollector clientTestCaseResultCollector,
      final TestCaseResult testCaseResult) {
    return new Predicate<ClientListener>() {
      @Override
      public boolean apply(@Nullable ClientListener listener) {
        // Same inversion, routed to onPass: a listener returning true gives false.
        return listener != null
            && !listener.onPass(
                clientTestCaseRunner,
                clientTestCaseProvider,
                clientTestCaseResultCollector,
                testCaseResult);
      }
    };
  }
}
