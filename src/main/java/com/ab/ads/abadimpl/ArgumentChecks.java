/*
 * Static precondition guards that stop a caller as soon as an argument is unusable, by throwing an
 * unchecked RuntimeException whose message comes from PrefsConstants.read. The methods hold no
 * state and do not depend on each other, so they can be called in any order.
 */
package com.ab.ads.abadimpl;

import android.content.Context;

import util.PrefsConstants;

import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABFactoryPlatformInterface;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.enums.AdPlatformType;

import java.util.Deque;
import java.util.Map;

/**
 * 参数检查。
 */
public class ArgumentChecks {

    /**
     * Zero passes; only values below zero throw.
     */
    public static void checkNonNegative(int num) {
        if (num < 0) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
    }

    public static void checkContext(Context context) {
        if (context == null) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
    }

    /**
     * Runs three checks in order: not null, implements ABFactoryPlatformInterface, and reports
     * AdPlatformType.BELLALOR. The cast in the third check is only reached after the instanceof
     * check has passed.
     */
    public static void checkPlatformFactory(ABAdInternalFactory factory) {
        if (factory == null) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
        if (!(factory instanceof ABFactoryPlatformInterface)) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
        if (((ABFactoryPlatformInterface) factory).getPlatform() != AdPlatformType.BELLALOR) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
    }

    public static void checkCallback(ABLogicReturnDataCallback callback) {
        if (callback == null) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
    }

    public static void checkSlot(ABAdSlot slot) {
        if (slot == null) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
    }


    /**
     * Null is tested before size so that an absent deque throws this RuntimeException rather than
     * a NullPointerException. A present but empty deque also throws.
     */
    public static void checkNotEmpty(Deque<ABAdInternalFactory> deque) {
        if (deque == null) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
        if (deque.size() == 0) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
    }

    /**
     * Only a null map is rejected; an empty map passes.
     */
    public static void checkPlatformMap(Map<AdPlatform, String> platformHandlerMap) {
        if (platformHandlerMap == null) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
    }

    /**
     * Throws only when the condition is false and msg is null. A false condition with any non-null
     * msg returns without throwing, and a true condition always returns.
     */
    public static void checkCondition(boolean condition, String msg) {
        if (!condition && msg == null) {
            throw new RuntimeException(PrefsConstants.read(new byte[]{},""));
        }
    }
}
