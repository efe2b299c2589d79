/*
 * Describes one photo in the picker and the screens that pass it around. It is Serializable so
 * whole lists of it can travel in an Intent bundle, as PhotoSelectorActivity does with its
 * selection. All fields are plain get/set properties with no checks.
 */
package com.welvolio.photoselector.model;

import java.io.Serializable;

/**
 * A picked photo: its path (and compressed copy), whether it is checked, and its upload state,
 * progress and storage key.
 */
public class PhotoModel implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable by this class after it is rebuilt, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String originalPath;
    private String compressPath;
    private boolean isChecked;
    private int state;
    private int progress;
    private int position;
    private String imageKey;

    /**
     * Leaves every field at its default: null paths and key, false checked, zero state, progress
     * and position.
     */
    public PhotoModel() {
    }

    /**
     * Only the path and checked flag are set; the compressed path and upload fields keep their
     * defaults until set.
     */
    public PhotoModel(String originalPath, boolean isChecked) {
        this.originalPath = originalPath;
        this.isChecked = isChecked;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
