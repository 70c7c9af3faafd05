package com.syvato;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.common.base.CharMatcher;
import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.callbacks.ActionCallback;

import javax.annotation.Nonnull;

/**
 * React Native module that forwards deep-link URIs to JS. State is static so a URI arriving before
 * the module exists, or before JS is ready, is kept. Only the latest pending URI is kept, so a
 * newer one replaces an undelivered older one.
 */
public class NativeOpenURL extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactApplicationContext = null;
    private static boolean isRNReady = false;
    private static String savedUri;

    NativeOpenURL(@Nonnull ReactApplicationContext context) {
        super(context);

        // Retries a URI saved before this module was built. It is only delivered if rnReady has
        // already been called. The static state is only touched under the class lock.
        synchronized (NativeOpenURL.class) {
            reactApplicationContext = context;
            if (savedUri != null) {
                openUri(savedUri);
            }
        }
    }

    @Override
    public String getName() {
        return "NativeOpenURL";
    }

    // called from JS once RN is ready to receive events.
    @ReactMethod
    public void rnReady() {
        // JS can now listen, so flush any URI that arrived earlier.
        synchronized (NativeOpenURL.class) {
            isRNReady = true;
            if (savedUri != null) {
                openUri(savedUri);
            }
        }
    }

    // sends the URI to JS, or keeps it until RN is able to receive it.
    static synchronized void openUri(String uri) {
        if (reactApplicationContext == null || !reactApplicationContext.hasActiveCatalystInstance()) {
            // the context has not been created so there is no need to send the uri because RN has not listen to the JS.
            savedUri = uri;
            return;
        }
        if (!isRNReady) {
            // the context has been created but RN is not ready to receive events, and has not listen to the event.
            savedUri = uri;
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putString("url", uri);
        // Cleared before emitting so a later flush cannot send the same URI twice.
        savedUri = null;
        reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("NativeOpenURL", params);
    }

    static void registerLeanplum() {
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public boolean onResponse(ActionContext context) {
                String url = context.stringNamed("url");

                // remove some extra chars that can be passed by leanplum.
                CharMatcher charMatcher = CharMatcher.javaIsoControl();
                // Strips ISO control characters that would otherwise end up in the URL string.
                url = charMatcher.removeFrom(url);

                openUri(url);
                return true;
            }
        };
        // register the RN-Deeplink action, and get a message to open the screen according the URI.
        Leanplum.defineAction("RN-Deeplink", 2, new ActionArgs().withAsset("url", ""), actionCallback);
    }
}
