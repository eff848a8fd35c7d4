package com.valteno.android.common.utils;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Provides methods for encrypting and decrypting data and strings.
 *
 */
public final class WDTCryptoUtils {

    private static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
    private static final String UNICODE_FORMAT = "UTF8";

    private static Cipher sDESedeCipher;
    private static SecretKey sDESedeSecretKey;

    /**
     * Encrypts (Base64) the bytes from the specified input array.
     *
     * @param inData    Bytes to encrypt
     * @return          Encrypted bytes or null if there is an error.
     */
    public static byte[] encryptBytesBase64(byte[] inData) {
        byte[] encryptedTmp  = null;
        if (inData != null) {
            encryptedTmp = Base64.encode(inData, Base64.DEFAULT);
        }
        return encryptedTmp;
    }

    /**
     * Decrypts (Base64) the bytes from the specified input array.
     *
     * @param inData    Bytes to decrypt
     * @return          Decrypted bytes or null if there is an error.
     */
    public static byte[] decryptBytesBase64(byte[] inData) {
        byte[] decryptedTmp  = null;
        if (inData != null) {
            try {  // Invalid input throws exception
                decryptedTmp = Base64.decode(inData, Base64.DEFAULT);
            } catch (IllegalArgumentException iae) {
                decryptedTmp = null;
            }
        }
        return decryptedTmp;
    }

    /**
     * Encrypts (Base64) the specified string.
     *
     * @param inString  String to encrypt (Base64).
     * @return          Encrypted string in Base64 or null on error.
     */
    public static String encryptStringBase64(String inString) {
        String encrypted = null;
        if (WDTStringUtils.isValid(inString)) {
            encrypted = Base64.encodeToString(inString.getBytes(), Base64.DEFAULT);
        }
        return encrypted;
    }

    /**
     * Decrypts (Base64) the specified string.
     *
     * @param inString  String to decrypt (Base64).
     * @return          Decrypted string on success or null on error.
     */
    public static String decryptStringBase64(String inString) {
        String decryptedStr = null;

        if (WDTStringUtils.isValid(inString)) {
            try {
                byte[] tmpBytes = Base64.decode(inString, Base64.DEFAULT);
                if (tmpBytes != null) {
                    decryptedStr = new String(tmpBytes);
                }
            } catch (IllegalArgumentException iae) {
                // Invalid Base64 input; result stays null
            }
        }

        return decryptedStr;

    }

    /**
     * Initializes the members used for DESede encryption/decryption.
     *
     * @return  true on success; false otherwise.
     */
    private static boolean initDESede() {
        boolean didInit     = false;

        try {
            final String myEncryptionKey = "DESEDE_KEY_PLACEHOLDER_24B";
            byte[] keyAsBytes            = myEncryptionKey.getBytes(UNICODE_FORMAT);

            KeySpec myKeySpec               = new DESedeKeySpec(keyAsBytes);
            SecretKeyFactory mySecretKeyFactory = SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME);

            sDESedeCipher                 = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
            sDESedeSecretKey              = mySecretKeyFactory.generateSecret(myKeySpec);

            didInit = true;

         } catch (Exception e){
            e.printStackTrace();
        }

        return didInit;
    }

    /**
     * Encrypts an array of bytes.
     *
     * @param inUnencryptedData Unencrypted data bytes
     * @return                  Encrypted data bytes (Base64) or null on error.
     */
    public static byte[] encryptBytesDESede(byte[] inUnencryptedData) {
        boolean         initialized            = (sDESedeSecretKey != null);
        byte[]          encrypedData    = null;

        if (!initialized) {
            initialized = initDESede();
        }

        if (initialized) {
            try {

                sDESedeCipher.init(Cipher.ENCRYPT_MODE, sDESedeSecretKey);
                encrypedData = Base64.encode(sDESedeCipher.doFinal(inUnencryptedData), Base64.DEFAULT);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encrypedData;
    }

    /**
     * Decrypts an array of bytes.
     *
     * @param inEncryptedData   The data (Base64) to be decrypted.
     * @return                  Decrypted data bytes on success or null on error.
     */
    public static byte[] decryptBytesDESede(byte[] inEncryptedData) {
        boolean         initialized    = (sDESedeSecretKey != null);
        byte[]          decrypedData   = null;

        if (!initialized) {
            initialized = initDESede();
        }

        if (initialized) {

            try {

                byte[]          encryptedTextBytes;
                sDESedeCipher.init(Cipher.DECRYPT_MODE, sDESedeSecretKey);
                encryptedTextBytes = Base64.decode(inEncryptedData, Base64.DEFAULT);
                encryptedTextBytes = sDESedeCipher.doFinal(encryptedTextBytes);
                decrypedData = encryptedTextBytes;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return decrypedData;
    }

    /**
     * Encrypts a string using DESede encryption.
     *
     * @param inUnencryptedString   The string to be encrypted.
     * @return                      The encrypted string using DESede or null on error.
     */
    public static String encryptStringDESede(String inUnencryptedString) {
        boolean         initialized            = (sDESedeSecretKey != null);
        String          encryptedString = null;

        if (!initialized) {
            initialized = initDESede();
        }

        if (initialized) {
            try {
                byte[]          myUnencryptedByteArray;
                byte[]          encryptedTextBytes;

                sDESedeCipher.init(Cipher.ENCRYPT_MODE, sDESedeSecretKey);
                myUnencryptedByteArray  = inUnencryptedString.getBytes(UNICODE_FORMAT);
                encryptedTextBytes      = sDESedeCipher.doFinal(myUnencryptedByteArray);
                encryptedString         = Base64.encodeToString(encryptedTextBytes, Base64.DEFAULT);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encryptedString;
    }

    /**
     * Decrypts an encrypted string using DESede encryption.
     *
     * @param inEncryptedString The data to be decrypted.
     * @return                  Decrypted string on success or null on error.
     */
    public static String decryptStringDESede(String inEncryptedString) {
        boolean         initialized    = (sDESedeSecretKey != null);
        String          decryptedText  = null;

        if (!initialized) {
            initialized = initDESede();
        }

        if (initialized) {

            try {
                byte[]          encryptedTextBytes;
                byte[]          myUnencryptedByteArray;

                sDESedeCipher.init(Cipher.DECRYPT_MODE, sDESedeSecretKey);
                encryptedTextBytes = Base64.decode(inEncryptedString, Base64.DEFAULT);
                myUnencryptedByteArray = sDESedeCipher.doFinal(encryptedTextBytes);
                decryptedText = new String(myUnencryptedByteArray);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return decryptedText;
    }

}
