// Stand-in for Zendesk's support SDK: registers this device for the identity's push messages.
package zendesk.core;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

/**
 * Only stores the id in memory and calls back at once; the SDK registers the device with the
 * server.
 */
public class PushRegistrationProvider {
  private final Zendesk zendesk;
  private String deviceId;

  PushRegistrationProvider(Zendesk zendesk) {
    this.zendesk = zendesk;
  }

  public synchronized void registerWithDeviceIdentifier(String deviceId, ZendeskCallback<String> callback) {
    if (zendesk.getIdentity() == null || deviceId == null) {
      callback.onError(new ErrorResponse("Unauthorized", "an identity and a device id are needed"));
      return;
    }
    this.deviceId = deviceId;
    callback.onSuccess(deviceId);
  }

  public synchronized void unregisterDevice(ZendeskCallback<Void> callback) {
    if (deviceId == null) {
      callback.onError(new ErrorResponse("Not Found", "no device is registered"));
      return;
    }
    deviceId = null;
    callback.onSuccess(null);
  }
}
