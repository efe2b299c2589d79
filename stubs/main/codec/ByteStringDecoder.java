// Stand-in for the string hider the code was built with. The hidden texts are not recovered
// (see README): every call answers an empty string.
package codec;

public final class ByteStringDecoder {

    private ByteStringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}
