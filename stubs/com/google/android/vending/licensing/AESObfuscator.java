// Stand-in for the Play licensing library's AESObfuscator. The stand-in policy stores nothing, so
// there is nothing to obscure.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] inSalt, String inApplicationId, String inDeviceId) {
    }
}
