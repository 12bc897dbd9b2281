/*
 * Three GETs that take a full address through @Url and return the body as text; they differ only
 * in name.
 */
package com.elnoren.mobile.study.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 取原样文本的接口，地址由调用者拼好。
 */
public interface RawResourceApi {
	@GET
	Call<String> getRawPrimary(@Url String url);

	@GET
	Call<String> getRawSecondary(@Url String url);

	@GET
	Call<String> getRawTertiary(@Url String url);
}
