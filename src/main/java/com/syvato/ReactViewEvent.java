/*
 * Native module that listens to the host's lifecycle once constructed. It emits viewDidAppear on
 * resume and viewDidDisappear on pause through the device event emitter, each with a null payload.
 * Destroy emits nothing, and the two listener methods accept calls without keeping any count.
 */
package com.syvato;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

// sends host lifecycle events to JavaScript, which can be listened to by addListener
public class ReactViewEvent extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private ReactApplicationContext context;

    /**
     * Because it registers in the constructor, events start with the first resume after the module
     * is created.
     */
    ReactViewEvent(ReactApplicationContext context) {
        super(context);
        this.context = context;
        context.addLifecycleEventListener(this);
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void addListener(String eventName) {
        // required by the JS event emitter; nothing to do
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // required by the JS event emitter; nothing to do
    }

    @Override
    public String getName() {
        // JS finds this module under this exact string.
        return "ReactViewEvent";
    }

    @Override
    public void onHostResume() {
        this.sendEvent(this.context, "viewDidAppear", null);
    }

    @Override
    public void onHostPause() {
        this.sendEvent(this.context, "viewDidDisappear", null);
    }

    /**
     * No event is sent on destroy, so JS gets no separate notice of it.
     */
    @Override
    public void onHostDestroy() {

    }
}
