// Stand-in for Zendesk's support SDK: a support request and its comments; the agents are the
// comment authors that the data names as agents.
package zendesk.support;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Request {
  private final String id;
  private final String subject;
  private final RequestStatus status;
  private final Date updatedAt;
  private final List<Comment> comments;
  private final List<User> agents;

  Request(String id, String subject, RequestStatus status, Date updatedAt, List<Comment> comments, List<User> agents) {
    this.id = id;
    this.subject = subject;
    this.status = status;
    this.updatedAt = updatedAt;
    this.comments = comments;
    this.agents = agents;
  }

  public String getId() {
    return id;
  }

  public String getSubject() {
    return subject;
  }

  public RequestStatus getStatus() {
    return status;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public Comment getFirstComment() {
    return comments.isEmpty() ? null : comments.get(0);
  }

  public Comment getLastComment() {
    return comments.isEmpty() ? null : comments.get(comments.size() - 1);
  }

  public Integer getCommentCount() {
    return comments.size();
  }

  public List<User> getLastCommentingAgents() {
    return new ArrayList<>(agents);
  }
}
