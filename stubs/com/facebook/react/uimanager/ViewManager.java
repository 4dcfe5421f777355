// Stand-in for React Native's ViewManager: the app's package only returns an empty list of them.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
