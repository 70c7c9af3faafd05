// Stand-in for the Smooch chat SDK. The chat service can't be had here: set-up takes any
// integration id, login needs set-up and a token, and the session is kept in memory.
package io.smooch.core;

import android.app.Application;

public class Smooch {
  private static Settings settings;

  public static synchronized void init(Application application, Settings settings, SmoochCallback<InitializationStatus> callback) {
    boolean valid = settings.getIntegrationId() != null && !settings.getIntegrationId().isEmpty();
    Smooch.settings = valid ? settings : null;
    User.setCurrentUser(valid ? new User(null) : null);
    callback.run(new SmoochCallback.Response<>(valid ? InitializationStatus.SUCCESS : InitializationStatus.INVALID_ID));
  }

  public static synchronized Settings getSettings() {
    return settings;
  }

  public static synchronized void login(String userId, String jwt, SmoochCallback<InitializationStatus> callback) {
    boolean ok = settings != null && userId != null && jwt != null && !jwt.isEmpty();
    if (ok) {
      User.setCurrentUser(new User(userId));
    }
    callback.run(new SmoochCallback.Response<>(ok ? InitializationStatus.SUCCESS : InitializationStatus.ERROR));
  }

  public static synchronized void logout(SmoochCallback<LogoutResult> callback) {
    User user = User.getCurrentUser();
    boolean loggedIn = user != null && user.getUserId() != null;
    if (loggedIn) {
      User.setCurrentUser(new User(null));
    }
    callback.run(new SmoochCallback.Response<>(loggedIn ? LogoutResult.SUCCESS : LogoutResult.ERROR));
  }
}
