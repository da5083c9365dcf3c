package sdk.internal.core;

/**
 * Debug switch of the SDK core: when set, the upload jobs use their short intervals.
 */
public class DebugConfig {
    public static boolean debug = false;
}
