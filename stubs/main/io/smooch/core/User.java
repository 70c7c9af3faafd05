// Stand-in for the Smooch chat SDK: the chat's user and the metadata the app gave it.
package io.smooch.core;

import java.util.HashMap;
import java.util.Map;

public class User {
  private static User currentUser;
  private final String userId;
  private final Map<String, Object> metadata = new HashMap<>();

  User(String userId) {
    this.userId = userId;
  }

  public static synchronized User getCurrentUser() {
    return currentUser;
  }

  static synchronized void setCurrentUser(User user) {
    currentUser = user;
  }

  public String getUserId() {
    return userId;
  }

  public synchronized void addMetadata(Map<String, Object> values) {
    metadata.putAll(values);
  }

  public synchronized Map<String, Object> getMetadata() {
    return new HashMap<>(metadata);
  }
}
