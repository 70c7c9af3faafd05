/*
 * Builds and immediately shows the app's dialogs. Most methods wrap the given context in the
 * custom dialog style, fill an AlertDialog.Builder with title, message and buttons, then create
 * and show it. The caller's listeners receive the button taps, and where no negative listener is
 * given, a dismiss-only one takes its place. Shorter overloads fill in defaults and delegate to
 * fuller ones. The feedback and fill methods instead put a custom layout into a bare Dialog and
 * wire its buttons by id. Only showFeedbackDialog returns its dialog; the others keep no reference
 * once shown.
 */
package net.nordedex.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalor.core.R;

import net.nordedex.preferences.AuthenticationStore;

public class DialogUtil {

	/**
	 * Single-button message dialog whose button only dismisses; cancelling by back press or
	 * outside tap follows the builder's default.
	 */
	public static void showGenericDialog(Context context, String title, String message,
			String posBtnMessage) {

		// Builders here get the themed wrapper rather than the raw context, so the dialog picks up
		// the custom dialog style.
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
				R.style.cust_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);

		builder.setTitle(title);
		builder.setPositiveButton(posBtnMessage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setMessage(message);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Delegates with cancellable set to true, so a back press or outside tap closes the dialog
	 * without calling the listener.
	 */
	public static void showGenericDialog(Context context, String title, String message,
			String positiveLabel, DialogInterface.OnClickListener onClickListener) {
		showGenericDialog(context, title, message, positiveLabel, onClickListener, true);
	}

	/**
	 * The caller's listener is the only positive-button handler; with cancellable false, back
	 * press and outside taps no longer close the dialog.
	 */
	public static void showGenericDialog(Context context, String title, String message,
			String positiveLabel, DialogInterface.OnClickListener onClickListener, boolean cancellable) {

		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
				R.style.cust_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);

		builder.setTitle(title);
		builder.setPositiveButton(positiveLabel, onClickListener);
		builder.setMessage(message);
		builder.setCancelable(cancellable);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Passes a null negative listener, so the negative button only dismisses.
	 */
	public static void showGenericDialog(Context context, String title, String message,
			String posBtnMessage, String negBtnMessage, DialogInterface.OnClickListener onPositiveSelected) {
		showGenericDialog(context, title, message, posBtnMessage, negBtnMessage, onPositiveSelected, null);
	}

	public static void showGenericDialog(Context context, String title, String message,
                                   String posBtnMessage, String negBtnMessage,
                                   DialogInterface.OnClickListener onPositiveSelected,
                                   DialogInterface.OnClickListener onNegativeSelected) {

		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
				R.style.cust_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);

		builder.setTitle(title);
		builder.setPositiveButton(posBtnMessage, onPositiveSelected);

		// A null negative listener is replaced by a dismiss-only one, so the negative button still
		// shows its label and closes the dialog.
		if (onNegativeSelected == null) {
			builder.setNegativeButton(negBtnMessage, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
		} else {
			builder.setNegativeButton(negBtnMessage, onNegativeSelected);
		}
		builder.setMessage(message);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Builds the same dialog as the six-argument overload called with cancellable false.
	 */
	public static void showGenericDialogNonCancellable(Context context, String title, String message,
			String posBtnMessage,
			DialogInterface.OnClickListener onPositiveSelected) {

		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
				R.style.cust_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);

		builder.setTitle(title);
		builder.setPositiveButton(posBtnMessage, onPositiveSelected);

		builder.setMessage(message);

		builder.setCancelable(false);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public static void showConfirmationDialog(Context context, String title, String message,
			DialogInterface.OnClickListener onPositiveSelected) {

		showConfirmationDialog(context, title, message, onPositiveSelected, null);
	}

	/**
	 * Button labels come from string resources resolved through the themed wrapper, not from
	 * caller text, and both buttons are recoloured after showing.
	 */
	public static void showConfirmationDialog(Context context, String title, String message,
			DialogInterface.OnClickListener onPositiveSelected, DialogInterface.OnClickListener onNegativeSelected) {
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                R.style.cust_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);

		builder.setTitle(title);
		builder.setPositiveButton(themeWrapper.getString(R.string.dialog_btn_yes), onPositiveSelected);

		if (onNegativeSelected == null) {
			builder.setNegativeButton(themeWrapper.getString(R.string.dialog_btn_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
		} else {
			builder.setNegativeButton(themeWrapper.getString(R.string.dialog_btn_no), onNegativeSelected);
		}
		builder.setMessage(message);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// the buttons are only available once the dialog has been shown

		Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Each recolour is guarded against getButton returning null.
		if (positiveButton != null) {
			positiveButton.setTextColor(Color.WHITE);
		}

		Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (negativeButton != null) {
			negativeButton.setTextColor(Color.WHITE);
		}

	}
	
	/**
	 * Title and items are resource ids here; onSelected receives the tapped item's index in the
	 * string array as its second argument.
	 */
	public static void showListviewDialog(Context context, int title, int itemsStringArrayId, DialogInterface.OnClickListener onSelected) {

		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
				R.style.cust_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
		builder.setTitle(title);
		builder.setItems(itemsStringArrayId, onSelected);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

	}

	public static void showListviewDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener onSelected) {
		// A null array shows no dialog at all, while an empty array still shows a dialog with no
		// rows.
		if (items == null) {
			return;
		}

		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                R.style.cust_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
		if (title == null) {
			title = "";
		}
		builder.setTitle(title);
		builder.setItems(items, onSelected);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

	/**
	 * Title and message are fixed English text rather than string resources; both buttons hand
	 * control to the caller's listeners.
	 */
	public static void showDialogBeforeShare(final AuthenticationStore store,
			Context context,
			DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onDontShowAgain){
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                R.style.cust_dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
		builder.setTitle("Pop! Recipient");
		builder.setMessage("This contact/number will be listed as the recipient of this Pop! in your History.");

		builder.setPositiveButton("Ok", onOk);

		builder.setNegativeButton("Don't show this again", onDontShowAgain);

		builder.create().show();
	}

	/**
	 * The width fills the parent, with 16dp side margins. At 480 dpi that gives 48px.
	 */
	public static EditText getEditText(Context context){
		// Creates a new EditText on each call, suited to being passed as the body of
		// showEditTextDialogConfirmation.
		EditText editText = new EditText(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// dp2px already rounds to the nearest pixel, so the int cast only drops the fraction left
		// after that rounding.
		lp.setMargins(
				(int) HelperFunctions.dp2px(context.getResources(), 16.0f), 0,
				(int) HelperFunctions.dp2px(context.getResources(), 16.0f), 0);
		editText.setLayoutParams(lp);
		return editText;
	}

	/**
	 * Unlike the other builders, this one uses the raw context, so the dialog takes that context's
	 * own theme. The caller owns editText and reads its text in onOkClickListener. editText must
	 * not already have a parent, since the builder adds it to the dialog's layout.
	 */
	public static void showEditTextDialogConfirmation(Context context, String title, String message,
													  DialogInterface.OnClickListener onOkClickListener, EditText editText){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setView(editText);

		builder.setPositiveButton(context.getString(R.string.dialog_btn_yes), onOkClickListener);

		// show() both creates and displays the dialog; with no negative button, it closes by
		// cancelling or through the yes button.
		builder.show();
	}

	/**
	 * The three buttons share one listener that receives only the clicked View, so it tells them
	 * apart by view id. Nothing here dismisses the dialog on a tap, which is why the dialog is
	 * returned for the caller to close.
	 */
	public static Dialog showFeedbackDialog(Context context, View.OnClickListener onButtonSelected){
		final Dialog dialog = new Dialog(context);
		// The title feature must be requested before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.com_quatalor_feedback_dialog);

		View mainContainer = dialog.findViewById(R.id.main_container);
		// The buttons are looked up inside main_container, so the layout must place them there;
		// otherwise these are null and the setOnClickListener calls below throw.
		Button feedbackSkip = mainContainer.findViewById(R.id.btn_feedback_skip);
		Button feedbackRate = mainContainer.findViewById(R.id.btn_feedback_rateus);
		Button feedbackShare = mainContainer.findViewById(R.id.btn_feedback_share);

		feedbackSkip.setOnClickListener(onButtonSelected);
		feedbackRate.setOnClickListener(onButtonSelected);
		feedbackShare.setOnClickListener(onButtonSelected);

		// A transparent window background leaves only the layout's own background visible instead
		// of the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		return dialog;
	}

	/**
	 * The second button reports BUTTON_NEGATIVE to negativeButtonListener and the third reports
	 * BUTTON_POSITIVE to positiveButtonListener. Each listener receives the dialog, so it can
	 * dismiss it itself. Both listeners must be non-null, or their button's tap throws.
	 */
	public static void showFillDialog(Activity activity, String title, String body, String BtnTwo, String BtnThree,
									  final DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener negativeButtonListener,
									  CompoundButton.OnCheckedChangeListener onCheckListener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.f_dialog_missing_fields_prompt);
		View mainContainer = dialog.findViewById(R.id.main_container);
		View outerContainer = dialog.findViewById(R.id.outer_frame);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView bodyTextView = mainContainer.findViewById(R.id.f_dialog_fill_body);
		Button buttonTwo = mainContainer.findViewById(R.id.btn_complete_missing_fields);
		Button buttonThree = mainContainer.findViewById(R.id.btn_proceed_anyway);
		// The close button sits in outer_frame, outside main_container, so it is looked up from
		// that view.
		Button btnClose = outerContainer.findViewById(R.id.btn_close);

		buttonTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});

		buttonThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// A null title or label keeps the layout's own text.
		if (title != null) {
			((TextView) mainContainer.findViewById(R.id.f_dialog_fill_title)).setText(title);
		}
		if (BtnTwo != null) {
			buttonTwo.setText(BtnTwo);
		}
		if (BtnThree != null) {
			buttonThree.setText(BtnThree);
		}
		// The body is set unconditionally, unlike the title and labels, so a null body empties the
		// layout's text.
		bodyTextView.setText(body);
		dialog.show();
	}
}
