/*
 * Pages a grid of wallpaper thumbnails from a remote image API, loading more as the user scrolls
 * to the bottom. fetchImages sends a page request. Its callback appends the results to imageList,
 * stores the list and the server total in the MyApplication object and reads them back.
 * displayImages then turns the new entries into URL holders in ideaItems for IdeaAdapter. A null
 * entry at the end of ideaItems marks that more pages remain, and allLoaded and isLoading gate
 * further requests. A toolbar button opens GalleryActivity for a result once storage permission is
 * granted.
 */
package dhn.test.com.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dhn.tattoo.photo.R;
import com.google.gson.Gson;

import dhn.test.android.CustomGridLayoutManager;
import dhn.test.android.data.ImageListResponse;
import dhn.test.android.data.StringHolder;
import dhn.test.android.data.UrlBuilder;
import dhn.test.android.data.Wallpaper;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.IdeaAdapter;
import dhn.test.com.api.ApiClient;
import dhn.test.com.api.ApiService;
import dhn.test.com.photosuit.BaseActivity;
import dhn.test.com.photosuit.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class IdeasActivity extends BaseActivity {
    private TextView emptyText;
    private RecyclerView recyclerView;
    private IdeaAdapter adapter;
    private ImageView galleryButton;
    /**
     * Every wallpaper received so far, in page order. Index i here matches holder i in ideaItems,
     * which is why displayImages can start at lastPos.
     */
    private ArrayList<Wallpaper> imageList = new ArrayList<Wallpaper>();
    private int thumbnailSize = 720;
    /**
     * Thumbnail URL holders for the adapter, optionally followed by a single null entry that
     * stands for a loading row while more pages exist.
     */
    ArrayList<StringHolder> ideaItems = new ArrayList<StringHolder>();
    boolean handleImage = false;
    String pickAction = Intent.ACTION_PICK;
    /**
     * Total count reported by the server, parsed on each response. It is compared with the number
     * of holders to decide allLoaded.
     */
    int totalImages = 0;
    private boolean allLoaded = false;
    private int pageSize = 20;
    private int serverTotal = 0;
    private ApiService apiService;
    /**
     * True from the start of a request until onResponse or onFailure runs. While it is set, the
     * scroll listener starts no other page.
     */
    private boolean isLoading;
    int currentPage;
    CustomGridLayoutManager gridLayoutManager;
    NestedScrollView scrollView;

    /**
     * lastPos is the index of the first new wallpaper. Example with a total of 50 and a page size
     * of 20: the call with 0 adds 20 holders and, since 20 < 50, appends a null, giving 21
     * entries. The call with 20 drops that null, adds entries 20 to 39 and appends a new null. The
     * call with 40 adds 10 more; 50 >= 50 sets allLoaded, and no null is added.
     */
    private void displayImages(int lastPos) {

        Logger.debug(TAG, "displayImages: " + imageList.size() + " "
                + imageList.toString());
        int count = imageList.size();
        if (count > 0) {
            //remove loading img

            if (lastPos != 0 && ideaItems.get(ideaItems.size() - 1) == null) {
                // The lastPos check comes first, so the first page never reads a last entry while
                // ideaItems may still be empty. Later pages drop the trailing null before
                // appending.
                Logger.debug(TAG, "Remove Image displayImages: " + (ideaItems.size() - 1));
                ideaItems.remove(ideaItems.size() - 1);
                Logger.debug(TAG, "displayImages: ----idea data siz::: " + ideaItems.size() + " total images " + totalImages);
            }

            for (int i = lastPos; i < count; i++) {

                StringHolder stringHolder = new StringHolder();
                stringHolder.setValue(UrlBuilder.getWallpaperUrl(getActivity(), imageList.get(i), thumbnailSize, false));
                Logger.debug(TAG, "displayImages: " + UrlBuilder.getWallpaperUrl(getActivity(), imageList.get(i), thumbnailSize, false));
                ideaItems.add(stringHolder);
            }
            // The null is removed before this count and added after it, so the comparison counts
            // URL holders only.
            if (ideaItems.size() >= totalImages) {
                allLoaded = true;

            } else {
                ideaItems.add(null);

            }

            Logger.debug(TAG, "displayImages: count --- " + imageList.get(0).wallpaperName + " " + lastPos + " " + (count - 1));
            // The adapter gets the full lists plus the range lastPos to count - 1 of newly added
            // positions.
            adapter.setIdeas(ideaItems, lastPos, count - 1, imageList);
        }
    }

    private void initViews() {
        emptyText = (TextView) findViewById(R.id.imgNoMedia);
        recyclerView = (RecyclerView) findViewById(R.id.rv_idea);
        galleryButton = (ImageView) findViewById(R.id.ic_gallery);
        adapter = new IdeaAdapter(getActivity());
        gridLayoutManager = new CustomGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of any view type other than 0 take the whole row
                return (adapter.getItemViewType(position) != 0) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetState();
                if (!hasStoragePermission()) {
                    requestStoragePermission(AppConstants.STORAGE_PERMISSION);
                } else {

                    try {

                        setActionLocked(true);
                        final Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        // The flag makes GalleryActivity open full screen.
                        AppUtil.putBoolean(getActivity(), "isFromGallery", true);
                        intent.putExtra("action", pickAction);
                        intent.putExtra("isHandleimage", handleImage);
                        if (AppUtil.isNetworkAvailable(getActivity())) {
                            // When online, an ad gets the chance to run first and the screen opens
                            // from onReady; offline it opens at once. Both paths use request code
                            // 9824.
                            runAfterAd(getActivity(), new AdReadyListener() {
                                @Override
                                public void onReady() {
                                    startActivityForResult(intent, 9824);
                                }
                            });
                        } else {
                            startActivityForResult(intent, 9824);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }

            }
        });

    }


    /**
     * Replaces imageList with the list held in MyApplication and reads back the stored total. A
     * failed cast or call is only logged.
     */
    public void loadImageData(Context context) {
        try {
            MyApplication appState = ((MyApplication) context
                    .getApplicationContext());
            imageList.clear();
            imageList.addAll(appState.getImageList());
            serverTotal = appState.getTotalCount();
            Logger.debug(TAG, "getImageData: " + serverTotal);

        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * Keeps the list and total in the application object, so they outlive this activity.
     */
    public void saveImageData(Context context, ArrayList<Wallpaper> imageList, int serverTotal) {
        try {
            MyApplication appState = ((MyApplication) context
                    .getApplicationContext());
            appState.setImageList(imageList);
            appState.setTotalCount(serverTotal);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * lastPos is sent as the page value, as strings. It is also the start index later passed to
     * displayImages, so the two must agree. Progress is shown only when a request is made.
     */
    public void fetchImages(int lastPos) {
        // currentPage carries lastPos into the callback, which passes it to displayImages. Without
        // network nothing else happens: no progress is shown and isLoading is unchanged.
        currentPage = lastPos;
        if (AppUtil.isNetworkAvailable(getActivity())) {
            setLoading(true, getResources().getColor(R.color.white));

            try {
                isLoading = true;
                // The page and the page size are sent as strings, for example page "20" and size
                // "20" on the second request.
                HashMap<String, String> wallMap = UrlBuilder.buildImagesParams(getActivity(), String.valueOf(currentPage), String.valueOf(pageSize));
                Call<ImageListResponse> call = apiService.getImages(UrlBuilder.getImagesUrl(getActivity()), wallMap);
                call.enqueue(new Callback<ImageListResponse>() {
                    @Override
                    public void onResponse(Call<ImageListResponse> call, Response<ImageListResponse> response) {
                        isLoading = false;
                        // an HTTP error status comes with no body
                        if (response.body() == null) {
                            // Going through onFailure resets isLoading and the progress indicator,
                            // and shows the error message.
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        Logger.debug(TAG, "onResponse: Response data : " + new Gson(
                        ).toJson(response.body()));
                        Logger.debug(TAG, "onResponse: total wall photo " + response.body().totalCount);
                        // totalImages is updated whenever totalCount is present, even when the
                        // status carries no data.
                        if (response.body().totalCount != null)
                            totalImages = Integer.parseInt(response.body().totalCount);
                        try {
                            // statusCode 0 shows the empty text. Status 3 also records
                            // KEY_NO_SERVICE and shows a service alert. Status 1 or 2 with
                            // non-empty data appends the page and clears that flag. Anything else
                            // hides the empty text.
                            if (response != null && response.body().statusCode == 0) {
                                // Show empty text
                                if (emptyText.getVisibility() == View.GONE) {
                                    emptyText.setVisibility(View.VISIBLE);
                                }

                            } else if (response != null && response.body().statusCode == 3) {
                                if (emptyText.getVisibility() == View.GONE) {
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                                AppUtil.putBoolean(getActivity(), AppConstants.KEY_NO_SERVICE, true);
                                // Show no service alert popup
                                messageHelper.showServiceAlert(getActivity(), getString(R.string.no_service_available), false, true);

                            } else if (response != null && (response.body().statusCode == 1 || response.body().statusCode == 2)
                                    && response.body().data != null && !response.body().data.isEmpty()) {

                                Logger.debug(TAG, "onResponse: response " + response.body());
                                Logger.debug(TAG, "onResponse: imageData size: " + response.body().data.size());
                                if (emptyText.getVisibility() == View.VISIBLE) {
                                    emptyText.setVisibility(View.GONE);
                                }
                                AppUtil.putBoolean(getActivity(), AppConstants.KEY_NO_SERVICE, false);
                                // serverTotal changes only on this path, so other statuses save
                                // the earlier value below.
                                serverTotal = Integer.valueOf(response.body().totalCount);
                                for (int i = 0; i < response.body().data.size(); i++) {
                                    imageList.add(response.body().data.get(i));
                                }

                            } else if (emptyText.getVisibility() == View.VISIBLE) {
                                emptyText.setVisibility(View.GONE);
                            }
                            // These steps run for every status. If no data was added, currentPage
                            // equals the size of imageList. displayImages then adds no holders,
                            // but it still drops and re-adds the placeholder and re-checks
                            // allLoaded.
                            saveImageData(getActivity(), imageList, serverTotal);
                            loadImageData(getActivity());
                            displayImages(currentPage);
                            setLoading(false, getResources().getColor(R.color.white));
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ImageListResponse> call, Throwable t) {
                        Logger.debug(TAG, "onFailure: ");
                        isLoading = false;
                        setLoading(false, getResources().getColor(R.color.white));
                        messageHelper.showMessage(getActivity(), getString(R.string.no_service_available));
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dashboard);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        initViews();
        // apiService is created before the first fetchImages call, which uses it.
        apiService = ApiClient.getClient().create(ApiService.class);
        if (AppUtil.isNetworkAvailable(getActivity())) {
            fetchImages(0);
        } else {
            messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Fires only once the bottom of the last child is reached and the scroll moved
                    // down. "Reached" means scrollY is at least that child's height minus the
                    // viewport height.
                    if (scrollY>=(v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&scrollY > oldScrollY) {
                        Logger.debug(TAG, "scrolled22==>");

                        int visibleItemCount = gridLayoutManager.getChildCount();
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                        Logger.debug(TAG, "user_scroll__" + isLoading + "_visible_" + visibleItemCount + "_past_visible_" + pastVisibleItems);
                        // The next page starts at totalItemCount - 1, which becomes lastPos in
                        // displayImages. No fetch happens while a page is loading or once allLoaded
                        // is set.
                        if ((visibleItemCount + pastVisibleItems) == totalItemCount) {
                            if (!allLoaded && !isLoading)
                                fetchImages(totalItemCount - 1);
                        } else {
                            Logger.debug(TAG, "loadMorePhotos==>else");
                        }
                    }
                }
            }

        });

        if (AppUtil.isNetworkAvailable(getActivity())) {
            loadBannerAd(R.id.adLayout);

        }
    }
}
