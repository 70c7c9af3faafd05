/*
 * Holds the profile values in a HashMap in memory and moves them to and from a private JSON file.
 * load() replaces the map with the file's contents and checks the entered passcode; store() writes
 * the map back whole. storedPin() decrypts the PIN kept in the AuthenticationStore with keys
 * derived from the installation ID and two Base64 salts. context and authStore are set by the
 * ProfileStore_ subclass, which all callers share, so one caller's load() replaces the values
 * another holds.
 */
package net.nordedex;

import android.content.Context;
import android.util.Base64;

import com.quatalor.core.ErrorReportHandler;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.SecretKey;

import net.nordedex.preferences.AuthenticationStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;

/**
 * The user's profile: values kept by schema namespace (path key) in the app's private file
 * "profile.json", and the PIN that guards it, kept encrypted in the AuthenticationStore.
 */
public class ProfileStore
{
    public static final String PROFILE_FILE = "profile.json";

    protected Context context;
    protected AuthenticationStore authStore;

    /** The PIN entered; load() checks it, store() sets it up when none is stored yet. */
    public String passcode;
    /**
     * Set by load(), loadStoredPin() and store(); cleared by softClear().
     */
    public boolean isValidPasscode;

    /**
     * Path key to value; array entries are separate keys such as "A.Address[1].Street".
     */
    private final Map<String, String> data = new HashMap<>();

    public String getData(String pathKey)
    {
        return data.get(pathKey);
    }

    public void setData(String pathKey, String value)
    {
        data.put(pathKey, value);
    }

    public void deleteData(String pathKey)
    {
        data.remove(pathKey);
    }

    /** Writes the values to the profile file and, on first use, sets up the PIN given in passcode. */
    public void store()
    {
        try (FileOutputStream out = context.openFileOutput(PROFILE_FILE, Context.MODE_PRIVATE)) {
            // The whole map is written, replacing the file, so values missing from memory are lost
            // from disk.
            out.write(new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8));
            // The PIN is set up only once: an existing encrypted PIN is never replaced here.
            if (passcode != null && authStore.getEncrptedPin() == null) {
                // Fresh salts for both keys come first; storedPin() later derives its keys from
                // these same stored salts.
                authStore.setEncryptionSalt(newSalt());
                authStore.setEncryptionhmac(newSalt());
                authStore.storePin(passcode);
                isValidPasscode = true;
            }
        } catch (IOException | CryptorException e) {
            // Failures are reported and swallowed, so callers can't tell whether the write
            // happened.
            ErrorReportHandler.reportException(e);
        }
    }

    /** Reads the values back and checks passcode against the stored PIN. */
    public void load()
    {
        // Cleared first, so keys no longer in the file don't survive a reload.
        data.clear();
        try (FileInputStream in = context.openFileInput(PROFILE_FILE)) {
            byte[] bytes = new byte[in.available()];
            int read = in.read(bytes);
            // Math.max keeps the length at zero if read returns -1; empty text makes JSONObject
            // throw, which leaves the map empty.
            JSONObject json = new JSONObject(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, json.getString(key));
            }
        } catch (IOException | JSONException e) {
            // No profile stored yet.
        }
        String storedPin = storedPin();
        // Checked on every load, so a missing PIN or a failed decryption leaves isValidPasscode
        // false.
        isValidPasscode = storedPin != null && storedPin.equals(passcode);
    }

    /**
     * When the user has chosen not to be asked for the PIN, takes the stored one as entered;
     * true when it did.
     */
    public boolean loadStoredPin()
    {
        // A stored PIN is taken only when the store says not to request it.
        String storedPin = authStore.requestPin() ? null : storedPin();
        if (storedPin == null) {
            return false;
        }
        passcode = storedPin;
        isValidPasscode = true;
        return true;
    }

    /** Forgets the values and the PIN held in memory; the stored profile stays. */
    public void softClear()
    {
        data.clear();
        passcode = null;
        isValidPasscode = false;
    }

    /**
     * The PIN that the entered one stands for: with a PIN offset the user enters the PIN plus the
     * offset (digit count kept), so "0042" with offset 40 stands for "0002".
     */
    public String getPinWithOffset(String pin)
    {
        int modulus = (int) Math.pow(10, pin.length());
        // floorMod keeps the result between 0 and modulus-1: "0005" with offset 40 gives 5-40 =
        // -35, wrapped to 9965.
        int unsalted = Math.floorMod(Integer.parseInt(pin) - authStore.getPinOffSet(), modulus);
        // Zero-padding to the entered length keeps the digit count, so the result above is "9965".
        return String.format("%0" + pin.length() + "d", unsalted);
    }

    /** How many of the schema's leaf fields hold a value (array entries counted once per field). */
    public int getProfileDataCount(Schema schema)
    {
        int count = 0;
        for (Element root : schema.getRootElements()) {
            count += countFilledFields(root);
        }
        return count;
    }

    public int getProfileCompletePercentage(Schema schema)
    {
        int total = schema.getTotalCountFields();
        // Integer division floors: 7 filled of 30 gives 700/30 = 23; an empty schema gives 0
        // instead of dividing by zero.
        return total == 0 ? 0 : getProfileDataCount(schema) * 100 / total;
    }

    /** How many of the element's leaf fields hold a value, in any entry of an array. */
    public int countFilledFields(Element element)
    {
        if (!element.hasChildElements()) {
            String prefix = element.getFormattedPathKey();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // Compares without indexes, so "A.Address[0].Street" and "A.Address[3].Street"
                // both count once for the leaf "A.Address.Street"; empty values don't count.
                if (prefix.equals(ProfileManager.getFormattedPathKey(entry.getKey())) && !entry.getValue().isEmpty()) {
                    return 1;
                }
            }
            return 0;
        }
        int count = 0;
        for (Element child : element.getChildElements()) {
            count += countFilledFields(child);
        }
        return count;
    }

    private String storedPin()
    {
        String encrypted = authStore.getEncrptedPin();
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            JNCryptor cryptor = new AES256JNCryptor();
            // The installation ID is the password for both the encryption key and the HMAC key;
            // only the salts differ.
            char[] password = authStore.getInstallationID().toCharArray();
            SecretKey key = cryptor.keyForPassword(password, Base64.decode(authStore.getEncryptionSalt(), Base64.NO_WRAP));
            SecretKey hmacKey = cryptor.keyForPassword(password, Base64.decode(authStore.getEncryptionhmac(), Base64.NO_WRAP));
            return new String(cryptor.decryptData(Base64.decode(encrypted, Base64.NO_WRAP), key, hmacKey), StandardCharsets.UTF_8);
        } catch (CryptorException e) {
            // A decryption failure is reported and read as no PIN.
            ErrorReportHandler.reportException(e);
            return null;
        }
    }

    private static String newSalt()
    {
        // JNCryptor keys take an 8-byte salt.
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP);
    }
}
