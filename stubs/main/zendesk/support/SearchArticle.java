// Stand-in for Zendesk's support SDK: an article found by a search.
package zendesk.support;

public class SearchArticle {
  private final Article article;

  SearchArticle(Article article) {
    this.article = article;
  }

  public Article getArticle() {
    return article;
  }
}
