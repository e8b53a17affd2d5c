/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. Both methods derive key and IV from the password's bytes in the same way, so
 * decryptAes reads back only what encryptAes produced with the identical password.
 */
package utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String encryptAes(String password, String data){
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The password bytes serve as both key and IV; since the IV must be 16 bytes, any
            // other length makes init throw, which surfaces as a RuntimeException.
            byte[] raw = password.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec spec = new IvParameterSpec(raw);
            cipher.init( Cipher.ENCRYPT_MODE, secretKeySpec, spec );
            byte[] encryptByte = cipher.doFinal(data.getBytes());
            return Base64.encodeToString(encryptByte,Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public static String decryptAes(String password, String data){
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] raw = password.getBytes();
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
