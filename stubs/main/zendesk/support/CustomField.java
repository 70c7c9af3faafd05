// Stand-in for Zendesk's support SDK: a ticket field, by its numeric id.
package zendesk.support;

import java.io.Serializable;

public class CustomField implements Serializable {
  private final Long id;
  private final Object value;

  public CustomField(Long id, Object value) {
    this.id = id;
    this.value = value;
  }

  public Long getId() {
    return id;
  }
}
