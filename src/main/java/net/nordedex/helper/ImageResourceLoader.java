/*
 * Maps card type names to drawable resources and sets them on ImageViews, comparing each name
 * case-insensitively as a whole string. The full-size setter runs its own chain of names. The tiny
 * setter asks getTinyImageResourceIdForCreditCardType for an id, a list that also has a cash
 * entry, and on a match resizes the view to a 20dp square with dp margins. Both setters ignore a
 * null view and clear the image for a null name.
 */
package net.nordedex.helper;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatalor.core.R;

public class ImageResourceLoader {

	/**
	 * An unrecognised name leaves the view's current image in place, and no layout params are
	 * touched here.
	 */
	public static void setImageResourceIdForCreditCardType(ImageView imageView, String credCommon) {

        if (imageView == null)
			return;

		if (credCommon == null) {

            imageView.setImageDrawable(null);

            return;
        }

        // Whole-string matching means no branch shadows a later, longer name that starts with the
        // same word, so branch order does not change the result.
        if (credCommon.equalsIgnoreCase("American Express")) {

            imageView.setImageResource(R.drawable.creditcard_american_express);

		} else if (credCommon.equalsIgnoreCase("Diners Club")) {

            imageView.setImageResource(R.drawable.creditcard_diners_club);

		} else if (credCommon.equalsIgnoreCase("Discover") || credCommon.equalsIgnoreCase("Découvrir")) {

            imageView.setImageResource(R.drawable.creditcard_discover);

		} else if (credCommon.equalsIgnoreCase("JCB")) {

            imageView.setImageResource(R.drawable.creditcard_jcb);

		} else if (credCommon.equalsIgnoreCase("Maestro")) {

            imageView.setImageResource(R.drawable.creditcard_maestro);

		} else if (credCommon.equalsIgnoreCase("MasterCard")) {

            imageView.setImageResource(R.drawable.creditcard_mastercard);

		} else if (credCommon.equalsIgnoreCase("Visa")) {

            imageView.setImageResource(R.drawable.creditcard_visa);
        } else if (credCommon.equalsIgnoreCase("Dankort")) {

            imageView.setImageResource(R.drawable.creditcard_dankort);
		} else if (credCommon.equalsIgnoreCase("Visa Electron")) {

            imageView.setImageResource(R.drawable.creditcard_visaelectron);
		} else if (credCommon.equalsIgnoreCase("Laser")) {

            imageView.setImageResource(R.drawable.creditcard_laser);

        }
	}

	public static void setTinyImageResourceIdForCreditCardType(ImageView imageView, String credCommon) {
        // Defaults every margin to 5dp; at density 2.0, dp2px gives 10.5, which casts to 10px.
        setTinyImageResourceIdForCreditCardType(imageView, credCommon, 5, 5, 5, 5);
	}

	/**
	 * Margins are given in dp and converted below. An unknown name yields id 0, and then neither
	 * the image nor the layout params change.
	 */
	public static void setTinyImageResourceIdForCreditCardType(ImageView imageView, String credCommon, int left, int top, int right, int bottom) {

        if (imageView == null)
			return;

		if (credCommon == null) {

            imageView.setImageDrawable(null);

            return;
        }

		int resId = getTinyImageResourceIdForCreditCardType(credCommon);

		// 0 is the lookup's no-match value and is never a valid resource id.
		if (resId != 0) {

			imageView.setImageResource(resId);

			ViewGroup.MarginLayoutParams mlp;

			// A LinearLayout parent needs LinearLayout params, and a RelativeLayout parent or none
			// gets RelativeLayout params; these carry no weight, gravity or rules from the old ones.
			// Any other parent keeps its own params, resized.
			if ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				// The square side is dp2px(20): at density 3.0 that is 60.5, which casts to 60px.
				mlp = new LinearLayout.LayoutParams((int) HelperFunctions.dp2px(imageView.getContext().getResources(), 20), (int) HelperFunctions.dp2px(imageView.getContext().getResources(), 20));
			} else if (imageView.getLayoutParams() == null || imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				mlp = new RelativeLayout.LayoutParams((int) HelperFunctions.dp2px(imageView.getContext().getResources(), 20), (int) HelperFunctions.dp2px(imageView.getContext().getResources(), 20));
			} else {
				mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
				// Reuses the existing params in place, keeping their other fields, with width and
				// height both set to the 20dp size.
				mlp.width = mlp.height = (int) HelperFunctions.dp2px(imageView.getContext().getResources(), 20);
			}
			mlp.setMargins((int) HelperFunctions.dp2px(imageView.getContext().getResources(), left), (int) HelperFunctions.dp2px(imageView.getContext().getResources(), top),
					(int) HelperFunctions.dp2px(imageView.getContext().getResources(), right), (int) HelperFunctions.dp2px(imageView.getContext().getResources(), bottom));
			// Setting the params back makes the view lay out again with the new size and margins.
			imageView.setLayoutParams(mlp);
		}
	}

	/**
	 * Returns 0 for a null or unmatched name; unlike the full-size setter, this list also maps a
	 * cash entry.
	 */
	public static int getTinyImageResourceIdForCreditCardType(String credCommonName) {

		if (credCommonName != null) {

            if (credCommonName.equalsIgnoreCase("American Express")) {

                return R.drawable.creditcard_american_express;

            } else if (credCommonName.equalsIgnoreCase("Cash")) {

                return R.drawable.creditcard_cash;

            } else if (credCommonName.equalsIgnoreCase("Diners Club")) {

                return R.drawable.creditcard_diners_club;

            } else if (credCommonName.equalsIgnoreCase("Discover") || credCommonName.equalsIgnoreCase("Découvrir")) {

                return R.drawable.creditcard_discover;

            } else if (credCommonName.equalsIgnoreCase("JCB")) {

                return R.drawable.creditcard_jcb;

            } else if (credCommonName.equalsIgnoreCase("Maestro")) {

                return R.drawable.creditcard_maestro;

            } else if (credCommonName.equalsIgnoreCase("MasterCard")) {

                return R.drawable.creditcard_mastercard;

            } else if (credCommonName.equalsIgnoreCase("Visa")) {

                return R.drawable.creditcard_visa;

            } else if (credCommonName.equalsIgnoreCase("Dankort")) {

                return R.drawable.creditcard_dankort;

            } else if (credCommonName.equalsIgnoreCase("Visa Electron")) {

                return R.drawable.creditcard_visaelectron;

            } else if (credCommonName.equalsIgnoreCase("Laser")) {

                return R.drawable.creditcard_laser;

            }
		}

		return 0;
	}

}
