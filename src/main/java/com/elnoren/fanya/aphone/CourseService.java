/*
 * A Retrofit interface: getTeacherList sends GET gas/clazz/teachers with the courseid and clazzid
 * query parameters and returns the response wrapped in LiveData.
 */
package com.elnoren.fanya.aphone;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.network.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CourseService {
    @GET("gas/clazz/teachers")
    LiveData<ApiResponse<TeacherListData>> getTeacherList(@Query("courseid") String courseId, @Query("clazzid") String clazzId);
}
