/*
 * Builds a Retrofit instance with Gson conversion and posts its callbacks to the main looper, so
 * enqueue callbacks can touch views directly. Each call builds a new instance.
 */
package dhn.test.com.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The content server's client; replies arrive on the main thread.
 */
public class ApiClient
{
	// each request carries its full URL from UrlBuilder, so the base URL is never used
	private static final String BASE_URL = "http://localhost/";

	public static Retrofit getClient()
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		return new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(new Executor()
				{
					@Override
					public void execute(Runnable command)
					{
						mainHandler.post(command);
					}
				})
				.build();
	}
}
