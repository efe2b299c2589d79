package com.welvolio.util;

import android.app.Application;

/**
 * The application object named in the manifest.
 */
public class MyApplication extends Application {
}
