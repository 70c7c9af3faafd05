// Stand-in for Zendesk's support SDK: asks for the whole help center list.
package zendesk.support;

public class HelpRequest {
  public static class Builder {
    public HelpRequest build() {
      return new HelpRequest();
    }
  }
}
