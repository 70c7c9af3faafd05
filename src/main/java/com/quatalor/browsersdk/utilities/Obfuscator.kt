package com.quatalor.browsersdk.utilities

import android.util.Log

import java.security.MessageDigest

internal class Obfuscator(saltSource: String) {

   /**
    * Salt is always 40 hex characters (20-byte SHA-1), so the salt length in reveal is never zero.
    */
   val salt=hashSaltUsingSHA1(saltSource)
    /**
     * hashSaltUsingSHA1 computes the SHA-1 hash of the input
     * @param input The string to hash
     * @return The SHA-1 hash as an uppercase hex string
     */
    private fun hashSaltUsingSHA1(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-1").digest(input.toByteArray(Charsets.UTF_8))
        val result = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking removes the sign extension of negative bytes: byte 0xA7 becomes -89, shr 4
            // gives -6, and 0xf gives 10, which is 'A'.
            result.append("0123456789ABCDEF"[(b.toInt() shr 4) and 0xf])
            result.append("0123456789ABCDEF"[b.toInt() and 0xf])
        }
        return result.toString()
    }

    /**
     * hexByObfuscatingString obfuscates the given string and logs its char codes
     * @param input The string to obfuscate
     * @return  The obfuscated string, or null if revealing it again does not give back the input
     */

    public fun hexByObfuscatingString(input: String):String? {
        val revealedInput = this.reveal(input)
        // XOR undoes itself, so revealing twice must give back the input.
        if (input == this.reveal(revealedInput)) {
            var builder = StringBuilder("var obfuscatedKey = arrayOf(")
            for (i in 0..revealedInput.length - 1) {
                builder.append(revealedInput[i].toInt())
                if (i != revealedInput.length - 1) {
                    builder.append(", ")
                } else {
                    builder.append(")")
                }
            }
            Log.d("Obfuscation", builder.toString())
            return revealedInput
        }
        return null
    }

    /**
     * Rebuilds a string from the given char codes and reveals it.
     *
     * @param input The array of char codes
     */
    public fun deobfuscateString(input: IntArray):String {
        var deobfuscatedString = ""
        val builder = StringBuilder()

        for(i in 0..input.size - 1) {
            // Only the low 16 bits of each code survive the conversion.
            val c : Char = input[i].toChar()
            builder.append(c)
        }
        deobfuscatedString = builder.toString()
        return reveal(deobfuscatedString)
    }

    /**
     * XORs each character of the input with the salt.
     *
     * @param input The string to reveal or obfuscate.
     *
     * @return The resulting string.
     */
    public fun reveal(input: String): String {
        val uArray = input.toCharArray()
        val cArray = salt.toCharArray()

        for (i in 0..uArray.size - 1) {
            // The salt repeats every 40 characters: index 41 uses salt[1].
            uArray[i] = (uArray[i].code xor cArray[i % cArray.size].code).toChar()
        }
        return String(uArray)
    }

}
