/*
 * Carries a web page attachment across a Parcel: title, content, logo, url and an int toolbarType.
 * The four strings are written first and the int last, and the Parcel constructor reads them back
 * in that order. toolbarType has no setter in the shown code, so it keeps 0 from the no-argument
 * constructor and takes another value only when read from a Parcel.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web page carried by an attachment (type 25).
 */
public class AttWebPage implements Parcelable {
    private String title;
    private String content;
    private String logo;
    private String url;
    private int toolbarType;

    public AttWebPage() {
    }

    protected AttWebPage(Parcel in) {
        title = in.readString();
        content = in.readString();
        logo = in.readString();
        url = in.readString();
        toolbarType = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the Parcel format: the constructor reads the same four strings, then the int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(logo);
        dest.writeString(url);
        dest.writeInt(toolbarType);
    }

    public static final Creator<AttWebPage> CREATOR = new Creator<AttWebPage>() {
        @Override
        public AttWebPage createFromParcel(Parcel in) {
            return new AttWebPage(in);
        }

        @Override
        public AttWebPage[] newArray(int size) {
            return new AttWebPage[size];
        }
    };
}
