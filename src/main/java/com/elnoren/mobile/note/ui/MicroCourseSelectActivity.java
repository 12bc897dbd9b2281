/*
 * A ListPickerActivity that loads the user's micro courses from a fixed address, lists them by
 * title and returns the picked one wrapped as an Attachment.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;

import com.elnoren.mobile.app.ListPickerActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 速课：选一个交回（"attachmentList"，类型 41）。
 */
public class MicroCourseSelectActivity extends ListPickerActivity<MicroCourse> {
    public static final String COURSES_URL = "https://app.elnoren.com/apis/microcourse/mine";

    @Override
    protected List<MicroCourse> loadItems() throws Exception {
        // The anonymous TypeToken keeps the generic List<MicroCourse> type, which getList needs to
        // parse the JSON into course objects.
        return getList(COURSES_URL, new TypeToken<List<MicroCourse>>() {}.getType());
    }

    @Override
    protected String label(MicroCourse item) {
        return item.getTitle();
    }

    @Override
    protected void onPicked(MicroCourse item) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_MICRO_COURSE);
        // The course's uuid becomes the attachment's cid, and the whole course object is attached
        // alongside it.
        attachment.setCid(item.getUuid());
        attachment.setAtt_micro_course(item);
        // putParcelableArrayListExtra needs an ArrayList, so the single attachment is wrapped in a
        // one-element list.
        finishWith(new Intent().putParcelableArrayListExtra("attachmentList", new ArrayList<>(Collections.singletonList(attachment))));
    }
}
