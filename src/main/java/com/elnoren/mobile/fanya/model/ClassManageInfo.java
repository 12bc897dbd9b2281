/*
 * Carries one class's management data as filled in by its setters. Only the student count,
 * invitation code, class name and group list have getters, and these are what the class screen
 * shows.
 */
package com.elnoren.mobile.fanya.model;

import java.util.List;

/**
 * A class as its teacher manages it: its name, counts, invitation and groups.
 */
public class ClassManageInfo {
    /**
     * Number of students in the class, shown in the class summary line.
     */
    private int studentCount;
    private int review;
    private int alertClazzDetail;
    private String clsInviteCodeImg;
    private int addStudentBycouseSet;
    private int enableInvitecode;
    private int isMoreStudet;
    /**
     * Invitation code text, shown to the teacher together with the class name and student count.
     */
    private String clsInviteCode;
    private String clazzName;
    private int groupPower;
    private int isretire;
    /**
     * Null until setGroup is called. getGroup returns this list itself, not a copy, and
     * TeacherCourseActivity copies its items into its own list.
     */
    private List<ClassManageGroup> group;

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public void setAlertClazzDetail(int alertClazzDetail) {
        this.alertClazzDetail = alertClazzDetail;
    }

    public void setClsInviteCodeImg(String clsInviteCodeImg) {
        this.clsInviteCodeImg = clsInviteCodeImg;
    }

    public void setAddStudentBycouseSet(int addStudentBycouseSet) {
        this.addStudentBycouseSet = addStudentBycouseSet;
    }

    public void setEnableInvitecode(int enableInvitecode) {
        this.enableInvitecode = enableInvitecode;
    }

    public void setIsMoreStudet(int isMoreStudet) {
        this.isMoreStudet = isMoreStudet;
    }

    public String getClsInviteCode() {
        return clsInviteCode;
    }

    public void setClsInviteCode(String clsInviteCode) {
        this.clsInviteCode = clsInviteCode;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setGroupPower(int groupPower) {
        this.groupPower = groupPower;
    }

    public void setIsretire(int isretire) {
        this.isretire = isretire;
    }

    public List<ClassManageGroup> getGroup() {
        return group;
    }

    public void setGroup(List<ClassManageGroup> group) {
        this.group = group;
    }
}
