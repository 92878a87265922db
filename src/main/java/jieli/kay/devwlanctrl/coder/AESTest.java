package jieli.kay.devwlanctrl.coder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in ECB mode without padding, for the LAN and cloud libraries. The output has the length of
 * the input, so every caller hands in whole 16-byte blocks: the frame builders pad their plaintext to
 * 16 (DeviceData.combindData), and device keys are 16 characters.
 * encrypt/decrypt use the library's fixed key (UDP discovery replies, device keys kept on the cloud
 * server); encryptTCP/decryptTCP use a device's own key (TCP and relayed data).
 */
public class AESTest {

    /** The library's fixed key, 16 bytes. */
    private static final byte[] FIXED_KEY = "JLWlanCtrlKey016".getBytes();

    /**
     * A new Cipher per call keeps the static methods free of shared cipher state. With NoPadding,
     * doFinal throws unless the data is a whole number of 16-byte blocks, and init throws unless
     * the key is 16, 24 or 32 bytes.
     */
    private static byte[] crypt(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, data, FIXED_KEY);
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, FIXED_KEY);
    }

    /**
     * Same cipher as encrypt, keyed by the caller; a device key of 16 characters gives AES-128.
     */
    public static byte[] encryptTCP(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptTCP(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }
}
