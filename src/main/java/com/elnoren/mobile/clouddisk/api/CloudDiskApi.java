/*
 * Declares the cloud-disk HTTP calls for Retrofit. The read and save calls are GETs that put every
 * argument in the query string and return LiveData of ApiResponse. The two uploads POST a
 * multipart body and return the raw answer as a String through a Call. The save and checksum calls
 * take the token from getUserToken as "_token", and fldid names the target folder.
 */
package com.elnoren.mobile.clouddisk.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.network.ApiResponse;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The cloud-disk server: the user's token, folders, saving a file the disk holds into a folder,
 * finding a content by checksum, uploading.
 */
public interface CloudDiskApi {

    @GET("pan/token")
    LiveData<ApiResponse<UserToken>> getUserToken();

    /**
     * Lists the children of folder fldid for user puid. CloudFileListActivity passes "0" for the
     * top level.
     */
    @GET("pan/folders")
    LiveData<ApiResponse<List<CloudDiskFile1>>> getFolders(@Query("puid") String puid, @Query("fldid") String fldid);

    /**
     * Copies a file the disk already holds, named by srcPuid, fileId and resid, into folder fldid
     * of puid under the given name.
     */
    @GET("pan/file/save")
    LiveData<ApiResponse<CloudBaseResponse>> saveFileToCloud(@Query("puid") String puid, @Query("fldid") String fldid,
                                                             @Query("srcPuid") String srcPuid, @Query("fileId") String fileId,
                                                             @Query("resid") String resid, @Query("name") String name,
                                                             @Query("_token") String token);

    /**
     * The share-path variant of saveFileToCloud. It also carries shareid and takes no name.
     */
    @GET("pan/share/save")
    LiveData<ApiResponse<CloudBaseResponse>> shareFileToCloud(@Query("puid") String puid, @Query("fldid") String fldid,
                                                              @Query("shareid") String shareid, @Query("resid") String resid,
                                                              @Query("srcPuid") String srcPuid, @Query("fileId") String fileId,
                                                              @Query("_token") String token);

    /**
     * Asks whether the server already holds content with this checksum. FileCrcResponse tells
     * which object holds it.
     */
    @GET("pan/file/crc")
    LiveData<ApiResponse<FileCrcResponse>> checkFileCrc(@Query("puid") String puid, @Query("_token") String token,
                                                        @Query("crc") String crc);

    /**
     * Creates a file from content the server already holds, by checksum and size, without sending
     * the bytes. This variant names a share, while createFileByCrc does not.
     */
    @GET("pan/share/saveByCrc")
    LiveData<ApiResponse<CloudUploadResponse>> saveFileByCrc(@Query("puid") String puid, @Query("size") long size,
                                                             @Query("name") String name, @Query("shareid") String shareid,
                                                             @Query("crc") String crc, @Query("fldid") String fldid,
                                                             @Query("_token") String token);

    @GET("pan/file/createByCrc")
    LiveData<ApiResponse<CloudUploadResponse>> createFileByCrc(@Query("puid") String puid, @Query("size") long size,
                                                               @Query("name") String name, @Query("filename") String filename,
                                                               @Query("time") long time, @Query("crc") String crc,
                                                               @Query("fldid") String fldid, @Query("_token") String token);

    /**
     * The caller builds the multipart body and parses the String answer.
     */
    @POST("pan/file/upload")
    Call<String> uploadFile(@Body MultipartBody body);

    @POST("pan/share/upload")
    Call<String> uploadFileWithShare(@Body MultipartBody body);
}
