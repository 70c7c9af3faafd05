// Stand-in for Zendesk's support SDK: a comment on a request.
package zendesk.support;

import java.util.Date;

public class Comment {
  private final String body;
  private final Long authorId;
  private final Date createdAt;

  Comment(String body, Long authorId, Date createdAt) {
    this.body = body;
    this.authorId = authorId;
    this.createdAt = createdAt;
  }

  public String getBody() {
    return body;
  }

  public Long getAuthorId() {
    return authorId;
  }

  public Date getCreatedAt() {
    return createdAt;
  }
}
