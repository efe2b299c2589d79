/*
 * Describes one local video by file path, a MediaStore id and a stored duration. From these it
 * derives seconds, an mm:ss label and a mini thumbnail.
 */
package com.welvolio.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.Serializable;

public class LocalVideo implements Serializable{
    private String filePath ;
    private Integer imageId;
    private Long duration;

    public Bitmap getBitmap(Context
                                c){
        // Passes imageId as the video id for the thumbnail lookup, so it must be set first; a null
        // id fails when unboxed.
        return MediaStore.Video.Thumbnails.getThumbnail(c.getContentResolver(), this.imageId, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    public Long getDuration() {
        // Treats the stored value as milliseconds, so 125000 returns 125.
        return  duration/1000;
    }
    public String getDurationDesc() {
        if (this.duration==0) return "无法获取";
        long minute=this.duration/1000/60;
        long sec =this.duration/1000%60;
        // Pads each part to two digits: 125000 gives minute 2 and sec 5, so "02:05". A zero
        // duration returns the fallback text above instead.
        return (minute>=10?minute:"0"+minute)+":"+(sec>=10?sec:"0"+sec);
    }


    public String getFilePath() {
        return filePath;
    }
    public Integer getImageId() {
        return imageId;
    }
    public void setDuration(Long duration) {
        this.duration = duration;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }
}
