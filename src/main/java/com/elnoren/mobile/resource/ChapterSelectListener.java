/*
 * Callback that receives the chosen ChildrenBean list together with a ztid and an app-info JSON
 * string.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;

import java.util.List;

public interface ChapterSelectListener {
    void onChapterSelected(List<ChildrenBean> list, String ztid, String appInfoJson);
}
