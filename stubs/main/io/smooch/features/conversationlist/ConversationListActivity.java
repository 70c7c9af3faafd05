// Stand-in for the Smooch chat SDK: its conversation screen, started with the given flags.
package io.smooch.features.conversationlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ConversationListActivity extends Activity {
  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private int flags;

    public Builder withFlags(int flags) {
      this.flags = flags;
      return this;
    }

    public void show(Context context) {
      context.startActivity(new Intent(context, ConversationListActivity.class).addFlags(flags));
    }
  }
}
