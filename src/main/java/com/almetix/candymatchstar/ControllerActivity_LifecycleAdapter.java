/*
 * Passes process lifecycle events to ControllerActivity without reflection, in the
 * generated-adapter form the lifecycle library uses. callMethods skips the onAny pass. For
 * ON_START it calls onApplicationStart, first asking the optional MethodCallsLogger so the method
 * runs only once per event. Other events do nothing.
 */
package com.almetix.candymatchstar;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ControllerActivity_LifecycleAdapter implements GeneratedAdapter {

    final ControllerActivity mReceiver;

    ControllerActivity_LifecycleAdapter(ControllerActivity receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onApplicationStart", 1)) {
                mReceiver.onApplicationStart();
            }
            return;
        }
    }
}
