// Stand-in for Branch's React Native module (not served by the registries here). Branch's link
// service can't be had, so a session opens on no link and a new intent is not read.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RNBranchModule {
  public static void initSession(Uri uri, Activity activity) {
  }

  public static void onNewIntent(Intent intent) {
  }
}
