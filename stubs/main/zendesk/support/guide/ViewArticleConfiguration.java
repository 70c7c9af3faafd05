// Stand-in for Zendesk's support SDK: which article the article screen shows, and how.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

import zendesk.configurations.Configuration;

public class ViewArticleConfiguration implements Configuration {
  private Long articleId;
  private boolean contactUsButtonVisible = true;

  @Override
  public void addTo(Intent intent) {
    intent.putExtra("articleContactUsVisible", contactUsButtonVisible);
    if (articleId != null) {
      intent.putExtra("articleId", articleId.longValue());
    }
  }

  public static class Builder {
    private final ViewArticleConfiguration config = new ViewArticleConfiguration();

    Builder(Long articleId) {
      config.articleId = articleId;
    }

    public Builder withContactUsButtonVisible(boolean visible) {
      config.contactUsButtonVisible = visible;
      return this;
    }

    public Configuration config() {
      return config;
    }

    public Intent intent(Context context, Configuration... configurations) {
      Intent intent = new Intent(context, ViewArticleActivity.class);
      config.addTo(intent);
      for (Configuration configuration : configurations) {
        configuration.addTo(intent);
      }
      return intent;
    }
  }
}
