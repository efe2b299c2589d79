// Stand-in for the obfuscated push-token callback that b.l.a.a.a.a_2 answers.
package b.l.a.a.a.b.b;

public interface a_2 {
    void onResult(int result);
}
