/*
 * Generates four-digit PINs from one SecureRandom held by a single shared instance; generate
 * returns the digits and generatePinAsString joins them.
 */
package com.quatalor.embedded.profile;

import java.security.SecureRandom;

/**
 * Utility class to generate a secure random PIN.
 */
public final class PinGenerator
{
    private SecureRandom random;

    /**
     * Created when the class loads, so getInstance normally returns this object.
     */
    private static PinGenerator generator = new PinGenerator();

    private PinGenerator()
    {
        random = new SecureRandom();
    }

    public static PinGenerator getInstance()
    {
        if (generator == null)
        {
            generator = new PinGenerator();
        }

        return generator;
    }

    public final String generatePinAsString()
    {
        String[] pinStringArray = this.generate();

        StringBuilder pinString = new StringBuilder();

        for(String pinCharacter : pinStringArray)
        {
            pinString.append(pinCharacter);
        }

        return pinString.toString();
    }

    public final String[] generate()
    {
        // Each entry is nextInt(10), a digit from 0 to 9, so leading zeros stay: {"0","4","7","1"}
        // becomes "0471".
        String[] pin = new String[4];
        for(int i = 0; i < 4; i++)
        {
            pin[i] = String.valueOf(random.nextInt(10));
        }

        return pin;
    }
}
