// Stand-in for Zendesk's support SDK: a help center search.
package zendesk.support;

public class HelpCenterSearch {
  private String query;

  public String getQuery() {
    return query;
  }

  public static class Builder {
    private final HelpCenterSearch search = new HelpCenterSearch();

    public Builder withQuery(String query) {
      search.query = query;
      return this;
    }

    public HelpCenterSearch build() {
      return search;
    }
  }
}
