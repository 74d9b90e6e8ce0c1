/*
 * Shows the drawing steps of one category, passed in as JSON, as pages of a pager with paging
 * disabled, so this class changes pages only through the previous, next and finish buttons.
 * onCreate parses the category, wires the buttons and the pager, resets the saved page to 0 and
 * calls updatePageState(0). After that, each page change reaches updatePageState through the
 * page-change listener, which sets button visibility, tint and the page label. Every button press
 * is counted and may show an interstitial. Finish also saves the page reached and closes the
 * screen once the ad flow reports ready.
 */
package dhn.test.com.howtodraw;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dhn.tattoo.photo.R;
import com.google.gson.Gson;

import dhn.test.android.Views.NestingViewPager;
import dhn.test.android.data.Category;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.ImagePagerAdapter;
import dhn.test.com.photosuit.BaseActivity;

public class DashboardActivity extends BaseActivity {
    private ImageLoader imageLoader;
    private String tag = DashboardActivity.class.getSimpleName();
    private NestingViewPager viewPager;
    private ImageView prevButton, nextButton;
    /**
     * Taken from the "main_category_name" extra and passed to the adapter unchanged; it stays null
     * when the extra is absent.
     */
    private String mainCategoryName;
    /**
     * Parsed from the "categoryInfoClass" extra. Its stepData.steps list drives the page count,
     * the button states and the adapter's content.
     */
    private Category category;
    private TextView pageNumberText;
    private TextView titleText;
    private ImageView finishButton;

    /**
     * The tint helpers multiply the icon's colours by white to show it at full colour, or by gray
     * to show it dimmed. They change only the colour filter, never visibility.
     */
    private void highlightPrevIcon() {
        prevButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void dimNextIcon() {
        nextButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    private void highlightNextIcon() {
        nextButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void dimPrevIcon() {
        prevButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Sets the visibility and tint of the nav buttons for the page at position, then writes the
     * "n/total" label. With one step, next is hidden, finish shown and both icons are dimmed. The
     * last page makes finish visible. Example: position 2 of 5 steps shows "3/5".
     */
    public void updatePageState(int position) {
        // An empty step list takes the outer else branch: next is hidden and both icons are
        // dimmed, and the label still reads "1/0" at position 0.
        if (category.stepData.steps.size() > 0) {
            if (category.stepData.steps.size() == 1) {
                dimNextIcon();
                dimPrevIcon();
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
            } else if (position == 0) { //it is at the 1st page
                nextButton.setVisibility(View.VISIBLE);
                dimPrevIcon();
                highlightNextIcon();
            } else if (position + 1 == category.stepData.steps.size()) {
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                highlightPrevIcon();
                highlightNextIcon();
            } else {
                // A middle page restores next but does not hide finish; only the prev handler
                // hides finish again.
                nextButton.setVisibility(View.VISIBLE);
                highlightNextIcon();
                highlightPrevIcon();
            }
        } else {
            nextButton.setVisibility(View.GONE);
            dimPrevIcon();
            dimNextIcon();
        }
        if (pageNumberText != null) {
            pageNumberText.setText((position + 1) + "/" + category.stepData.steps.size());
        }
    }

    /**
     * One listener serves all three buttons and tells them apart by identity with the stored
     * views.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finish is hidden and next restored only when the pager moves back, so a single step
            // keeps its finish.
            if (v == prevButton) {
                countUserAction();
                checkInterstitialAd();
                // On the first page, a prev click is still counted and may show an ad, but the
                // page does not move.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    finishButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            } else if (v == nextButton) {
                countUserAction();
                checkInterstitialAd();
                if (viewPager.getCurrentItem() < category.stepData.steps.size()) {
                    // Changing the current item fires onPageSelected on the listener below, which
                    // refreshes the buttons and the label for the new page.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            } else if (v == finishButton) {
                countUserAction();
                checkInterstitialAd();
                // The page reached is saved before the interstitial. finish() runs only from
                // onReady.
                AppUtil.putInt(getActivity(), "category_page", viewPager.getCurrentItem());
                runAfterAd(getActivity(), new AdReadyListener() {
                    @Override
                    public void onReady() {
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Only delegates to the superclass; unlike finish, this path writes nothing to
     * "category_page".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pageNo) {
            // The scroll callbacks above are empty, so this is the only route from a page change
            // to updatePageState.
            updatePageState(pageNo);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hd_dashboard);
        Bundle bundle = getIntent().getExtras();
        String categoryInfoJsonClass = null;
        if (bundle != null && bundle.containsKey("categoryInfoClass")) {
            categoryInfoJsonClass = bundle.getString("categoryInfoClass");
            Logger.debug(tag, "categoryInfoClass result:" + categoryInfoJsonClass);
            category = new Gson().fromJson(categoryInfoJsonClass, Category.class);
        }
        if (bundle != null && bundle.containsKey("main_category_name")) {
            mainCategoryName = bundle.getString("main_category_name");
        }
        // Without a parsable category there is nothing to page through, so the screen closes
        // before any view is looked up.
        if (category == null) {
            finish();
            return;
        }
        imageLoader = AppUtil.getImageLoader(getActivity());
        prevButton = (ImageView) findViewById(R.id.iv_prev);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        finishButton = (ImageView) findViewById(R.id.iv_finish_next);
        pageNumberText = (TextView) findViewById(R.id.tv_pagenumber);
        titleText = (TextView) findViewById(R.id.tvtitle);

        titleText.setText(category.name);
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);
        viewPager = (NestingViewPager) findViewById(R.id.viewPager);

        // Paging is disabled on the custom pager before the adapter is set; in this class, pages
        // change only through the buttons' setCurrentItem calls.
        viewPager.setPagingEnabled(false);
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getActivity(), mainCategoryName, category.rawName, imageLoader, category.stepData.steps);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // The same listeners are set again; setOnClickListener replaces the earlier one, so each
        // click still runs once.
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);


        // Resets the saved page each time the screen opens; the finish button later overwrites it
        // with the zero-based index reached. The category name is stored alongside it.
        AppUtil.putInt(getActivity(), "category_page", 0);
        AppUtil.saveStringPref(getActivity(), "category_NAME", category.name);

        // Finish starts hidden unless updatePageState(0) shows it for a single step.
        finishButton.setVisibility(View.GONE);
        updatePageState(0);
        if (AppUtil.isNetworkAvailable(getActivity())) {
            loadBannerAd(R.id.adLayout);
        }
        // Finish is wired last, after updatePageState(0) may already have made it visible for a
        // single step.
        finishButton.setOnClickListener(navClickListener);
    }

    @Override
    public void onDestroy() {
        // Errors while releasing ads are logged and swallowed, so super.onDestroy still runs.
        try {
            releaseAds(true);

        } catch (Exception e) {
            Logger.error(e);
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
