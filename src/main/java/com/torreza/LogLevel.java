/*
 * Toast levels read by DebugLog.showToastWithLevel, each needing more switches on than the one
 * before.
 */
package com.torreza;

public enum LogLevel {
    always(0),
    debug(1),
    verbose(2);

    LogLevel(int value) {}
}
