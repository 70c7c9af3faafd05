// Stand-in for Zendesk's support SDK: the answer of a call.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
  public abstract void onSuccess(T result);

  public abstract void onError(ErrorResponse error);
}
