// Stand-in for Zendesk's support SDK: a user known by the app's JWT user token.
package zendesk.core;

public class JwtIdentity implements Identity {
  private final String jwtUserIdentifier;

  public JwtIdentity(String jwtUserIdentifier) {
    this.jwtUserIdentifier = jwtUserIdentifier;
  }
}
