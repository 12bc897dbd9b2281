/*
 * Parses the JSON array of cloud files into CloudDiskFile1 objects with the shared Gson, and maps
 * such a list to attachments through ForwardHelper.
 */
package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘网页交回的文件（json 数组）与附件之间的转换。
 */
public class CloudFileConverter {
    public static ArrayList<CloudDiskFile1> toCloudFiles(String value, Account account) {
        // Null or empty input gives an empty list without calling Gson.
        if (value == null || value.isEmpty()) {
            return new ArrayList<>();
        }
        return GsonProvider.getGson().fromJson(value, new TypeToken<ArrayList<CloudDiskFile1>>() {}.getType());
    }

    public static List<Attachment> toAttachments(ArrayList list) {
        List<Attachment> attachments = new ArrayList<>();
        for (Object item : list) {
            // The list is raw, so entries that are not CloudDiskFile1 are skipped rather than
            // cast.
            if (item instanceof CloudDiskFile1) {
                attachments.add(ForwardHelper.toAttachment((CloudDiskFile1) item));
            }
        }
        return attachments;
    }
}
