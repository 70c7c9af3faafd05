// Stand-in for Google's TapAndPay API: which token the wallet should show.
package com.google.android.gms.tapandpay.issuer;

public class ViewTokenRequest {
  private int tokenServiceProvider;
  private String issuerTokenId;

  public int getTokenServiceProvider() {
    return tokenServiceProvider;
  }

  public String getIssuerTokenId() {
    return issuerTokenId;
  }

  public static class Builder {
    private final ViewTokenRequest request = new ViewTokenRequest();

    public Builder setTokenServiceProvider(int tokenServiceProvider) {
      request.tokenServiceProvider = tokenServiceProvider;
      return this;
    }

    public Builder setIssuerTokenId(String issuerTokenId) {
      request.issuerTokenId = issuerTokenId;
      return this;
    }

    public ViewTokenRequest build() {
      return request;
    }
  }
}
