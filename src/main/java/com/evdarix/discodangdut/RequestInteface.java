/*
 * Retrofit interface whose single GET call fetches any full URL as a raw response body.
 */
package com.evdarix.discodangdut;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RequestInteface {
    @GET
    Call<ResponseBody> getResultAppDataAsJSON(@Url String url);
}
