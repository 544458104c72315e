package com.torlelio.doctormobile.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SecurityUtils {

    /**
     * The server's RSA public key (1024 bit, X.509, base64). The backend holds the private key
     * (stubs/server/rsa_private_key.pem for the stand-in).
     */
    private static final String RSA_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGl7npp0+WT3qVPuaULEepDas7"
            + "HcJZ+lw3/lvLGqDziojiSirgNfEcZaYKjlPYjrMsrCVD/fCbqHOeRGZtaVx/AjJf"
            + "9Iw+Kbsa3hKnu99J8HwqtSFQ/rFBouWFv7VPymDGwf8lqqr+HjrIJ0Kj5EvS2dY2"
            + "Ruct2KEebITCVJH0XwIDAQAB";

    /**
     * RSA/ECB/PKCS1Padding over the UTF-8 bytes (at most 117 of them), as base64 without line
     * breaks. PKCS#1 padding is random, so the same text gives a different result each time.
     */
    public static String rsaEncrypt(String text) {
        try {
            byte[] keyBytes = Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
