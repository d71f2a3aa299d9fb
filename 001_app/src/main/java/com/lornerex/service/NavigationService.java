package com.lornerex.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class NavigationService extends AccessibilityService {

    public static NavigationService instance;

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Set here when the system connects the service; readers may see null before that and
        // after the service is destroyed.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

}
