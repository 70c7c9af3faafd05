// Plays the OS's part of Android autofill under Robolectric for the example and the tests: builds
// the fill and save requests from a shown activity's view structure, calls the bound service, taps
// a dataset's chip and puts a dataset's values into the activity's fields.
package com.quatalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.view.View;
import android.view.autofill.AutofillManager;

import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.nativeautofill.FillrNativeAutofillService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NativeAutofillPlayer {
  /**
   * requestFill, requestSave and apply cast this to ExampleFormActivity; structure and tapChip
   * work with any activity.
   */
  private final Activity app;
  /** The screen's component the OS names, the shown activity's when null. */
  public ComponentName component;

  public NativeAutofillPlayer(Activity app) {
    this.app = app;
  }

  /** The screen's structure, as the OS hands it to an autofill service, with the screen's component. */
  public AssistStructure structure() {
    // The constructor takes no component, so the private mActivityComponent field is set by
    // reflection afterwards; if the field can't be found or set, an IllegalStateException is
    // thrown.
    AssistStructure structure = new AssistStructure(app, true, 0);
    try {
      Field component = AssistStructure.class.getDeclaredField("mActivityComponent");
      component.setAccessible(true);
      // With no component set, the activity's own class is named, e.g. ExampleFormActivity for the
      // example form.
      component.set(structure, this.component != null ? this.component : new ComponentName(app, app.getClass()));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    return structure;
  }

  /** Whether the service answered the last fill or save request. */
  public volatile boolean answered;

  /** Asks the service to fill the screen; the response it answers with, null if none within 5 s. */
  public FillResponse requestFill(FillrNativeAutofillService service) throws InterruptedException {
    answered = false;
    // The first form field is passed as the focused one; a form with no fields makes get(0) throw.
    View focused = ((ExampleFormActivity) app).fields.get(0);
    FillContext context = new FillContext(1, structure(), focused.getAutofillId());
    // Fill requests carry id 1 and save requests id 2, and each has only the one context built
    // from the current structure.
    FillRequest request = new FillRequest(1, List.of(context), List.of(), null, 0, null, null);
    // A one-element array, so the anonymous callback can hand the response back.
    final FillResponse[] answer = new FillResponse[1];
    service.onFillRequest(request, new CancellationSignal(), new FillCallback(new IFillCallback() {
      @Override
      public void onCancellable(android.os.ICancellationSignal cancellation) {
      }

      @Override
      public void onSuccess(FillResponse response) {
        answer[0] = response;
        answered = true;
      }

      @Override
      public void onFailure(int requestId, CharSequence message) {
        answered = true;
      }

      @Override
      public IBinder asBinder() {
        return null;
      }
    }, 1));
    // await's result is not checked; without an answer answer[0] is still null.
    ExamplePage.await(() -> answered);
    return answer[0];
  }

  /** The intent the dataset's chip starts, with the screen's structure the OS adds to it. */
  public Intent tapChip() {
    Intent chip = new Intent(app, FESDKMainActivity.class).setAction("com.quatalor.action.chip.tapped");
    // FLAG_NO_CREATE returns only a PendingIntent that already exists for an equal intent (same
    // component and action), the one behind the dataset's chip, or null when none was made.
    PendingIntent pending = PendingIntent.getActivity(app, 0, chip, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    // A copy of the saved intent gets the structure under EXTRA_ASSIST_STRUCTURE, as Android adds
    // it when it launches an authentication intent.
    return new Intent(shadowOf(pending).getSavedIntent()).putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, structure());
  }

  /** Puts the dataset's values into the screen's fields, as the OS does with the reply. */
  public void apply(Dataset dataset) {
    // Ids and values pair up by index and each value goes into every form field with that autofill
    // id: ids [a, b] with values ["Ada", "x@y"] put "x@y" into b's field, and ids with no field
    // are skipped.
    for (int i = 0; i < dataset.getFieldIds().size(); i++) {
      for (View field : ((ExampleFormActivity) app).fields) {
        if (field.getAutofillId().equals(dataset.getFieldIds().get(i))) {
          field.autofill(dataset.getFieldValues().get(i));
        }
      }
    }
  }

  /** Asks the service to save what the user typed into the screen. */
  public void requestSave(FillrNativeAutofillService service) throws ReflectiveOperationException {
    // Reset so a caller polling answered sees only this request's reply; requestSave itself
    // returns without waiting for it.
    answered = false;
    View focused = ((ExampleFormActivity) app).fields.get(0);
    ArrayList<FillContext> contexts = new ArrayList<>(List.of(new FillContext(2, structure(), focused.getAutofillId())));
    // SaveCallback's constructor isn't public, so reflection builds the callback around the
    // ISaveCallback below.
    Constructor<SaveCallback> callback = SaveCallback.class.getDeclaredConstructor(ISaveCallback.class);
    callback.setAccessible(true);
    service.onSaveRequest(new SaveRequest(contexts, null, new ArrayList<>()), callback.newInstance(new ISaveCallback() {
      @Override
      public void onSuccess(android.content.IntentSender intentSender) {
        answered = true;
      }

      @Override
      public void onFailure(CharSequence message) {
        answered = true;
      }

      @Override
      public IBinder asBinder() {
        return null;
      }
    }));
  }
}
