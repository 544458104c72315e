package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): decrypts what the app's
 * SecurityUtils.rsaEncrypt made (RSA/ECB/PKCS1Padding, Base64 NO_WRAP) with the private key in
 * rsa_private_key.pem (PKCS#8, base64, optional BEGIN/END lines), and encrypts the same way. The key is read on first use,
 * so the server starts even before the key file exists.
 */
final class Rsa {

    private final Path keyFile;
    private PrivateKey key;

    Rsa(Path keyFile) {
        this.keyFile = keyFile;
    }

    /** The plain text, or null when the text is not ours (bad Base64, wrong key, no key file). */
    String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key());
            return new String(c.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.err.println("rsa: cannot decrypt (" + e + ")");
            return null;
        }
    }

    /** Encrypts as the app does, with the public half of our key (for values the app echoes back). */
    String encrypt(String plain) {
        try {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) key();
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, pub);
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("rsa: cannot encrypt", e);
        }
    }

    private synchronized PrivateKey key() throws Exception {
        if (key == null) {
            String pem = Files.readString(keyFile, StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        }
        return key;
    }
}
