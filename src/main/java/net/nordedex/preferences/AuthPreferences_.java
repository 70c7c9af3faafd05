/*
 * Gives typed access to the private "AuthPreferences" file, built on the androidannotations
 * SharedPreferencesHelper. Reader methods return field objects bound to a key and a default.
 * edit() returns a nested editor whose methods return chainable field editors for the same keys.
 * Values queued through the editor are written only when its apply or commit runs, as
 * AuthenticationStore does with apply. Reader and editor must use identical key strings, or writes
 * through one will not be seen by the other.
 */
package net.nordedex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AuthPreferences_ extends SharedPreferencesHelper {

    /**
     * Opens the file in private mode, so only this app can read it.
     */
    public AuthPreferences_(Context context) {
        super(context.getSharedPreferences("AuthPreferences", Context.MODE_PRIVATE));
    }

    public AuthPreferencesEditor_ edit() {
        return new AuthPreferencesEditor_(getSharedPreferences());
    }

    /**
     * String fields read as an empty string through get(); getOr lets callers pick another
     * default, as AuthenticationStore does with null.
     */
    public StringPrefField email() {
        return stringField("email", "");
    }

    public StringPrefField encryptedPin() {
        return stringField("encryptedPin", "");
    }

    public StringPrefField encryptionSalt() {
        return stringField("encryptionSalt", "");
    }

    public StringPrefField encryptionhmac() {
        return stringField("encryptionhmac", "");
    }

    public StringPrefField installationID() {
        return stringField("installationID", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    /**
     * Reads as 0 when never written.
     */
    public IntPrefField pinOffset() {
        return intField("pinOffset", 0);
    }

    /**
     * Boolean fields read as false through get(); AuthenticationStore reads requestPin with
     * getOr(true), so its effective default there is true.
     */
    public BooleanPrefField pinSetup() {
        return booleanField("pinSetup", false);
    }

    public BooleanPrefField requestPin() {
        return booleanField("requestPin", false);
    }

    public BooleanPrefField tour() {
        return booleanField("tour", false);
    }

    /**
     * Holds the schema ETag that SchemaDownloader sends as If-None-Match and replaces after each
     * 200 response.
     */
    public StringPrefField xsdETag() {
        return stringField("xsdETag", "");
    }

    /**
     * Each method returns a field editor that queues a value under the matching key and hands back
     * this editor, so several puts can be chained before one apply.
     */
    public static final class AuthPreferencesEditor_ extends EditorHelper<AuthPreferencesEditor_> {

        AuthPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AuthPreferencesEditor_> email() {
            return stringField("email");
        }

        public StringPrefEditorField<AuthPreferencesEditor_> encryptedPin() {
            return stringField("encryptedPin");
        }

        public StringPrefEditorField<AuthPreferencesEditor_> encryptionSalt() {
            return stringField("encryptionSalt");
        }

        public StringPrefEditorField<AuthPreferencesEditor_> encryptionhmac() {
            return stringField("encryptionhmac");
        }

        public StringPrefEditorField<AuthPreferencesEditor_> installationID() {
            return stringField("installationID");
        }

        public StringPrefEditorField<AuthPreferencesEditor_> password() {
            return stringField("password");
        }

        public IntPrefEditorField<AuthPreferencesEditor_> pinOffset() {
            return intField("pinOffset");
        }

        public BooleanPrefEditorField<AuthPreferencesEditor_> pinSetup() {
            return booleanField("pinSetup");
        }

        public BooleanPrefEditorField<AuthPreferencesEditor_> requestPin() {
            return booleanField("requestPin");
        }

        public BooleanPrefEditorField<AuthPreferencesEditor_> tour() {
            return booleanField("tour");
        }

        public StringPrefEditorField<AuthPreferencesEditor_> xsdETag() {
            return stringField("xsdETag");
        }
    }
}
