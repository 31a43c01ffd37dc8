/*
 * A continuation that ignores the request's result and error and asks only the update checker
 * whether to prompt; it always returns null.
 */
package com.teltavel.plugin.compat;

import com.teltavel.plugin.main.logic.PluginUpdateChecker;

/**
 * Runs after the update fetch: prompts for the update when one is due.
 */
class RefreshOnCondition implements Executable<Void> {
    private final PluginUpdateChecker checker;

    RefreshOnCondition(ActivityTracker tracker, PluginUpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public Object adapt(Request<Void> request) {
        if (checker.needsUpdate()) {
            checker.waitForActivityAndPrompt();
        }
        return null;
    }
}
