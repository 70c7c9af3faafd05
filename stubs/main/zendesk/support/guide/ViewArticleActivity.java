// Stand-in for Zendesk's support SDK: the article screen.
package zendesk.support.guide;

import android.app.Activity;

public class ViewArticleActivity extends Activity {
  public static ViewArticleConfiguration.Builder builder() {
    return new ViewArticleConfiguration.Builder(null);
  }

  public static ViewArticleConfiguration.Builder builder(long articleId) {
    return new ViewArticleConfiguration.Builder(articleId);
  }
}
