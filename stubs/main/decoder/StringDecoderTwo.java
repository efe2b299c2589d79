// Stand-in for the string hider the code was built with. The hidden texts are not recovered
// (see README): every call answers an empty string.
package decoder;

public final class StringDecoderTwo {

    private StringDecoderTwo() {
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}
