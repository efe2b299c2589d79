/*
 * Holds the settings used to initialize ads: the AB app id and domain, one app id per partner
 * platform (gdt, tt, bd, inmobi, ks), a tt app name, two controller objects, an async-init flag
 * and an HTTPS preference. Instances are filled either through the plain setters or through the
 * nested Builder, whose build copies each builder value into a new ABAdInfo. No setter checks or
 * transforms its input, so unset strings and controllers read back as null.
 */
package com.ab.ads.abadinterface.entity;

/**
 * 初始化ad信息
 */

public class ABAdInfo {

    private String abAppId;
    private String abDomain;
    private String gdtAppId;
    private String ttAppId;
    private String ttAppName;
    private String bdAppId;
    private String inmobiAppId;

    private String ksAppId;
    /**
     * Both controllers are typed Object, so any value is accepted and whoever reads them has to
     * cast it to the type it expects.
     */
    private Object ttCustomController;
    private Object abCustomController;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean asyncInitQBS;
    /**
     * Boxed, so it can be null on an instance made with new and never given a value; instances
     * from Builder.build always hold true or false.
     */
    private Boolean useHttps;

    public String getAbAppId() {
        return this.abAppId;
    }

    public Object getAbCustomController() {
        return this.abCustomController;
    }
    public String getAbDomain() {
        return this.abDomain;
    }

    public String getBdAppId() {
        return this.bdAppId;
    }

    public String getGdtAppId() {
        return this.gdtAppId;
    }

    public String getInmobiAppId() {
        return this.inmobiAppId;
    }

    public String getKsAppId() {
        return this.ksAppId;
    }
    public String getTtAppId() {
        return this.ttAppId;
    }

    public String getTtAppName() {
        return this.ttAppName;
    }

    public Object getTtCustomController() {
        return this.ttCustomController;
    }

    public boolean isAsyncInitQBS() {
        return this.asyncInitQBS;
    }

    /**
     * Can return null for an instance not created by the builder; unboxing that result into a
     * boolean throws NullPointerException.
     */
    public Boolean isUseHttps() {
        return this.useHttps;
    }

    public void setAbAppId(String abAppId) {
        this.abAppId = abAppId;
    }

    public void setAbCustomController(Object abCustomController) {
        this.abCustomController = abCustomController;
    }

    public void setAbDomain(String abDomain) {
        this.abDomain = abDomain;
    }

    public void setAsyncInitQBS(boolean asyncInitQBS) {
        this.asyncInitQBS = asyncInitQBS;
    }

    public void setBdAppId(String bdAppId) {
        this.bdAppId = bdAppId;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public void setInmobiAppId(String inmobiAppId) {
        this.inmobiAppId = inmobiAppId;
    }
    public void setKsAppId(String ksAppId) {
        this.ksAppId = ksAppId;
    }

    public void setTtAppId(String ttAppId) {
        this.ttAppId = ttAppId;
    }

    public void setTtAppName(String ttAppName) {
        this.ttAppName = ttAppName;
    }

    public void setTtCustomController(Object ttCustomController) {
        this.ttCustomController = ttCustomController;
    }
    public void setUseHttps(Boolean useHttps) {
        this.useHttps = useHttps;
    }

    /**
     * Fluent builder: each setter stores one value and returns this so calls chain, and values
     * reach an ABAdInfo only through build. Its setter names capitalize the prefix (setABAppId,
     * setTTAppId, setKSAppId) unlike the instance setters (setAbAppId, setTtAppId, setKsAppId).
     */
    public static class Builder {

        private String abAppId;
        private String abDomain;
        private String gdtAppId;
        private String ttAppId;

        private String ttAppName;
        private String bdAppId;
        private String ksAppId;

        private String inmobiAppId;
        private Object ttCustomController;
        private Object abCustomController;
        private boolean asyncInitQBS;
        /**
         * Primitive here although ABAdInfo stores a Boolean, so a built object carries false when
         * setUseHttps was never called on the builder.
         */
        private boolean useHttps;

        /**
         * Creates a fresh ABAdInfo on each call and copies all twelve builder fields through the
         * instance setters, so one builder can produce several independent objects; the controller
         * objects are passed by reference, not copied.
         */
        public ABAdInfo build() {

            ABAdInfo ABAdInfo = new ABAdInfo();
            ABAdInfo.setAbAppId(abAppId);
            ABAdInfo.setAbDomain(abDomain);

            ABAdInfo.setGdtAppId(gdtAppId);
            ABAdInfo.setTtAppId(ttAppId);
            ABAdInfo.setTtAppName(ttAppName);
            ABAdInfo.setBdAppId(bdAppId);
            ABAdInfo.setInmobiAppId(inmobiAppId);
            ABAdInfo.setKsAppId(ksAppId);
            // Autoboxes the primitive builder value, which is why built objects never hold a null
            // useHttps.
            ABAdInfo.setUseHttps(useHttps);
            ABAdInfo.setAsyncInitQBS(asyncInitQBS);
            ABAdInfo.setTtCustomController(ttCustomController);
            ABAdInfo.setAbCustomController(abCustomController);

            return ABAdInfo;
        }


        /**
         * Set abAppId
         */
        public Builder setABAppId(String abAppId) {
            this.abAppId = abAppId;
            return this;
        }

        public Builder setABCustomController(Object abCustomController) {
            this.abCustomController = abCustomController;
            return this;
        }

        public Builder setABDomain(String abDomain) {
            this.abDomain = abDomain;
            return this;
        }

        public Builder setAsyncInitQBS(boolean asyncInitQBS) {
            this.asyncInitQBS = asyncInitQBS;
            return this;
        }

        public Builder setBDAppId(String bdAppId) {
            this.bdAppId = bdAppId;
            return this;
        }

        /**
         * GdtAppId
         */
        public Builder setGDTAppId(String gdtAppId) {
            this.gdtAppId = gdtAppId;
            return this;
        }

        public Builder setInmobiAppId(String inmobiAppId) {
            this.inmobiAppId = inmobiAppId;
            return this;
        }

        public Builder setKSAppId(String ksAppId) {
            this.ksAppId = ksAppId;
            return this;
        }

        /**
         * TTAppId
         */
        public Builder setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        /**
         * TTAppName
         */
        public Builder setTTAppName(String ttAppName) {
            this.ttAppName = ttAppName;
            return this;
        }

        public Builder setTTCustomController(Object ttCustomController) {
            this.ttCustomController = ttCustomController;
            return this;
        }

        public Builder setUseHttps(Boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

    }
}
