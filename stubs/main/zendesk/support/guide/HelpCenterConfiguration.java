// Stand-in for Zendesk's support SDK: what the help center screen shows.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import zendesk.configurations.Configuration;

public class HelpCenterConfiguration implements Configuration {
  private boolean showConversationsMenuButton = true;
  private boolean contactUsButtonVisible = true;
  private long[] sectionIds;

  @Override
  public void addTo(Intent intent) {
    intent.putExtra("showConversationsMenuButton", showConversationsMenuButton);
    intent.putExtra("helpCenterContactUsVisible", contactUsButtonVisible);
    if (sectionIds != null) {
      intent.putExtra("sectionIds", sectionIds);
    }
  }

  public static class Builder {
    private final HelpCenterConfiguration config = new HelpCenterConfiguration();

    public Builder withShowConversationsMenuButton(boolean show) {
      config.showConversationsMenuButton = show;
      return this;
    }

    public Builder withContactUsButtonVisible(boolean visible) {
      config.contactUsButtonVisible = visible;
      return this;
    }

    public Builder withArticlesForSectionIds(List<Long> sectionIds) {
      config.sectionIds = sectionIds.stream().mapToLong(Long::longValue).toArray();
      return this;
    }

    public Intent intent(Context context, Configuration... configurations) {
      Intent intent = new Intent(context, HelpCenterActivity.class);
      config.addTo(intent);
      for (Configuration configuration : configurations) {
        configuration.addTo(intent);
      }
      return intent;
    }
  }
}
