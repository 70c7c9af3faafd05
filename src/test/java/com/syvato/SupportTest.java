/*
 * Feeds the ZendeskNative module JS calls written as "Module.method [args]" lines and checks what
 * comes back to JS and what is left in the Smooch and Zendesk Support libraries. The chat test
 * runs initialize, JWT sign-in, showChat and logout in that order, reading the Smooch user and the
 * started screen between steps. The classic test sets the zendesk.data system property to the path
 * of examples/support.json, sets up identity, then checks the help-center and ticket values
 * resolved to JS. The screens test starts each Support screen and reads the extras of the intent
 * it launched.
 */
package com.syvato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.smooch.core.Smooch;
import io.smooch.core.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import zendesk.support.CustomField;
import zendesk.support.Support;

@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppHarness {

  @Test
  public void chatSetsUpLogsInAGuestShowsTheChatAndLogsOut() throws Exception {
    // Each returned line is the call name, then resolve or reject, then the value as JSON, so a
    // promise resolved with nothing reads "resolve null".
    assertEquals(List.of("ZendeskNative.initialize resolve null"), js("ZendeskNative.initialize [{\"zendeskIntegrationId\": \"integration-au\"}]"));
    assertEquals("integration-au", Smooch.getSettings().getIntegrationId());
    // The JWT call's result is not checked; only the user id and the "AU" country, stored as
    // countryCode metadata, are.
    js("ZendeskNative.initializeJWT [\"user-1\", \"jwt\", \"en\", \"AU\", \"1.104.0\", true]");
    assertEquals("user-1", User.getCurrentUser().getUserId());
    assertEquals("AU", User.getCurrentUser().getMetadata().get("countryCode"));
    assertEquals(List.of("ZendeskNative.showChat resolve null"), js("ZendeskNative.showChat"));
    Intent chat = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals("io.smooch.features.conversationlist.ConversationListActivity", chat.getComponent().getClassName());
    assertEquals(List.of("ZendeskNative.logout resolve null"), js("ZendeskNative.logout"));
    // getUserId is called straight on getCurrentUser, so after logout a user object must remain,
    // only with a null id.
    assertEquals(null, User.getCurrentUser().getUserId());
  }

  @Test
  public void helpCenterAndTicketsResolveTheShapesTheModuleBuilds() throws Exception {
    // Resolved against the working directory now, so whatever reads the property gets an absolute
    // path.
    System.setProperty("zendesk.data", new File("examples/support.json").getAbsolutePath());
    js("ZendeskNative.initializeClassic [{\"zendeskUrl\": \"https://help.syvato.example\", \"appId\": \"a\", \"clientId\": \"c\"}]");
    js("ZendeskNative.setupIdentityClassic [{\"uuid\": \"u-1\", \"deviceId\": \"d-1\"}, \"en\"]");
    // The language argument of setupIdentityClassic must end up as the Help Center locale
    // override.
    assertEquals("en", Support.INSTANCE.getHelpCenterLocaleOverride().getLanguage());

    assertEquals(List.of("ZendeskNative.getAllSectionsClassic resolve [{\"id\":\"360001\",\"name\":\"Payments\"},{\"id\":\"360002\",\"name\":\"Account\"}]"),
        js("ZendeskNative.getAllSectionsClassic"));
    assertEquals(List.of("ZendeskNative.getArticlesBySectionIdClassic resolve [{\"id\":\"9003\",\"title\":\"Change your email\",\"body\":\"Open the profile and change the email.\"}]"),
        js("ZendeskNative.getArticlesBySectionIdClassic [\"360002\"]"));
    // Only the start of the first line is checked, so other fields and articles may follow; the
    // upper-case query must still find "Late fees".
    assertTrue(js("ZendeskNative.searchArticlesClassic [\"LATE\"]").get(0).contains("[{\"id\":\"9002\",\"title\":\"Late fees\""));
    // An id with no article rejects instead of resolving to null.
    assertEquals(List.of("ZendeskNative.getArticleByIdClassic reject Not Found No article 1"), js("ZendeskNative.getArticleByIdClassic [\"1\"]"));
    assertEquals(List.of("ZendeskNative.getAllTicketsClassic resolve [{\"id\":\"r-1\",\"subject\":\"Refund\",\"status\":\"Open\","
        + "\"updateAt\":1760000000,\"lastComment\":\"It is on its way.\",\"lastCommentTime\":1760000000,\"commentCount\":2,"
        + "\"lastCommentByUser\":false,\"commentingAgents\":[\"Ana\"]}]"), js("ZendeskNative.getAllTicketsClassic"));
  }

  @Test
  public void supportScreensStartWithTheirConfiguration() throws Exception {
    // Section ids and custom-field keys go in as strings and must come out as longs, and "android"
    // is appended to the given tags: "vip" becomes vip, android.
    js("ZendeskNative.showHelpCenterClassic [false, [\"360001\"], null, [\"vip\"], {\"360000000001\": \"A-1\"}]");
    Intent helpCenter = shadowOf(activity).getNextStartedActivity();
    assertEquals("zendesk.support.guide.HelpCenterActivity", helpCenter.getComponent().getClassName());
    assertArrayEquals(new long[] {360001L}, helpCenter.getLongArrayExtra("sectionIds"));
    assertArrayEquals(new String[] {"vip", "android"}, helpCenter.getStringArrayExtra("tags"));
    // The default passed is true, so this only passes when the extra was put as false.
    assertEquals(false, helpCenter.getBooleanExtra("helpCenterContactUsVisible", true));
    List<?> fields = (List<?>) helpCenter.getSerializableExtra("customFields");
    assertEquals(360000000001L, (long) ((CustomField) fields.get(0)).getId());
    assertTrue((helpCenter.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // With an article id in the third place the call opens that article instead, and with no tags
    // given only "android" remains.
    js("ZendeskNative.showHelpCenterClassic [true, [], \"9002\", [], {}]");
    Intent article = shadowOf(activity).getNextStartedActivity();
    assertEquals(9002L, article.getLongExtra("articleId", 0));
    assertArrayEquals(new String[] {"android"}, article.getStringArrayExtra("tags"));

    js("ZendeskNative.showSingleArticleClassic [\"9001\"]");
    Intent single = shadowOf(activity).getNextStartedActivity();
    assertEquals(9001L, single.getLongExtra("articleId", 0));
    assertEquals(false, single.getBooleanExtra("articleContactUsVisible", true));

    js("ZendeskNative.showNewTicketClassic [[\"late\"], {}]");
    assertArrayEquals(new String[] {"late", "android"}, shadowOf(activity).getNextStartedActivity().getStringArrayExtra("tags"));
    js("ZendeskNative.showTicketClassic [\"r-1\"]");
    assertEquals("r-1", shadowOf(activity).getNextStartedActivity().getStringExtra("requestId"));
  }
}
