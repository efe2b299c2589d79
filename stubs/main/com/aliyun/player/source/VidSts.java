// Stand-in for the Aliyun VOD player's video-id + STS source (com.aliyun.player, not served): the
// id and the temporary credentials the server handed out.
package com.aliyun.player.source;

public class VidSts {
    private String vid;
    private String securityToken;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return vid;
    }

    /**
     * Ignored here; the real source keeps it.
     */
    public void setAccessKeyId(String accessKeyId) {
    }

    public void setAccessKeySecret(String accessKeySecret) {
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setRegion(String region) {
    }
}
