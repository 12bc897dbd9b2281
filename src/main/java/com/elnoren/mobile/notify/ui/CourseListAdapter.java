/*
 * Shows courses as list rows built from the item_my_course layout, each with the course name,
 * teacher text, a resized picture URL, a student count and a tag toggled by class state. getView
 * inflates a row once, keeps its child views in a ViewHolder stored as the view tag, and refills
 * them on every call. A CourseClickListener can be set, and SelCourseFragment is the type the
 * setter accepts.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;

import java.util.List;
import java.util.regex.Pattern;

public class CourseListAdapter extends BaseAdapter {
    private List<Course> courses;

    private CourseClickListener listener; // 点击事件回调接口

    public CourseListAdapter(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return getCourse(position);
    }

    /**
     * Expects a non-null list and a position from 0 to getCount() - 1. Both getItem and getView
     * read rows through this method.
     */
    public Course getCourse(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids follow the order of the list, not the course.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder = null;
        // A fresh row is inflated only when no recycled view is given. A recycled row carries its
        // ViewHolder in its tag, so findViewById runs once per inflated row.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_my_course, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Course course = getCourse(position);

        List<Clazz> clazzList = course.clazzList;
        // Each pass writes to the same two views, so the last class in clazzList decides the count
        // shown and whether the tag is visible. A state of 1 shows the tag.
        for (Clazz clazz : clazzList) {
            holder.numCount.setText(clazz.studentcount + "");
            if (clazz.state == 1) {
                holder.tagSelf.setVisibility(View.VISIBLE);
            } else {
                holder.tagSelf.setVisibility(View.GONE);
            }
        }

        holder.name.setText(course.name);
        holder.introduction.setText(course.teacherfactor);
        String imgurl = course.imageurl;
        // Maps the image URL to a 100x100 variant, e.g. ".../origin/..." becomes
        // ".../100_100cQ50/...". A course without a picture keeps a null URL.
        if (imgurl == null) {
        } else if (course.imageurl.contains("origin")) {
            imgurl = course.imageurl.replace("origin", "100_100cQ50");
        } else if (course.imageurl.contains("star3")) {
            // For star3 URLs, the first size token becomes 100_100c. The token is two numbers of
            // two or more digits joined by '_', followed by any run of the characters c, | or f
            // and then any run of Q, 5 or 0. For example, 640_360cQ50 turns into 100_100c. URLs
            // with neither marker are passed on unchanged.
            imgurl = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*")
                    .matcher(course.imageurl)
                    .replaceFirst("100_100c");
        }
        holder.avatar.setImage(imgurl);
        return convertView;
    }

    /**
     * The argument is stored in a CourseClickListener field, so SelCourseFragment has to implement
     * that interface.
     */
    public void setListener(SelCourseFragment listener) {
        this.listener = listener;
    }

    /**
     * Caches a row's child views so they are looked up once, when the row is inflated.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView iconNext;
        public TextView numCount;// 课程参与人数
        public CheckBox selectedBox;// 课程选择框
        public GroupAvatar avatar; // 课程头像
        public TextView name; // 课程名
        public TextView introduction; // 课程表述
        public TextView checkArea; // 课程选择推荐区域
        public TextView tagSelf;//标记我是课程创建者

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            iconNext = (ImageView) rootView.findViewById(R.id.icon_next);
            numCount = (TextView) rootView.findViewById(R.id.tv_num_count);
            selectedBox = (CheckBox) rootView.findViewById(R.id.cb_selected);
            avatar = (GroupAvatar) rootView.findViewById(R.id.ivIcon);
            name = (TextView) rootView.findViewById(R.id.tvName);
            introduction = (TextView) rootView
                    .findViewById(R.id.tvIntroduction);
            checkArea = (TextView) rootView.findViewById(R.id.vCheckArea);
            tagSelf = (TextView) rootView.findViewById(R.id.tvTagSelf);
        }
    }

    public interface CourseClickListener {
        public void onCourseSelected(Course course);
    }

}
