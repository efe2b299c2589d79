// Stand-in for the string hider the code was built with. The hidden texts are not recovered
// (see README): every call answers an empty string.
package cipher;

public final class StringCipher {

    private StringCipher() {
    }

    public static String decrypt(byte[] data, String key) {
        return "";
    }
}
