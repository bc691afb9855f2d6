/*
 * Groups a list of PictureInfo entries with an initial and a final format string, through getters
 * and setters only. The setter stores the given list reference and the getter returns that same
 * reference, so a change made through either is seen by the other.
 */
package com.velvelix.zhuo.das.entity;

import java.util.List;

public class TransResultBean {


    private String initFormat;

    public List<PictureInfo> getPictureInfos() {
        return pictureInfos;
    }

    public String getFinalFormat() {
        return finalFormat;
    }

    public String getInitFormat() {
        return initFormat;
    }

    public void setFinalFormat(String finalFormat) {
        this.finalFormat = finalFormat;
    }

    public void setInitFormat(String initFormat) {
        this.initFormat = initFormat;
    }

    public void setPictureInfos(List<PictureInfo> pictureInfos) {
        this.pictureInfos = pictureInfos;
    }

    private String finalFormat;


    /**
     * Stays null until setPictureInfos is called.
     */
    private List<PictureInfo> pictureInfos;
}
