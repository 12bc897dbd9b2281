/*
 * A response holding a result code and a message, plus the class's teachers and assistants as two
 * member lists; only the code and the message have setters.
 */
package com.elnoren.fanya.common.model;

import java.util.List;

public class TeacherListData {
    private int result;
    private String msg;
    private List<StudentClassMember> teamTeacherData;
    private List<StudentClassMember> teamAssistantData;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<StudentClassMember> getTeamTeacherData() {
        return teamTeacherData;
    }

    public List<StudentClassMember> getTeamAssistantData() {
        return teamAssistantData;
    }
}
