package ext.log.config;

/**
 * A log setting that the client is given: the level, in util.Log's numbers (100 off ... 600
 * verbose).
 */
public interface LogConfig {
    int getLogLevel();
}
