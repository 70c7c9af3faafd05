// Stand-in for Zendesk's support SDK: a person on a request.
package zendesk.support;

public class User {
  private final Long id;
  private final String name;

  User(Long id, String name) {
    this.id = id;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
