package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the web viewer shows: a page's address and title, and which tools it offers.
 */
public class WebViewerParams implements Parcelable {
    private String title;
    private String url;
    private int useClientTool;

    public WebViewerParams() {
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getUseClientTool() { return useClientTool; }
    public void setUseClientTool(int useClientTool) { this.useClientTool = useClientTool; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(useClientTool);
    }

    protected WebViewerParams(Parcel in) {
        title = in.readString();
        url = in.readString();
        useClientTool = in.readInt();
    }

    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };
}
