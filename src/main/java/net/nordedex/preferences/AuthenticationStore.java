/*
 * Wraps AuthPreferences_ with accessors for the PIN, the encryption salts, the installation ID and
 * the schema ETag. AuthenticationStore_ assigns authPrefs before use. storePin encrypts the PIN
 * with AES-256 through JNCryptor, using keys derived from the installation ID and the two stored
 * salts, then saves the Base64 ciphertext.
 */
package net.nordedex.preferences;

import android.util.Base64;

import java.util.UUID;

import javax.crypto.SecretKey;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;

public class AuthenticationStore
{
    AuthPreferences_ authPrefs;

    public void clear()
    {
        authPrefs.clear();
    }

    public String getEncrptedPin()
    {
        // getOr(null) yields null rather than an empty string when the key was never written.
        return authPrefs.encryptedPin().getOr(null);
    }

    public String getEncryptionSalt()
    {
        return authPrefs.encryptionSalt().getOr(null);
    }

    public String getEncryptionhmac()
    {
        return authPrefs.encryptionhmac().getOr(null);
    }

    /**
     * Creates a random UUID on first use and persists it, so later calls and the key derivation in
     * storePin get the same value.
     */
    public String getInstallationID()
    {
        String value = authPrefs.installationID().get();
        if (value == null || value.length() == 0) {
            value = UUID.randomUUID().toString();
            authPrefs.edit().installationID().put(value).apply();
        }
        return value;
    }

    public int getPinOffSet()
    {
        return authPrefs.pinOffset().get();
    }

    /**
     * Returns true until a preference has been stored.
     */
    public boolean requestPin()
    {
        return authPrefs.requestPin().getOr(true);
    }

    public void setEncryptionSalt(String encryptionSalt)
    {
        authPrefs.edit().encryptionSalt().put(encryptionSalt).apply();
    }

    public void setEncryptionhmac(String encryptionhmac)
    {
        authPrefs.edit().encryptionhmac().put(encryptionhmac).apply();
    }

    public void setPinPreference(boolean preferencePin)
    {
        authPrefs.edit().requestPin().put(preferencePin).apply();
    }

    public void setStorePinOffSet(int offSet)
    {
        authPrefs.edit().pinOffset().put(offSet).apply();
    }

    public void setXsdETag(String etag)
    {
        authPrefs.edit().xsdETag().put(etag).apply();
    }

    /**
     * Expects both salts to be stored as Base64 beforehand. Each salt is decoded and combined with
     * the installation ID to derive the encryption key and the HMAC key separately. A null pin
     * stores null instead.
     */
    public void storePin(String pin) throws CryptorException
    {
        if (pin != null) {
            JNCryptor cryptor = new AES256JNCryptor();
            byte[] encrptionSaltByte = Base64.decode(getEncryptionSalt(), Base64.NO_WRAP);
            byte[] encrptionHmacSaltByte = Base64.decode(getEncryptionhmac(), Base64.NO_WRAP);
            SecretKey key = cryptor.keyForPassword(getInstallationID().toCharArray(), encrptionSaltByte);
            SecretKey hmacKey = cryptor.keyForPassword(getInstallationID().toCharArray(), encrptionHmacSaltByte);

            byte[] ciphertext = cryptor.encryptData(pin.getBytes(), key, hmacKey);
            String encryptedPin = Base64.encodeToString(ciphertext, Base64.NO_WRAP);
            authPrefs.encryptedPin().put(encryptedPin);
        } else {
            authPrefs.encryptedPin().put(null);
        }
    }

    public String xsdETag()
    {
        return authPrefs.xsdETag().get();
    }
}
