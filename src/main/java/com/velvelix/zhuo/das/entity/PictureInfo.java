/*
 * Describes one picture: names, paths, size text and byte length, dimensions, format, and the
 * compression width, height and index settings chosen for it. Extending LitePalSupport lets
 * LitePal store these objects in its database. Parcelable lets them be passed between Android
 * components. writeToParcel and the Parcel constructor move 13 of the 17 fields in one shared
 * order; address, showName, photoTime and frameCount are left out, so a copy rebuilt from a Parcel
 * has them null or 0.
 */
package com.velvelix.zhuo.das.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

public class PictureInfo extends LitePalSupport implements Parcelable {


    public int getCompressHeight() {
        return compressHeight;
    }

    public int getCompressIndex() {
        return compressIndex;
    }

    public int getCompressQltIndex() {
        return compressQltIndex;
    }

    public int getCompressWidth() {
        return compressWidth;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setCompressHeight(int compressHeight) {
        this.compressHeight = compressHeight;
    }

    public void setCompressIndex(int compressIndex) {
        this.compressIndex = compressIndex;
    }

    public void setCompressQltIndex(int compressQltIndex) {
        this.compressQltIndex = compressQltIndex;
    }

    public void setCompressWidth(int compressWidth) {
        this.compressWidth = compressWidth;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    private int compressWidth;
    private int compressHeight;
    private int compressIndex;
    private int compressQltIndex;

    /**
     * Not written to the Parcel, so a rebuilt copy has null here.
     */
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhotoTime() {
        return photoTime;
    }

    public String getShowName() {
        return showName;
    }

    public void setPhotoTime(String photoTime) {
        this.photoTime = photoTime;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * Not parcelled either, like address and photoTime.
     */
    private String showName;

    private String photoTime;

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    /**
     * Not parcelled; a copy rebuilt from a Parcel reads 0 here.
     */
    private int frameCount;

    // 文件名
    private String name;

    /**
     * Kept as text apart from lengthLong; no code here derives one from the other, so callers must
     * set both.
     */
    private String length;

    private String sizeInfo;

    private int width;

    private int height;

    // 文件格式
    private String format;

    private long lengthLong;

    public String getLength() {
        return length;
    }

    public long getLengthLong() {
        return lengthLong;
    }

    public void setLengthLong(long lengthLong) {
        this.lengthLong = lengthLong;
    }

    private String desPath;

    private String picPath;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getSizeInfo() {
        return sizeInfo;
    }

    public void setSizeInfo(String sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    // 对象内容序列化接口
    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the contents.
        return 0;
    }

    // 对象序列化实现
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the format that the Parcel constructor reads back. A new field must
        // go into both methods at the same position, or every later value lands in the wrong
        // field.
        dest.writeString(name);
        dest.writeString(length);
        dest.writeString(sizeInfo);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(format);
        dest.writeLong(lengthLong);
        dest.writeString(desPath);
        dest.writeString(picPath);

        // The four compression ints go last, after picPath, matching the tail of the Parcel
        // constructor.
        dest.writeInt(compressWidth);
        dest.writeInt(compressHeight);
        dest.writeInt(compressIndex);
        dest.writeInt(compressQltIndex);
    }

    public static final Parcelable.Creator<PictureInfo> CREATOR = new Parcelable.Creator<PictureInfo>() {

        @Override
        public PictureInfo createFromParcel(Parcel source) {
            return new PictureInfo(source);
        }

        @Override
        public PictureInfo[] newArray(int size) {
            return new PictureInfo[size];
        }
    };

    /**
     * The no-arg form leaves every field at null or 0 so that setters can fill it in.
     */
    public PictureInfo() {
    }

    // 对象内容反序列化
    public PictureInfo(Parcel source) {
        // Reads the 13 parcelled fields in writeToParcel's order; the four fields that are not
        // parcelled keep their defaults.
        name = source.readString();
        length = source.readString();
        sizeInfo = source.readString();
        width = source.readInt();
        height = source.readInt();
        format = source.readString();
        lengthLong = source.readLong();
        desPath = source.readString();
        picPath = source.readString();
        compressWidth = source.readInt();
        compressHeight = source.readInt();
        compressIndex = source.readInt();
        compressQltIndex = source.readInt();
    }
}
