/*
 * A Retrofit interface whose two GET requests take their full URL per call. One sends a custom
 * User-Agent header; the other adds every map entry as a query parameter.
 */
package dhn.test.com.api;

import dhn.test.android.data.CategoryResponse;
import dhn.test.android.data.ImageListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The content server's requests.
 */
public interface ApiService
{
	@GET
	Call<CategoryResponse> getCategories(@Url String url, @Header("User-Agent") String userAgent);

	@GET
	Call<ImageListResponse> getImages(@Url String url, @QueryMap Map<String, String> params);
}
