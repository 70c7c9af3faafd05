// Stand-in for Zendesk's support SDK: the user's support requests.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RequestProvider {
  private final List<Request> requests = new ArrayList<>();

  RequestProvider(JSONArray requestsJson) {
    for (int i = 0; requestsJson != null && i < requestsJson.length(); i++) {
      JSONObject request = requestsJson.optJSONObject(i);
      List<Comment> comments = new ArrayList<>();
      List<User> agents = new ArrayList<>();
      JSONArray commentsJson = request.optJSONArray("comments");
      for (int j = 0; commentsJson != null && j < commentsJson.length(); j++) {
        JSONObject comment = commentsJson.optJSONObject(j);
        Long authorId = comment.optLong("authorId");
        comments.add(new Comment(comment.optString("body"), authorId, new Date(comment.optLong("createdAt"))));
        if (comment.has("agent") && agents.stream().noneMatch(agent -> agent.getId().equals(authorId))) {
          agents.add(new User(authorId, comment.optString("agent")));
        }
      }
      String status = request.optString("status", "new");
      requests.add(new Request(request.optString("id"), request.optString("subject"),
          RequestStatus.valueOf(status.substring(0, 1).toUpperCase() + status.substring(1).toLowerCase()),
          new Date(request.optLong("updatedAt")), comments, agents));
    }
  }

  /**
   * Answers at once from the requests in the data file; the SDK fetches them from the server and
   * calls back later.
   */
  public void getAllRequests(ZendeskCallback<List<Request>> callback) {
    if (zendesk.core.Zendesk.INSTANCE.getIdentity() == null) {
      callback.onError(new ErrorResponse("Unauthorized", "no identity is set"));
      return;
    }
    callback.onSuccess(new ArrayList<>(requests));
  }
}
