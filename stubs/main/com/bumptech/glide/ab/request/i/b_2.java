// Stand-in for the Glide copy shaded into the ad SDK under obfuscated names (com.bumptech.glide.ab);
// the loading itself is handed on to the served Glide 4.12. Called members only.
package com.bumptech.glide.ab.request.i;

/** Transition: how the resource is shown; the stand-in hands none */
public interface b_2<R> {
}
