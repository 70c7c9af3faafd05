// Stand-in for Zendesk's support SDK: the ticket the request screen opens or creates.
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;

public class RequestConfiguration implements Configuration {
  private String[] tags;
  private ArrayList<CustomField> customFields;
  private String requestId;

  @Override
  public void addTo(Intent intent) {
    if (tags != null) {
      intent.putExtra("tags", tags);
    }
    if (customFields != null) {
      intent.putExtra("customFields", customFields);
    }
    if (requestId != null) {
      intent.putExtra("requestId", requestId);
    }
  }

  public static class Builder {
    private final RequestConfiguration config = new RequestConfiguration();

    public Builder withTags(String... tags) {
      config.tags = tags;
      return this;
    }

    public Builder withCustomFields(List<CustomField> customFields) {
      config.customFields = new ArrayList<>(customFields);
      return this;
    }

    public Builder withRequestId(String requestId) {
      config.requestId = requestId;
      return this;
    }

    public Configuration config() {
      return config;
    }

    public Intent intent(Context context, Configuration... configurations) {
      Intent intent = new Intent(context, RequestActivity.class);
      config.addTo(intent);
      for (Configuration configuration : configurations) {
        configuration.addTo(intent);
      }
      return intent;
    }
  }
}
