/*
 * Opens a course screen from a JSON description of a course. The student path builds a Clazz
 * holding a Course and starts StudentCourseActivity, while the teacher path builds only a Course
 * and starts one of two teacher activities. Both paths strip any prefix ending in "_fy_" from ids,
 * and both clear the mirror settings in FanyaCommonConfig unless "isMirror" is 1. Malformed JSON
 * is only logged, and no screen opens.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.FanyaCommonConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.fanzhou.util.TextUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CourseLauncher {

	public static void openStudentCourse(Context context, String courseJson) {
		Clazz clazz = new Clazz();
		Course course = new Course();
		try {
			JSONObject jsonObj = new JSONObject(courseJson);
			String id = jsonObj.optString("classid");
			String courseid = jsonObj.optString("courseid");
			String bbsid = jsonObj.optString("bbsid");
			String coursename = jsonObj.optString("coursename");
			String teacherfactor = jsonObj.optString("teacherfactor");
			String images = jsonObj.optString("imageUrl");
			int isthirdaq = jsonObj.optInt("isthirdaq");

			clazz.id = id;
			clazz.isthirdaq = isthirdaq;
			// Keeps only the text after the first "_fy_": for "abc_fy_123" indexOf gives 3, end is
			// 7 and the id becomes "123". An id with this marker also forces isthirdaq to 0,
			// whatever the JSON said.
			if (!TextUtil.isEmpty(id)) {
				int preskipIndex = id.indexOf("_fy_");
				if (preskipIndex > -1) {
					int end = preskipIndex + 4;
					clazz.id = id.substring(end);
					clazz.isthirdaq = 0;
				}
			}
			clazz.bbsid = bbsid;
			clazz.chatid = jsonObj.optString("chatid");
			clazz.name = jsonObj.optString("classname");

			course.id = courseid;
			if (!TextUtil.isEmpty(courseid)) {
				int preskipIndex = courseid.indexOf("_fy_");
				if (preskipIndex > -1) {
					int end = preskipIndex + 4;
					course.id = courseid.substring(end);
				}
			}

			// A missing "isMirror" reads as 0, so any course not marked as mirrored clears the
			// mirror info held in FanyaCommonConfig before the screen opens.
			course.isMirror = jsonObj.optInt("isMirror", 0);
			if(course.isMirror != 1){
				FanyaCommonConfig.setMirrorInfo(null,null,null,null,null,null);
			}

			course.name = coursename;
			course.imageurl = images;
			course.teacherfactor = teacherfactor;
			clazz.course = course;
			Intent intent = new Intent(context, StudentCourseActivity.class);
			// The student screen receives the whole Clazz as a Serializable extra under "clazz",
			// with the Course nested inside it.
			intent.putExtra("clazz", (Serializable) clazz);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public static void openTeacherCourse(Context context, String courseJson){
		openCourse(context, courseJson, false);
	}

	/**
	 * 老师（其它协同教师、辅导老师)，助教 打开课程
	 *
	 * @param openKnowledge 直接打开课程知识点
	 */
	public static void openCourse(Context context, String courseJson, boolean openKnowledge) {

		Course course = new Course();
		try {
			JSONObject jsonObj = new JSONObject(courseJson);
			String courseid = jsonObj.optString("courseid");
			String coursename = jsonObj.optString("coursename");
			String teacherfactor = jsonObj.optString("teacherfactor");
			String images = jsonObj.optString("imageUrl");

			course.id = courseid;
			if (!TextUtil.isEmpty(courseid)) {
				int preskipIndex = courseid.indexOf("_fy_");
				if (preskipIndex > -1) {
					int end = preskipIndex + 4;
					course.id = courseid.substring(end);
				}
			}
			course.isMirror = jsonObj.optInt("isMirror", 0);
			if(course.isMirror != 1){
				FanyaCommonConfig.setMirrorInfo(null,null,null,null,null,null);
			}

			course.name = coursename;
			course.imageurl = images;
			course.teacherfactor = teacherfactor;

			// When openKnowledge is true the knowledge-point screen opens; otherwise, as for every
			// openTeacherCourse call, the general teacher course screen opens.
			Intent intent = null;
			if (openKnowledge) {
				intent = new Intent(context, TeacherCourseKnowledgeActivity.class);
			} else {
				intent = new Intent(context, TeacherCourseActivity.class);

			}
			// Unlike the student path, the Course is passed alone, as a Parcelable extra under
			// "course".
			intent.putExtra("course", (Parcelable) course);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
