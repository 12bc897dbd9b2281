/*
 * Holds one class group's id, name and student count; TeacherCourseActivity lists it as name plus
 * count and deletes it by id. Equality is identity, since equals is not overridden.
 */
package com.elnoren.mobile.fanya.model;

/**
 * A group of a class.
 */
public class ClassManageGroup {
    private long groupId;
    private String groupName;
    private int groupStudentCount;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }
}
