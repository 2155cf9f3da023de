package cube.utils;

/**
 * Decodes the licence file's format.
 */
public class Cryptology {

    private static final Cryptology INSTANCE = new Cryptology();

    private Cryptology() {
    }

    public static Cryptology getInstance() {
        return INSTANCE;
    }

    /**
     * XORs each byte with the key, cycling through the key.
     */
    public byte[] simpleDecrypt(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key index wraps: 5 data bytes with a 2-byte key use key indexes 0,1,0,1,0. An
            // empty key throws ArithmeticException.
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
