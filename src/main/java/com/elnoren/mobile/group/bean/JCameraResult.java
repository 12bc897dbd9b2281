/*
 * Parcelable result of a capture, which JCameraActivity returns under the "data" extra. The Parcel
 * constructor must read the fields in the order writeToParcel writes them: mode, then image list,
 * then video Uri.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 拍摄结果：optMode 1 为照片（imageUris），2 为视频（videoUri）。
 */
public class JCameraResult implements Parcelable {
    /**
     * 1 means photos in imageUris and 2 means a video in videoUri; JCameraActivity only produces
     * 1, with videoUri null.
     */
    private int optMode;
    private List<Uri> imageUris;
    private Uri videoUri;

    public JCameraResult(int optMode, List<Uri> imageUris, Uri videoUri) {
        this.optMode = optMode;
        this.imageUris = imageUris;
        this.videoUri = videoUri;
    }

    protected JCameraResult(Parcel in) {
        optMode = in.readInt();
        // createTypedArrayList yields null when a null list was written, so a result built with
        // null imageUris comes back with null.
        imageUris = in.createTypedArrayList(Uri.CREATOR);
        videoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public int getOptMode() { return optMode; }
    public List<Uri> getImageUris() { return imageUris; }
    public Uri getVideoUri() { return videoUri; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optMode);
        dest.writeTypedList(imageUris);
        dest.writeParcelable(videoUri, flags);
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel in) {
            return new JCameraResult(in);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
