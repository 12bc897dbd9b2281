/*
 * A Retrofit service whose relative paths resolve against the base URL the builder sets. Every
 * call names the user by puid and returns a Call that the caller runs.
 */
package com.elnoren.mobile.contacts.api;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The contacts server: the user's friends, people search, friend requests.
 */
public interface ContactsApi {

    @GET("contacts/friends")
    Call<List<ContactPersonInfo>> getFriends(@Query("puid") String puid);

    @GET("contacts/search")
    Call<List<ContactPersonInfo>> searchPersons(@Query("puid") String puid, @Query("keyword") String keyword);

    /**
     * Sends both puids as form fields.
     */
    @FormUrlEncoded
    @POST("contacts/addFriend")
    Call<ContactPersonInfo> addFriend(@Field("puid") String puid, @Field("friendPuid") String friendPuid);
}
