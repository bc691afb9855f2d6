/*
 * Carries one compression job's source and output paths, sizes, formats and index settings, and
 * moves them between Android components as a Parcelable. writeToParcel writes seven strings and
 * then three ints in a fixed order. The protected Parcel constructor reads them back in that same
 * order. CREATOR calls that constructor so the platform can rebuild single instances and arrays.
 */
package com.velvelix.zhuo.das.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CompressModel implements Parcelable {

    private String videoPlayPath;
    private String filePath;
    private String desFilePath;
    private String desFileSize;
    private String fileSize;
    private String preFormat;
    private String resultFormat;
    private int formatIndex;
    private int compressIndex;
    private int compressNum;

    public int getCompressIndex() {
        return compressIndex;
    }

    public int getCompressNum() {
        return compressNum;
    }

    public String getDesFilePath() {
        return desFilePath;
    }

    public String getDesFileSize() {
        return desFileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public String getPreFormat() {
        return preFormat;
    }

    public String getResultFormat() {
        return resultFormat;
    }

    public String getVideoPlayPath() {
        return videoPlayPath;
    }

    public void setCompressIndex(int compressIndex) {
        this.compressIndex = compressIndex;
    }

    public void setCompressNum(int compressNum) {
        this.compressNum = compressNum;
    }

    public void setDesFilePath(String desFilePath) {
        this.desFilePath = desFilePath;
    }

    public void setDesFileSize(String desFileSize) {
        this.desFileSize = desFileSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public void setPreFormat(String preFormat) {
        this.preFormat = preFormat;
    }

    public void setResultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    public void setVideoPlayPath(String videoPlayPath) {
        this.videoPlayPath = videoPlayPath;
    }

    /**
     * Leaves every string null and every int 0 until the setters fill them in.
     */
    public CompressModel() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor must read the same types in the
        // same positions. Adding a field means adding it at the same place in both, or later
        // values shift into the wrong fields.
        dest.writeString(this.videoPlayPath);
        dest.writeString(this.filePath);
        dest.writeString(this.desFilePath);
        dest.writeString(this.desFileSize);
        dest.writeString(this.fileSize);
        dest.writeString(this.preFormat);
        dest.writeString(this.resultFormat);
        dest.writeInt(this.formatIndex);
        dest.writeInt(this.compressIndex);
        dest.writeInt(this.compressNum);
    }

    /**
     * Reads seven strings and then three ints, mirroring writeToParcel exactly; null strings
     * written there come back as null.
     */
    protected CompressModel(Parcel in) {
        this.videoPlayPath = in.readString();
        this.filePath = in.readString();
        this.desFilePath = in.readString();
        this.desFileSize = in.readString();
        this.fileSize = in.readString();
        this.preFormat = in.readString();
        this.resultFormat = in.readString();
        this.formatIndex = in.readInt();
        this.compressIndex = in.readInt();
        this.compressNum = in.readInt();
    }

    /**
     * The platform looks up a public static field named CREATOR to unmarshal this type, so its
     * name and modifiers must stay as they are.
     */
    public static final Creator<CompressModel> CREATOR = new Creator<CompressModel>() {
        @Override
        public CompressModel createFromParcel(Parcel source) {
            return new CompressModel(source);
        }

        @Override
        public CompressModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the platform fills it
            // in afterwards.
            return new CompressModel[size];
        }
    };
}
