// Stand-in for Zendesk's support SDK: one row of the help center list, a section or an article.
package zendesk.support;

public class HelpItem {
  public static final int TYPE_SECTION = 2;
  public static final int TYPE_ARTICLE = 3;

  private final int viewType;
  private final Long id;
  private final String name;

  HelpItem(int viewType, Long id, String name) {
    this.viewType = viewType;
    this.id = id;
    this.name = name;
  }

  public int getViewType() {
    return viewType;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
