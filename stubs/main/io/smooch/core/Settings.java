// Stand-in for the Smooch chat SDK: the chat integration to set up.
package io.smooch.core;

public class Settings {
  private final String integrationId;

  public Settings(String integrationId) {
    this.integrationId = integrationId;
  }

  public String getIntegrationId() {
    return integrationId;
  }
}
