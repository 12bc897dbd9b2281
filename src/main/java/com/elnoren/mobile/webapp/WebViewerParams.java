package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网页查看页的参数：地址、是否用客户端工具栏、工具栏样式。
 */
public class WebViewerParams implements Parcelable {
    private String url;
    private int useClientTool;
    private int toolbarType;

    public WebViewerParams() {
    }

    protected WebViewerParams(Parcel in) {
        url = in.readString();
        useClientTool = in.readInt();
        toolbarType = in.readInt();
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getUseClientTool() { return useClientTool; }
    public void setUseClientTool(int useClientTool) { this.useClientTool = useClientTool; }
    public int getToolbarType() { return toolbarType; }
    public void setToolbarType(int toolbarType) { this.toolbarType = toolbarType; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(useClientTool);
        dest.writeInt(toolbarType);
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
