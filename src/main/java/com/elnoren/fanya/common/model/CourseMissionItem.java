/*
 * Holds one row of a course mission list (an int type code, a group, a mission and a fold flag)
 * and lets Android pass it between components as a Parcelable. The Parcel constructor rebuilds the
 * object by reading fields in exactly the order writeToParcel writes them: type, group, mission,
 * then the fold byte. The static getMissionIcon uses no instance state and maps a mission state
 * and type code to a drawable resource id.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.R;

public class CourseMissionItem implements Parcelable {
    private int type;
    private StudentMissionGroup group;
    private StudentMission mission;
    /**
     * Fold flag for the row; it is carried through the parcel as a single byte.
     */
    private boolean isFold;

    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StudentMissionGroup getGroup() {
        return group;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    public StudentMission getMission() {
        return mission;
    }

    public void setMission(StudentMission mission) {
        this.mission = mission;
    }

    public CourseMissionItem() {
    }

    /**
     * Must read in the same order writeToParcel writes. If one side is reordered without the
     * other, values land in the wrong fields or the nested Parcelable read fails. Each nested
     * object is read with its own class's loader so its CREATOR can be found.
     */
    protected CourseMissionItem(Parcel in) {
        type = in.readInt();
        group = in.readParcelable(StudentMissionGroup.class.getClassLoader());
        mission = in.readParcelable(StudentMission.class.getClassLoader());
        // Any nonzero byte counts as folded, matching the 1/0 written in writeToParcel.
        isFold = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<CourseMissionItem> CREATOR = new Creator<CourseMissionItem>() {
        @Override
        public CourseMissionItem createFromParcel(Parcel in) {
            return new CourseMissionItem(in);
        }

        @Override
        public CourseMissionItem[] newArray(int size) {
            return new CourseMissionItem[size];
        }
    };

    /**
     * A missionState of 2 selects the gray icon set, and any other state selects the normal set. A
     * type code with no case falls to the default icon of that set. For example, state 2 with type
     * 19 gives course_task_work_gray, and state 0 with type 19 gives course_task_work_normal.
     */
    public static int getMissionIcon(int missionState, int missionType) {
        // Both switches end in a default branch, so this starting value is always overwritten
        // before the return.
        int iconId = R.drawable.course_task_default_normal;
        boolean isMissionFinish = (missionState == 2);
        if (!isMissionFinish) {
            switch (missionType) {
                case 19:
                    iconId = R.drawable.course_task_work_normal;
                    break;
                case 21:
                    iconId = R.drawable.course_task_exam_active_normal;
                    break;
                case 27:
                    iconId = R.drawable.course_task_ware_normal;
                    break;
                // In this normal set, type 40 maps to the pptactive icon. In the gray set, 40 maps
                // to pptclass instead.
                case 40:
                    iconId = R.drawable.course_task_pptactive_normal;
                    break;
                case 42:
                    iconId = R.drawable.course_task_test_normal;
                    break;
                case 4:
                    iconId = R.drawable.course_task_answer_normal;
                    break;
                case 45:
                    iconId = R.drawable.course_task_notice_normal;
                    break;
                case 43:
                    iconId = R.drawable.course_task_vote_normal;
                    break;
                case 11:
                    iconId = R.drawable.course_task_select_normal;
                    break;
                case 5:
                    iconId = R.drawable.course_task_discuss_normal;
                    break;
                case 2:
                    iconId = R.drawable.course_task_sign_in_normal;
                    break;
                case 44:
                    iconId = R.drawable.course_task_resource_normal;
                    break;
                case 35:
                    iconId = R.drawable.course_task_group_normal;
                    break;
                case 46:
                    iconId = R.drawable.course_task_feed_back_normal;
                    break;
                case 17:
                    iconId = R.drawable.course_task_live_normal;
                    break;
                case 14:
                    iconId = R.drawable.course_task_question_normal;
                    break;
                case 47:
                    iconId = R.drawable.course_task_timer_normal;
                    break;
                case 23:
                    iconId = R.drawable.course_task_mark_normal;
                    break;
                default:
                    iconId = R.drawable.course_task_default_normal;
                    break;
            }
        } else {
            switch (missionType) {
                case 19:
                    iconId = R.drawable.course_task_work_gray;
                    break;
                case 21:
                    iconId = R.drawable.course_task_exam_active_gray;
                    break;
                case 27:
                    iconId = R.drawable.course_task_ware_gray;
                    break;
                case 40:
                    iconId = R.drawable.course_task_pptclass_gray;
                    break;
                case 42:
                    iconId = R.drawable.course_task_test_gray;
                    break;
                case 4:
                    iconId = R.drawable.course_task_answer_gray;
                    break;
                case 45:
                    iconId = R.drawable.course_task_notice_gray;
                    break;
                case 43:
                    iconId = R.drawable.course_task_vote_gray;
                    break;
                case 11:
                    iconId = R.drawable.course_task_select_gray;
                    break;
                case 5:
                    iconId = R.drawable.course_task_discuss_gray;
                    break;
                // Type 41 has a case only in the gray set. With any state other than 2 it gets the
                // default normal icon.
                case 41:
                    iconId = R.drawable.course_task_pptactive_gray;
                    break;
                case 2:
                    iconId = R.drawable.course_task_sign_in_gray;
                    break;
                case 44:
                    iconId = R.drawable.course_task_resource_gray;
                    break;
                case 35:
                    iconId = R.drawable.course_task_group_gray;
                    break;
                case 46:
                    iconId = R.drawable.course_task_feed_back_gray;
                    break;
                case 17:
                    iconId = R.drawable.course_task_live_gray;
                    break;
                case 14:
                    iconId = R.drawable.course_task_question_gray;
                    break;
                case 47:
                    iconId = R.drawable.course_task_timer_gray;
                    break;
                case 23:
                    iconId = R.drawable.course_task_mark_gray;
                    break;
                default:
                    iconId = R.drawable.course_task_default_gray;
                    break;
            }
        }

        return iconId;
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents such as file descriptors are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeInt(type);
        // The caller's flags are passed on to the nested group and mission when they write
        // themselves.
        dest.writeParcelable(group, flags);
        dest.writeParcelable(mission, flags);
        // The boolean is stored as a byte: 1 for folded, 0 for not.
        dest.writeByte((byte) (isFold ? 1 : 0));
    }
}
