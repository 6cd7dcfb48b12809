package core.shared.logging;

import ext.log.config.LogConfig;

/**
 * The log levels that an app hands to MEPClient.setLogLevel, in util.Log's numbers.
 */
public enum LogLevel implements LogConfig {
    OFF(100),
    ERROR(200),
    WARN(300),
    INFO(400),
    DEBUG(500),
    VERBOSE(600);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLogLevel() {
        return level;
    }
}
