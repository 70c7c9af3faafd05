/*
 * Runs DownloadSchemaService.onHandleIntent against the harness's server and checks three
 * outcomes: a changed schema is stored, announced and parsed; an unchanged one is answered with
 * 304 on the second fetch; and a truncated one is thrown away so the shipped schema stays in use.
 * Each test registers this class on the default EventBus before building the service, and
 * onMessage collects every String event into messages. Unregistering after each test stops later
 * tests from posting events into an old instance.
 */
package com.quatalor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quatalor.FormAutofillHarness;

import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The schema download as DownloadSchemaService runs it against the vendor's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SchemaDownloadTest extends FormAutofillHarness {
  /**
   * Filled only by onMessage, so it shows exactly which announcements the service posted during
   * the test.
   */
  private final List<String> messages = new ArrayList<>();
  private DownloadSchemaService service;

  @Subscribe
  public void onMessage(String message) {
    messages.add(message);
  }

  @Before
  public void listen() {
    // Registering before any onHandleIntent call means every event posted during the test lands in
    // messages.
    EventBus.getDefault().register(this);
    service = Robolectric.buildService(DownloadSchemaService.class).create().get();
  }

  @After
  public void stopListening() {
    EventBus.getDefault().unregister(this);
  }

  @Test
  public void newerSchemaIsKeptAnnouncedAndRead() throws Exception {
    // Starts from the shipped schema and adds a Nickname element next to FirstName, so the served
    // file differs from the shipped one and only a parse of the new file can expose
    // PersonalDetails.Nickname.
    String shipped = new String(Files.readAllBytes(com.quatalor.server.VendorServer.SCHEMA), StandardCharsets.UTF_8);
    server.setSchema(shipped.replace("<xs:element name=\"FirstName\" type=\"xs:string\"/>",
        "<xs:element name=\"FirstName\" type=\"xs:string\"/><xs:element name=\"Nickname\" type=\"xs:string\"/>")
        .getBytes(StandardCharsets.UTF_8));

    // Runs the download on the test thread, so the assertions below see its finished effects.
    service.onHandleIntent(null);

    assertEquals(List.of("GET /schema/en/schema.xsd 200"), server.requests());
    assertEquals(List.of("SchemaDownloaded"), messages);
    assertTrue(app.getFileStreamPath(Schema.SCHEMA_FILE).exists());
    assertNotNull(Schema_.getInstance_(app).getElement("PersonalDetails.Nickname"));
  }

  @Test
  public void unchangedSchemaIsNotFetchedAgain() {
    service.onHandleIntent(null);
    service.onHandleIntent(null);
    // The second call gets 304, which shows the first response's validator was kept and sent back;
    // both runs still post SchemaDownloaded.
    assertEquals(List.of("GET /schema/en/schema.xsd 200", "GET /schema/en/schema.xsd 304"), server.requests());
    assertEquals(List.of("SchemaDownloaded", "SchemaDownloaded"), messages);
  }

  @Test
  public void truncatedSchemaIsDroppedForTheShippedOne() throws Exception {
    byte[] whole = Files.readAllBytes(com.quatalor.server.VendorServer.SCHEMA);
    // Serves only the first half of the file, e.g. 10,000 of 20,000 bytes, so the download cannot
    // parse as a whole schema.
    server.setSchema(java.util.Arrays.copyOf(whole, whole.length / 2));

    service.onHandleIntent(null);

    // Neither the file nor the ETag is kept, so a later run will not get a 304 for a broken copy.
    assertFalse(app.getFileStreamPath(Schema.SCHEMA_FILE).exists());
    assertEquals("", AuthenticationStore_.getInstance_(app).xsdETag());
    assertTrue(messages.isEmpty());
    // An element of the shipped schema still resolves, showing the built-in schema remains the one
    // read.
    assertNotNull(Schema_.getInstance_(app).getElement("CreditCards.CreditCard.CardNumber"));
  }
}
