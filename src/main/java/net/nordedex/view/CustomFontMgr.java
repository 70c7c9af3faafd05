/*
 * A process-wide singleton, created eagerly in a static field, that maps font variant attribute
 * names to font asset paths under Fonts/ and hands out Typefaces to the custom widgets through
 * getTypeface; a static map keyed by string is kept for Typefaces.
 */
package net.nordedex.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class CustomFontMgr {

    private static final String TAG = "net.nordedex.view.CustomFontMgr";

    private static CustomFontMgr instance = new CustomFontMgr();
    /**
     * Static, so shared by every caller of the singleton; it is a plain HashMap with no locking
     * around it.
     */
    private static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

    private static final String ROBOTO_ATT_NAME = "roboto";
    private static final String ROBOTO_BOLD_ATT_NAME = "roboto_bold";
    private static final String ROBOTO_MEDIUM_ATT_NAME = "roboto_medium";
    private static final String ROBOTO_REGULAR_ATT_NAME = "roboto_regular";
    private static final String KOHINOOR_BOLD_ATT_NAME = "kohinoor_bold";
    private static final String KOHINOOR_MEDIUM_ATT_NAME = "kohinoor_medium";

    /**
     * The plain roboto attribute name is paired with the black-weight file, not a regular one.
     */
    private static final String ROBOTO_FONT_FILE = "Fonts/roboto_black.ttf";
    private static final String ROBOTO_BOLD_FONT_FILE = "Fonts/roboto_bold.ttf";
    private static final String ROBOTO_MEDIUM_FONT_FILE = "Fonts/roboto_medium.ttf";
    private static final String ROBOTO_REGULAR_FONT_FILE = "Fonts/roboto_regular.ttf";
    private static final String KOHINOOR_BOLD_FONT_FILE = "Fonts/kohinoor_bold.ttf";
    private static final String KOHINOOR_MEDIUM_FONT_FILE = "Fonts/kohinoor_medium.ttf";

    private CustomFontMgr() {
    }

    public static CustomFontMgr getInstance() {
        return instance;
    }

    public Typeface getTypeface(Context context, String attributeName) {
        return null;
    }

    /**
     * Resolves a variant name to an asset path, defaulting to the regular Roboto file, so an
     * unlisted name such as "italic" still yields Fonts/roboto_regular.ttf.
     */
    private String fontFileNameFromAttribute(String attributeName) {
        String result = ROBOTO_REGULAR_FONT_FILE;
        // Switching on a null String throws NullPointerException, so null is turned into a name
        // that matches no case and falls through to the default.
        if (attributeName == null) {
            attributeName = "";
        }
        switch (attributeName) {
            case KOHINOOR_BOLD_ATT_NAME:
                result = KOHINOOR_BOLD_FONT_FILE;
                break;
            case KOHINOOR_MEDIUM_ATT_NAME:
                result = KOHINOOR_MEDIUM_FONT_FILE;
                break;
            case ROBOTO_ATT_NAME:
                result = ROBOTO_FONT_FILE;
                break;
            case ROBOTO_BOLD_ATT_NAME:
                result = ROBOTO_BOLD_FONT_FILE;
                break;
            case ROBOTO_MEDIUM_ATT_NAME:
                result = ROBOTO_MEDIUM_FONT_FILE ;
                break;
        }
        return result;
    }
}
