package com.taldarel.dailystatus.CommonData;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The content server's calls. Each endpoint is given by name (LauncherActivity's statics) and
 * resolved against the base URL; every reply is JSON with "success" "1" when it is good.
 */
public interface RetrofitInterface {

    @GET
    Call<ResponseBody> getStartData(@Url String url);

    /**
     * Sends category as a form field; the three posts differ only in the endpoint given.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postParticleVideoApi(@Url String url, @Field("category") String category);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postSpectrumVideoApi(@Url String url, @Field("category") String category);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postRingtoneApi(@Url String url, @Field("category") String category);
}
