/*
 * Builds two pieces of browser UI: a plain save-password alert dialog, and an anchored toolbar
 * tooltip whose artwork and wording depend on the active embedded browser and the supplied browser
 * properties. The tooltip path reads the browser from the Fillr singleton and picks drawables and
 * text through the private helpers. It then inflates a bubble layout, wires its close and action
 * buttons, and shows and returns the tooltip. Any dismissal marks the tooltip as completed.
 */
package com.quatalor.browsersdk.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.R;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.tooltip.SimpleTooltip;

public class FillrDialogHelper {
    /**
     * Both buttons get null listeners, so tapping either one only closes the dialog and the choice
     * is not passed back to the caller.
     */
    public static void showSaveToProfilePrompt(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Save Password?");
        builder.setIcon(R.drawable.com_quatalor_icon_toolbar_sdk);
        builder.setMessage("Do you want Acme Secure Autofill to remember this password");
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("No thanks",null);
        builder.create().show();
    }

    public static SimpleTooltip showToolbarToolTip(final Context context, View anchorView, View.OnClickListener clickListener, FillrBrowserProperties properties) {
        // The browser value drives only the two drawable choices below; the text depends on the
        // properties instead.
        EmbeddedBrowser browser = Fillr.getInstance().getEmbeddedBrowser();
        // Get tooltip text
        String tooltipText = getToolTipText(context, properties);
        // Get bg color for tooltip
        int backgroundImage = getTooltipBgColor(browser);
        // Get down arrow img tooltip
        int arrowBackgroundImage = getArrowDownBg(browser);

        View view = LayoutInflater.from(context).inflate(R.layout.com_quatalor_autofill_rakuten_helper_bubble, null);
        View closeButton = view.findViewById(R.id.com_quatalor_rakuten_btn_close);
        View tryRakuten = view.findViewById(R.id.com_quatalor_rakuten_button);
        ImageView downArrowBtn = view.findViewById(R.id.btnArrowDown);
        tryRakuten.setBackgroundResource(backgroundImage);
        downArrowBtn.setImageResource(arrowBackgroundImage);

        // Touches inside the bubble do not dismiss it, so the close and action buttons can receive
        // their clicks, while a touch outside does dismiss it.
        final SimpleTooltip simpleTooltip = new SimpleTooltip.Builder(context)
                .contentView(view, R.id.txt_try_rakuten)
                .anchorView(anchorView)
                .text(tooltipText)
                .gravity(Gravity.TOP)
                .animated(false)
                .showArrow(false)
                .backgroundColor(backgroundImage)
                .margin(0F)
                .transparentOverlay(true)
                .dismissOnInsideTouch(false)
                .dismissOnOutsideTouch(true)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                        // Runs on every dismissal path, including the close button and outside
                        // touches, so the tooltip is recorded as completed however it goes away.
                        EmbeddedBrowser.markTooltipAsCompleted(context);
                    }
                })
                .build();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleTooltip.dismiss();
            }
        });

        // The caller's listener is attached as is, so tapping the action button does not dismiss
        // the tooltip by itself.
        tryRakuten.setOnClickListener(clickListener);

        simpleTooltip.show();
        // Returned after being shown so the caller can dismiss it later.
        return simpleTooltip;
    }

    private static int getArrowDownBg(EmbeddedBrowser browser) {
        return (browser == EmbeddedBrowser.RAKUTEN) ? R.drawable.icn_arrow_down : R.drawable.icn_arrow_down_generic;
    }

    private static int getTooltipBgColor(EmbeddedBrowser browser) {
        return (browser == EmbeddedBrowser.RAKUTEN) ? R.drawable.com_quatalor_rakuten_helper_tutorial_bg : R.drawable.com_quatalor_generic_helper_tutorial_bg;
    }

    private static String getToolTipText(Context context, FillrBrowserProperties properties) {
        // Falls back to the fixed text when the properties or context is null or the toolbar name
        // is null or empty; otherwise the name is formatted into a string resource.
        String tooltipText ="Try Autofill";
        if (properties != null && context != null) {
            String toolbarName = properties.getToolbarName();
            if (toolbarName != null && !toolbarName.isEmpty()) {
                tooltipText = context.getString(R.string.com_quatalor_try_new_tooltip, toolbarName);
            }
        }
        return tooltipText;
    }
}
