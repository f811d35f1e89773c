/*
 * Adapts the controller's external-call worker to the Task interface so it can run on a background
 * thread; the result code is always 0.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import com.belmevia.sdk.lib.task.Task;

class ExternalCallIntentTask implements Task {

    private final SCCallbarController   controller;

    ExternalCallIntentTask(SCCallbarController controller) {
        this.controller = controller;
    }

    @Override
    public boolean run() {

        return controller.handleExternalCallIntentWorker();
    }

    @Override
    public int getResultCode() {
        return 0;
    }
}
