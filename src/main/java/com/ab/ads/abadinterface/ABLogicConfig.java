/*
 * Carries the settings for one load run from the loaders to AdRequestController.start: the factory
 * deque, ad count, slot, ad type, sort list, linkage flag and return callback. A config is made
 * only through the nested Builder, whose values the private constructor copies once. There are no
 * setters afterwards, so a built config can be read but not reassigned.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.entity.ABAdSlot;

import java.util.Deque;
import java.util.List;

public class ABLogicConfig {

    private Deque<ABAdInternalFactory> mABAdFactoryDeque;
    private ABLogicReturnDataCallback mCallBack;
    private int adCount;
    private ABAdSlot adSlot;
    private List<Integer> mSortLists;
    /**
     * False unless setIsLinkage(true) was called; neither loader here calls it.
     */
    private boolean isLinkage;
    /**
     * The -1 initializer never survives, because the constructor always copies builder.adType,
     * which is 0 when no adType setter was called.
     */
    private int adType = -1;

    /**
     * Only references are copied, so later changes to the passed deque or sort list show through
     * the getters.
     */
    private ABLogicConfig(Builder builder) {
        this.mCallBack = builder.mCallBack;
        this.adCount = builder.adCount;
        this.adSlot = builder.adSlot;
        this.mABAdFactoryDeque = builder.mABAdFactoryDeque;
        this.adType = builder.adType;
        this.mSortLists = builder.mSortLists;
        this.isLinkage = builder.isLinkage;
    }

    public Deque<ABAdInternalFactory> getABAdFactoryDeque() {
        return mABAdFactoryDeque;
    }

    public int getAdCount() {
        return adCount;
    }

    public ABAdSlot getAdSlot() {
        return adSlot;
    }

    public int getAdType() {
        return adType;
    }

    public ABLogicReturnDataCallback getCallBack() {
        return mCallBack;
    }

    public List<Integer> getSortLists() {
        return mSortLists;
    }

    public boolean isLinkage() {
        return isLinkage;
    }

    /**
     * Every field except isLinkage has two setters, one with a set prefix and one without, and
     * both write the same field, so the last call wins. Fields that are never set keep Java
     * defaults: null, 0 or false.
     */
    public static final class Builder {
        private Deque<ABAdInternalFactory> mABAdFactoryDeque;
        private ABLogicReturnDataCallback mCallBack;
        private int adCount;
        private ABAdSlot adSlot;
        private int adType;
        private List<Integer> mSortLists;
        private boolean isLinkage;

        public Builder() {
        }

        public Builder setMCallBack(ABLogicReturnDataCallback mCallBack) {
            this.mCallBack = mCallBack;
            return this;
        }

        public Builder setMSortLists(List<Integer> val) {
            mSortLists = val;
            return this;
        }


        public Builder setAdType(int val) {
            adType = val;
            return this;
        }

        public Builder setMABAdFactoryDeque(Deque<ABAdInternalFactory> mABAdFactoryDeque) {
            this.mABAdFactoryDeque = mABAdFactoryDeque;
            return this;
        }


        public Builder mABAdFactoryDeque(Deque<ABAdInternalFactory> val) {
            mABAdFactoryDeque = val;
            return this;
        }

        public Builder mCallBack(ABLogicReturnDataCallback val) {
            mCallBack = val;
            return this;
        }

        /**
         * Stored as given with no range check, so callers clamp first, as RewardVideoLoader does
         * to keep it between 1 and 3.
         */
        public Builder adCount(int val) {
            adCount = val;
            return this;
        }

        public Builder adSlot(ABAdSlot val) {
            adSlot = val;
            return this;
        }

        public Builder adType(int val) {
            adType = val;
            return this;
        }

        public Builder mSortLists(List<Integer> val) {
            mSortLists = val;
            return this;
        }

        public Builder setIsLinkage(boolean isLinkage) {
            this.isLinkage = isLinkage;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setAdSlot(ABAdSlot adSlot) {
            this.adSlot = adSlot;
            return this;
        }


        /**
         * build may be called more than once; each resulting config shares the same deque, list
         * and callback references.
         */
        public ABLogicConfig build() {
            return new ABLogicConfig(this);
        }
    }
}
