// Stand-in for React Native's ReactNativeHost: holds the app's packages and builds a bridge
// context with their native modules.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * A new context whose modules are those every package creates from it, in package order.
     */
    public ReactApplicationContext createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : getPackages()) {
            context.registerNativeModules(reactPackage.createNativeModules(context));
        }
        return context;
    }
}
