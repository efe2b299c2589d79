// Stand-in for the string hider the code was built with. The hidden texts are not recovered
// (see README): every call answers an empty string.
package strings;

public final class StringDecoder2 {

    private StringDecoder2() {
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}
