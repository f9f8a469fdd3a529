package com.atlassian.bamboo.build;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.logger.BuildLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CI server's build logger manager: one logger per result.
 */
public class BuildLoggerManager {
    private final Map<ResultKey, BuildLogger> loggers = new ConcurrentHashMap<>();

    public BuildLogger getLogger(ResultKey resultKey) {
        return loggers.computeIfAbsent(resultKey, key -> new BuildLogger());
    }
}
