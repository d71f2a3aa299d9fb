/*
 * Sends process lifecycle events to AppOpenManager and calls its onStart only for ON_START.
 */
package com.lornerex.util;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  public final AppOpenManager owner;

  public AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
    this.owner = owner;
  }

  @Override
  public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    final boolean hasLogger = logger != null;
    // No method is bound to ON_ANY, so the on-any pass has nothing to call.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // The logger approves each method once per event, so onStart is not called twice for the
      // same ON_START.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        owner.onStart();
      }
    }
  }
}
