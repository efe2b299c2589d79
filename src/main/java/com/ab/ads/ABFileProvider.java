/*
 * Empty FileProvider subclass that inherits all of its behaviour unchanged.
 */
package com.ab.ads;

import androidx.core.content.FileProvider;

public class ABFileProvider extends FileProvider {
}
