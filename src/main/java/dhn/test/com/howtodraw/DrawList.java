/*
 * Shows a three-column grid of drawing categories loaded from a web API. onCreate builds the views
 * and the Retrofit service, then calls loadCategories when the network is up, or shows a
 * connection alert otherwise. The response callback keeps only categories whose rawName splits on
 * "-" into exactly two parts. For each kept one it sets a difficulty from the first part and a
 * title-cased name from the second, appends it to categories and hands the list to the adapter. A
 * banner ad is loaded when the network is available.
 */
package dhn.test.com.howtodraw;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dhn.tattoo.photo.R;
import com.google.gson.Gson;

import dhn.test.android.CustomGridLayoutManager;
import dhn.test.android.data.Category;
import dhn.test.android.data.CategoryResponse;
import dhn.test.android.data.UrlBuilder;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.CategoryAdapter;
import dhn.test.com.api.ApiClient;
import dhn.test.com.api.ApiService;
import dhn.test.com.photosuit.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

public class DrawList extends BaseActivity {
    public DrawList() {
    }

    private ImageView galleryButton;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private ApiService apiService;
    CustomGridLayoutManager layoutManager;
    TextView titleText;
    NestedScrollView scrollView;

    /**
     * Must run after setContentView, since it looks views up. It also builds the adapter that
     * showCategories later fills and hides the gallery icon.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_idea);
        galleryButton = (ImageView) findViewById(R.id.ic_gallery);
        titleText = (TextView) findViewById(R.id.tvtitle);
        titleText.setText(R.string.htd_header);
        adapter = new CategoryAdapter(getActivity());
        layoutManager = new CustomGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        galleryButton.setVisibility(View.GONE);
    }

    private void showCategories() {
        // Hands the field's list itself to the adapter, so the adapter sees the same list that
        // loadCategories appends to.
        adapter.setCategories(categories);
    }

    /**
     * Accumulates parsed categories; loadCategories only appends to it and never clears it.
     */
    ArrayList<Category> categories = new ArrayList<>();

    public void loadCategories() {
        // Without a network the method does nothing: no loader and no message are shown.
        if (AppUtil.isNetworkAvailable(getActivity())) {
            try {
                // The loader shown here is cleared in onResponse or onFailure.
                setLoading(true, getResources().getColor(R.color.white));
                // The request uses the category URL and the stored "User_Agent" preference, which
                // is empty when unset. enqueue runs the request asynchronously, and Retrofit on
                // Android delivers the callbacks on the main thread.
                apiService.getCategories(UrlBuilder.getCategoryUrl(getActivity()), AppUtil.getStringPref(getActivity(), "User_Agent", "")).enqueue(new Callback<CategoryResponse>() {
                    @Override
                    public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                        // an HTTP error status comes with no body
                        if (response.body() == null) {
                            // Routing a missing body to onFailure means both cases clear the
                            // loader and show the no-service message.
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        Logger.debug(TAG, "onResponse: ----" + response.body().status);
                        Logger.debug(TAG, "onResponse: Response data : " + new Gson().toJson(response.body()));
                        if (response != null) {
                            // A status other than 1 leaves the list untouched, but the loader is
                            // still cleared below.
                            if (response.body().status == 1) {
                                if (response.body().data != null) {
                                    if (response.body().data.categories != null) {
                                        if (!response.body().data.categories.isEmpty()) {
                                            for (int ij = 0; ij < response.body().data.categories.size(); ij++) {
                                                if (response.body().data.categories.get(ij).rawName != null) {
                                                    if (response.body().data.categories.get(ij).rawName.length() != 0) {
                                                        if (response.body().data.categories.get(ij).rawName.contains("-")) {
                                                            // Example: rawName "2-big_cat" splits into "2" and
                                                            // "big_cat", giving difficulty "Medium" and the name
                                                            // toTitleCase("big cat"). A rawName such as "1-a-b"
                                                            // yields three segments and is skipped.
                                                            String[] segments = response.body().data.categories.get(ij).rawName.split("-");
                                                            if (segments.length == 2) {
                                                                if (segments[0].equalsIgnoreCase("1")) {
                                                                    response.body().data.categories.get(ij).difficulty = "Easy";
                                                                } else if (segments[0].equalsIgnoreCase("2")) {
                                                                    response.body().data.categories.get(ij).difficulty = "Medium";
                                                                } else if (segments[0].equalsIgnoreCase("3")) {
                                                                    response.body().data.categories.get(ij).difficulty = "Hard";
                                                                } else {
                                                                    // Any level other than "1", "2" or "3" falls back to
                                                                    // "Easy".
                                                                    response.body().data.categories.get(ij).difficulty = "Easy";
                                                                }
                                                                response.body().data.categories.get(ij).name = AppUtil.toTitleCase(segments[1].replaceAll("_", " "));
                                                                // The response's own Category object is added, with
                                                                // its difficulty and name changed in place.
                                                                categories.add(response.body().data.categories.get(ij));
                                                                Logger.debug(TAG, "onResponse:  dataCat size: " + categories.size());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // An empty result leaves the adapter unchanged.
                                if (categories.size() != 0) {
                                    showCategories();
                                }
                            }
                            setLoading(false, getResources().getColor(R.color.white));
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoryResponse> call, Throwable t) {
                        Logger.debug(TAG, "onFailure: ");
                        setLoading(false, getResources().getColor(R.color.white));
                        messageHelper.showMessage(getActivity(), getString(R.string.no_service_available));
                    }
                });

            } catch (Exception e) {
                // Exceptions thrown while building or enqueuing the call are logged here and not
                // shown to the user.
                Logger.debug(TAG, "getImages: " + e.getMessage());

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dashboard);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        initViews();
        // The service must exist before loadCategories runs, because that method calls it.
        apiService = ApiClient.getClient().create(ApiService.class);
        Logger.debug(TAG, "onCreate: ideaData :" + categories.size());
        if (AppUtil.isNetworkAvailable(getActivity())) {
            // categories is a new field for each instance, so it is empty when onCreate runs and
            // loadCategories is taken.
            if (categories.size() == 0) {

                loadCategories();
            } else {
                showCategories();
            }
        } else {
            messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // The banner needs a network, so it is skipped offline, like the category load.
        if (AppUtil.isNetworkAvailable(getActivity())) {
            loadBannerAd(R.id.adLayout);
        }
    }
}
