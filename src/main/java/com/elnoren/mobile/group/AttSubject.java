/*
 * Parcelable payload for a subject or chapter. It holds parallel subject-level and chapter-level
 * strings, a category int, an image list and a settings object. Everything is written in one fixed
 * order. The settings object is not Parcelable itself, so on write it is turned into a JSON string
 * with the shared Gson instance, and on read it is parsed back.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.GsonProvider;

import java.util.List;

/**
 * A subject or chapter carried by an attachment (type 3).
 */
public class AttSubject implements Parcelable {
    private String unifiedCateID;
    private int category;
    private String subjectLink;
    private String chapterLink;
    private String subjectTitle;
    private String chapterTitle;
    private String subjectLogo;
    private String chapterLogo;
    private String aid;
    private String transferKey;
    private String subjectDescription;
    private String chapterDescription;
    /**
     * Written with writeStringList and rebuilt with createStringArrayList. A null list comes back
     * null, and a non-null list comes back as a new list.
     */
    private List<String> imgs;
    /**
     * Carried as JSON rather than as a Parcelable, so SubjectSettings and its SourceConfig need no
     * Parcel code. Adding fields there changes the JSON but not the parcel layout.
     */
    private SubjectSettings settings;

    public AttSubject() {
    }

    /**
     * Must mirror writeToParcel exactly: eleven strings with one int in second place, then the
     * image list, then one string that holds the settings JSON.
     */
    protected AttSubject(Parcel in) {
        unifiedCateID = in.readString();
        category = in.readInt();
        subjectLink = in.readString();
        chapterLink = in.readString();
        subjectTitle = in.readString();
        chapterTitle = in.readString();
        subjectLogo = in.readString();
        chapterLogo = in.readString();
        aid = in.readString();
        transferKey = in.readString();
        subjectDescription = in.readString();
        chapterDescription = in.readString();
        imgs = in.createStringArrayList();
        // Parses the JSON string, which writeToParcel writes last, back into a SubjectSettings
        // using the same Gson provider, so both sides share its configuration.
        settings = GsonProvider.getGson().fromJson(in.readString(), SubjectSettings.class);
    }

    public String getUnifiedCateID() {
        return unifiedCateID;
    }

    public int getCategory() {
        return category;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getSubjectLogo() {
        return subjectLogo;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public String getAid() {
        return aid;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public SubjectSettings getSettings() {
        return settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unifiedCateID);
        dest.writeInt(category);
        dest.writeString(subjectLink);
        dest.writeString(chapterLink);
        dest.writeString(subjectTitle);
        dest.writeString(chapterTitle);
        dest.writeString(subjectLogo);
        dest.writeString(chapterLogo);
        dest.writeString(aid);
        dest.writeString(transferKey);
        dest.writeString(subjectDescription);
        dest.writeString(chapterDescription);
        dest.writeStringList(imgs);
        // Serialises settings with the same Gson instance that reads them. This must stay the last
        // write because the constructor reads it last.
        dest.writeString(GsonProvider.getGson().toJson(settings));
    }

    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel in) {
            return new AttSubject(in);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };
}
