// Stand-in for Zendesk's support SDK (not served by the registries here): why a call failed.
package com.zendesk.service;

public class ErrorResponse {
  private final String reason;
  private final String responseBody;

  public ErrorResponse(String reason, String responseBody) {
    this.reason = reason;
    this.responseBody = responseBody;
  }

  public String getReason() {
    return reason;
  }

  public String getResponseBody() {
    return responseBody;
  }
}
