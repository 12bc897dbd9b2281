/*
 * Declares a GET of the editor version that returns LiveData, so its Retrofit instance needs a
 * LiveData call adapter.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.editor.bean.EditorUpdateResponse;
import com.elnoren.network.ApiResponse;

import retrofit2.http.GET;

/**
 * 编辑器页面的版本查询。
 */
public interface EditorUpdateApi {
    @GET("editor/version")
    LiveData<ApiResponse<Data<EditorUpdateResponse>>> getEditorUpdate();
}
