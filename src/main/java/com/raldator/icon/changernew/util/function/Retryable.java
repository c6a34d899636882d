/*
 * One-method callback to rerun an action, so a lambda can implement it.
 */
package com.raldator.icon.changernew.util.function;

public interface Retryable {
    void retry();
}
