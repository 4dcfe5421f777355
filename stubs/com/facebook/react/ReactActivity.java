// Stand-in for React Native's ReactActivity: the screen that hosts an RN component. It builds
// the bridge context from the application's RN host, is that context's current activity, and
// hands its activity results to the modules' ActivityEventListeners. No JS runs: the root view
// only shows the component's name.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivity extends AppCompatActivity {

    private ReactApplicationContext mReactContext;
    private Bundle mLaunchOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLaunchOptions = getIntent().getExtras();

        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        mReactContext = host.createReactContext();
        mReactContext.setCurrentActivity(this);

        TextView rootView = new TextView(this);
        rootView.setGravity(Gravity.CENTER);
        rootView.setText(getMainComponentName());
        setContentView(rootView);
    }

    /**
     * Name of the JS component this screen runs; null unless a subclass names one.
     */
    protected String getMainComponentName() {
        return null;
    }

    /**
     * The intent's extras at creation, or null when it had none.
     */
    public Bundle getLaunchOptions() {
        return mLaunchOptions;
    }

    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactContext.setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactContext.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mReactContext.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (mReactContext != null && mReactContext.getCurrentActivity() == this) {
            mReactContext.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
