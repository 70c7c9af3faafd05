// Stand-in for React Native: a native view type that JS can place; this app registers none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
  public abstract String getName();
}
