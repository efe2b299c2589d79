/*
 * Measures the screen in pixels and dp, converts between them, and sets an Activity window to
 * immersive full screen. getUsableHeightDp ties these together: it switches the window to
 * immersive mode, reads the real display height, subtracts the status bar only when hasNotch
 * reports true, and converts the rest to dp. hasNotch combines five probes, four of them
 * reflective lookups that fall back to false or 0 when a class or method is missing.
 */
package com.bellalor.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtils {

    /**
     * Example: real height 2340 px, status bar 80 px, density 3 gives (2340 - 80) / 3 = 753.3,
     * truncated to 753 dp; without a notch 2340 / 3 gives 780.
     */
    public static float getUsableHeightDp(Activity activity) {

        setImmersiveMode(activity);
        int realHeight = getRealHeightPixels(activity);
        float usableHeight = hasNotch(activity) ? realHeight - getStatusBarHeight(activity) : realHeight;

        return pxToDp(activity, usableHeight);
    }


    /**
     * Loads a class by decrypted name, calls its (String, int) method with methodName and 0, and
     * returns the Integer result. It returns 0 when isSupportedPlatform is false or one of the
     * caught reflection exceptions occurs.
     */
    public static int callReflectiveInt(String methodName, Activity activity) {

        int result = 0x0;
        if (isSupportedPlatform()) {
            try {
                ClassLoader cLoader = activity.getClassLoader();
                Class<?> hwClass = cLoader.loadClass(cipher.StringCipher.decrypt(new byte[]{}, ""));
                Class[] paramTypes = {String.class, int.class};


                Method get = hwClass.getMethod(cipher.StringCipher.decrypt(new byte[]{}, ""), paramTypes);
                result = (Integer) get.invoke(hwClass, new Object[]{new String(methodName), 0});

            } catch (ClassNotFoundException e) {
                LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
            } catch (NoSuchMethodException e) {
                LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
            } catch (IllegalAccessException e) {
                LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
            } catch (IllegalArgumentException e) {
                LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
            } catch (InvocationTargetException e) {
                LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
            }
        }
        return result;
    }


    /**
     * On API 17 and above getRealMetrics includes the area taken by system bars; older versions
     * fall back to getMetrics, which may report less.
     */
    public static int getRealHeightPixels(Context context) {
        DisplayMetrics dMetrics = new DisplayMetrics();

        Display display = ((WindowManager) context.getSystemService(cipher.StringCipher.decrypt(new byte[]{}, ""))).getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dMetrics);
        } else {
            display.getMetrics(dMetrics);
        }
        return dMetrics.heightPixels;
    }


    public static int getFullHeightPixels(Context context) {
        return (int) (getHeightPixels(context) + getStatusBarHeight(context));
    }


    public static int getHeightPixels(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A density of zero or less is treated as 1 so the result stays finite; 1080 px at density 3
     * gives 360 + 0.5 = 360.5.
     */
    public static float getWidthDp(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return context.getResources().getDisplayMetrics().widthPixels / (scale <= 0 ? 1.0f : scale) + 0.5f;
    }

    public static int getWidthPixels(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * Looks up a framework dimension by decrypted name, type and package; an identifier of 0 means
     * not found, and the result stays 0.
     */
    public static float getStatusBarHeight(Context context) {
        float result = 0;
        int resourceId = context.getApplicationContext().getResources().getIdentifier(cipher.StringCipher.decrypt(new byte[]{}, ""), cipher.StringCipher.decrypt(new byte[]{}, ""), cipher.StringCipher.decrypt(new byte[]{}, ""));
        if (resourceId > 0) {
            result = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Keeps a 6.4:1 width-to-height ratio, capped at the display width. 320 dp at density 3 is 960
     * px with height round(960 / 6.4) = 150; on a 720 px wide screen it becomes 720 by
     * round(112.5) = 113.
     */
    public static FrameLayout.LayoutParams createBannerLayoutParams(Activity activity, float contentWidth) {

        // Converts with the system density rather than the Activity's resources.
        float width = DensityUtils.dpToPx(contentWidth);


        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        LogUtils.error(cipher.StringCipher.decrypt(new byte[]{}, ""), "" + size.x, true);


        LogUtils.error(cipher.StringCipher.decrypt(new byte[]{}, ""), "" + width, true);


        if (width > size.x) {
            return new FrameLayout.LayoutParams(size.x, Math.round(size.x / 6.4f));
        } else {
            return new FrameLayout.LayoutParams((int) width, Math.round(width / 6.4f));
        }
    }

    /**
     * Invokes a no-argument method on a class loaded by decrypted name and returns its boolean;
     * any Throwable, including a missing class, yields false.
     */
    public static boolean isReflectiveFlagSet(Context context) {
        boolean result = false;
        try {

            ClassLoader cLoader = context.getClassLoader();
            Class<?> hwClass = cLoader.loadClass(cipher.StringCipher.decrypt(new byte[]{}, ""));

            Method get = hwClass.getMethod(cipher.StringCipher.decrypt(new byte[]{}, ""));

            result = (boolean) get.invoke(hwClass);

        } catch (Throwable e) {

        }
        return result;
    }


    public static boolean hasDeviceFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(cipher.StringCipher.decrypt(new byte[]{}, ""));
    }


    /**
     * Same pattern as isReflectiveFlagSet, but the method takes an int and is called with
     * 0x00000020; every failure is swallowed and returns false.
     */
    public static boolean checkReflectiveBit(Context context) {
        boolean result = false;
        try {

            ClassLoader cLoader = context.getClassLoader();
            Class<?> oppoClass = cLoader.loadClass(cipher.StringCipher.decrypt(new byte[]{}, ""));

            Method get = oppoClass.getMethod(cipher.StringCipher.decrypt(new byte[]{}, ""),
                    int.class);

            result = (boolean) get.invoke(oppoClass, 0x00000020);
        } catch (Throwable e) {

        }
        return result;
    }


    /**
     * The probes are OR-ed with short-circuit evaluation, so they run in order and stop at the
     * first true; hasDisplayCutout runs only when the four earlier probes all report nothing.
     */
    public static boolean hasNotch(Activity activity) {
        boolean flag;

        // Only an exact result of 1 counts; 0, the fallback value, and any other number mean no
        // notch.
        flag = callReflectiveInt(cipher.StringCipher.decrypt(new byte[]{}, ""), activity) == 1 ||
                isReflectiveFlagSet(activity) ||
                hasDeviceFeature(activity) ||
                checkReflectiveBit(activity) ||
                hasDisplayCutout(activity);
        return flag;
    }


    /**
     * Null activities are ignored, and any exception from the window calls is logged rather than
     * thrown.
     */
    public static void setImmersiveMode(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // API 12 to 18 get a single visibility value; API 11 and below are left untouched.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(8);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);


                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {
            LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
        }
    }


    /**
     * Returns true only on API 28 and above and only when the reflectively called method returns a
     * non-null object.
     */
    public static boolean hasDisplayCutout(Activity activity) {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Class<?> dpCls = Class.forName(cipher.StringCipher.decrypt(new byte[]{}, ""));
                Method getDisplayCutout = dpCls.getMethod(cipher.StringCipher.decrypt(new byte[]{}, ""));
                Object dpObj = getDisplayCutout.invoke(dpCls);
                if (dpObj != null) {
                    flag = true;
                }
            } catch (Exception e) {
                LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
            }
        }
        return flag;
    }


    public static boolean isSupportedPlatform() {
        boolean result = false;
        try {
            Class.forName(cipher.StringCipher.decrypt(new byte[]{}, ""));
            result = true;
        } catch (Exception e) {
            // Exception: Not available
        }
        return result;
    }

    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for positive values: 100 px at density 3
        // is 33.33 + 0.5, giving 33.
        return (int) (px / (scale <= 0 ? 1.0f : scale) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        // Uses the context's density: 16 dp at density 2.5 gives 40 + 0.5, truncated to 40.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** dp to px with the system density, for callers that hold no context */
    public static int dpToPx(float dp) {
        return (int) (dp * android.content.res.Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
