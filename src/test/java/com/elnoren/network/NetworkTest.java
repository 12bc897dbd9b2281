/*
 * Checks that builders from RetrofitFactory reach StubServer through the Sso interface. One test
 * checks the default String body against a custom BaseResponseParser. The other checks that
 * cookies set by earlier responses go out on later requests and can be read through CookieHelper.
 */
package com.elnoren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.network.callback.BaseResponseParser;
import com.elnoren.network.util.CookieHelper;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Retrofit requires the base URL to end in a slash so that relative paths such as sso/captcha
     * can be resolved.
     */
    private static final String SSO = "https://sso.study.example/";

    interface Sso {
        @GET("sso/captcha")
        Call<String> captcha(@Query("uname") String uname);

        @FormUrlEncoded
        @POST("sso/login")
        Call<String> login(@Field("uname") String uname, @Field("password") String password);

        @GET
        Call<String> open(@Url String url);

        @GET("sso/user")
        Call<String> user();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void retrofitServiceReachesTheServerOfTheSettingAndItsParserTakesEffect() throws Exception {
        Sso sso = RetrofitFactory.createBuilder().baseUrl(SSO).create(Sso.class);
        // Without a custom parser, the body is the raw response text.
        assertTrue(sso.captcha("student1").execute().body().contains("验证码已发送"));

        String message = RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser<String>() {
                    @Override
                    public String parse(ResponseBody responseBody) throws IOException {
                        // Returns only the msg field; getAsJsonObject throws if the body is not a
                        // JSON object.
                        return JsonParser.parseString(responseBody.string()).getAsJsonObject().get("msg").getAsString();
                    }
                })
                .baseUrl(SSO).create(Sso.class).captcha("nobody").execute().body();
        assertEquals("账号不存在", message);
    }

    @Test
    public void cookiesOfAResponseAreSentOnTheNextRequestAndSeenByCookieHelper() throws Exception {
        Sso sso = RetrofitFactory.createBuilder().baseUrl(SSO).create(Sso.class);
        String login = sso.login("student1", "123456").execute().body();
        // The session cookie checked below is only expected after the login response and this
        // follow-up request.
        sso.open(JsonParser.parseString(login).getAsJsonObject().get("url").getAsString()).execute();

        assertTrue(CookieHelper.getCookie2(SSO).contains("sso_session="));
        // user() sends no credentials of its own, so the stored session cookie must come along
        // with it.
        assertTrue(sso.user().execute().body().contains("李雷"));
    }
}
