// Stand-in for Zendesk's support SDK: the help center's sections and articles.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpCenterProvider {
  private final List<HelpItem> sections = new ArrayList<>();
  private final List<Article> articles = new ArrayList<>();

  HelpCenterProvider(JSONArray sectionsJson) {
    for (int i = 0; sectionsJson != null && i < sectionsJson.length(); i++) {
      JSONObject section = sectionsJson.optJSONObject(i);
      sections.add(new HelpItem(HelpItem.TYPE_SECTION, section.optLong("id"), section.optString("name")));
      JSONArray sectionArticles = section.optJSONArray("articles");
      for (int j = 0; sectionArticles != null && j < sectionArticles.length(); j++) {
        JSONObject article = sectionArticles.optJSONObject(j);
        articles.add(new Article(article.optLong("id"), section.optLong("id"), article.optString("title"),
            article.optString("body")));
      }
    }
  }

  /** Each section followed by its articles, as the help center lists them. */
  public void getHelp(HelpRequest request, ZendeskCallback<List<HelpItem>> callback) {
    // The request argument is ignored, so every section comes back with all its articles, whereas
    // the SDK applies the request's filters.
    List<HelpItem> items = new ArrayList<>();
    for (HelpItem section : sections) {
      items.add(section);
      for (Article article : articles) {
        if (article.getSectionId().equals(section.getId())) {
          items.add(new HelpItem(HelpItem.TYPE_ARTICLE, article.getId(), article.getTitle()));
        }
      }
    }
    callback.onSuccess(items);
  }

  public void getArticles(Long sectionId, ZendeskCallback<List<Article>> callback) {
    List<Article> found = new ArrayList<>();
    for (Article article : articles) {
      if (article.getSectionId().equals(sectionId)) {
        found.add(article);
      }
    }
    callback.onSuccess(found);
  }

  /** Articles whose title or body holds the query, in any case. */
  public void searchArticles(HelpCenterSearch search, ZendeskCallback<List<SearchArticle>> callback) {
    // Matches substrings locally; the SDK sends the query to the help center's article search on
    // the server.
    String query = search.getQuery() == null ? "" : search.getQuery().toLowerCase(Locale.ROOT);
    List<SearchArticle> found = new ArrayList<>();
    for (Article article : articles) {
      if (article.getTitle().toLowerCase(Locale.ROOT).contains(query)
          || article.getBody().toLowerCase(Locale.ROOT).contains(query)) {
        found.add(new SearchArticle(article));
      }
    }
    callback.onSuccess(found);
  }

  public void getArticle(Long articleId, ZendeskCallback<Article> callback) {
    for (Article article : articles) {
      if (article.getId().equals(articleId)) {
        callback.onSuccess(article);
        return;
      }
    }
    callback.onError(new ErrorResponse("Not Found", "No article " + articleId));
  }
}
