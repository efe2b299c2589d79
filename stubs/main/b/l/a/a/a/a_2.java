// Stand-in for an obfuscated push-token entry point (Huawei push, name b.l.a.a.a.a_2, library not
// identifiable): no push service here, so the handler is told at once that no token came.
package b.l.a.a.a;

public class a_2 {
    /** Result code for "no push service on this device". */
    public static final int NO_SERVICE = -1;

    public static void a(b.l.a.a.a.b.b.a_2 handler) {
        handler.onResult(NO_SERVICE);
    }
}
