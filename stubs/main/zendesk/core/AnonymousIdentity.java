// Stand-in for Zendesk's support SDK: a user known by name and email at most.
package zendesk.core;

public class AnonymousIdentity implements Identity {
  private String name;
  private String email;

  public static class Builder {
    private final AnonymousIdentity identity = new AnonymousIdentity();

    public Builder withNameIdentifier(String name) {
      identity.name = name;
      return this;
    }

    public Builder withEmailIdentifier(String email) {
      identity.email = email;
      return this;
    }

    public AnonymousIdentity build() {
      return identity;
    }
  }
}
