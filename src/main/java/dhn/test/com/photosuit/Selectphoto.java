/*
 * Builds a tabbed picker of practice images, and also lets the user take a photo or pick one from
 * the gallery, then sends the chosen image path to DashActivity. On creation it walks the practice
 * folder under AppConstants.ROOT_PATH depth-first, gathering folder names and ".data" file paths
 * into fields. It then groups the files into one page per folder, derives a tab label per folder
 * and gives both lists to SelectPagerAdapter. The camera and gallery buttons check permissions and
 * launch their intent through runAfterAd. onActivityResult turns the result into imageFile and
 * startCrop launches DashActivity with request code 9824; an OK result from that screen finishes
 * this one.
 */
package dhn.test.com.photosuit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dhn.tattoo.photo.R;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.Logger;
import dhn.test.android.util.FilePathUtil;
import dhn.test.android.util.AppUtil;
import dhn.test.com.adapter.SelectPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class Selectphoto extends BaseActivity {

    private File practiceDir;
    private String categoryName;
    SelectPagerAdapter pagerAdapter;
    /**
     * One list of file paths per entry of directoryNames, at the same index as that folder's label
     * in categoryNames.
     */
    ArrayList<ArrayList<String>> categoryPages;
    LinearLayout cameraButton;
    LinearLayout galleryButton;
    /**
     * Image to pass on: set to a new file just before the camera starts, or replaced by the path
     * resolved from a camera or gallery result.
     */
    File imageFile;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String practicePath;
    private String subFolder = "practice/";
    private int requestState = 0;
    int selectedTab = 0;
    /**
     * Reused by filterPathsByKeyword and cleared on each call, so a caller must copy its contents
     * before calling again.
     */
    ArrayList<String> matchedPaths = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<String> allFiles = new ArrayList<>();

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Compares view identity, so only the two buttons bound in onCreate trigger an action.
            if (v == cameraButton) {
                onCameraClick();
            }
            if (v == galleryButton) {
                onGalleryClick();
            }
        }
    };
    /**
     * Set true when startCrop launches DashActivity.
     */
    boolean cropping = false;
    private ArrayList<File> fileList = new ArrayList<>();
    private ArrayList<String> pathList = new ArrayList<>();
    /**
     * Filled by listImageFiles and never cleared, so each call adds to what earlier calls found;
     * directoryNames holds every folder at any depth, in visit order.
     */
    ArrayList<String> directoryNames = new ArrayList<>();
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> thumbPaths = new ArrayList<>();

    /**
     * Each directory gives a label, in the order of the pages. For a name containing "_" it is the
     * text after the first underscore with its first letter capitalized, so "01_rose" gives "Rose";
     * another name is its own label. A name ending in "_" leaves an empty remainder, and
     * substring(0, 1) then throws.
     */
    private void loadCategoryNames() {

        categoryNames.clear();
        for (int i = 0; i < directoryNames.size(); i++) {
            if (directoryNames.size() > i) {
                if (directoryNames.get(i).contains("_")) {
                    String text = directoryNames.get(i).substring(directoryNames.get(i).indexOf("_") + 1);
                    text = text.substring(0, 1).toUpperCase() + text.substring(1);
                    categoryNames.add(text);
                    Logger.debug("Selectphoto", "setTextforCategory: text:::" + text);
                } else {
                    categoryNames.add(directoryNames.get(i));
                }
            }
        }
        Logger.debug("Selectphoto", "setTextforCategory: ------" + categoryNames.size());
    }


    private void setupViewPager(ViewPager viewPager) {

        Logger.debug("Selectphoto", "setupViewPager: catList : " + categoryPages.toString());
        Logger.debug("Selectphoto", "setupViewPager: text catList : " + categoryNames.toString());
        Logger.debug("Selectphoto", "setupViewPager: ----" + categoryPages.size() + " " + categoryNames.size());
        // Both lists must be complete here, because the adapter receives the pages and labels
        // together and is then told to redraw.
        pagerAdapter.setData(categoryPages, categoryNames);
        pagerAdapter.notifyDataSetChanged();

    }

    private void startCrop(String cropp_path) {
        // A null or empty path shows the toast instead of launching. The path goes as a plain
        // string under "image_uri", and 9824 is the code onActivityResult checks before finishing
        // this screen.
        if (cropp_path != null && cropp_path.length() != 0) {
            Logger.debug("Selectphoto", "cropp_path::" + cropp_path);
            cropping = true;
            Intent intent = new Intent(getActivity(), DashActivity.class);
            intent.putExtra("image_uri", cropp_path);
            // With ads enabled, the launch waits for runAfterAd's onReady callback; otherwise it
            // starts at once.
            if (AppUtil.isAdsEnabled(getActivity())) {
                runAfterAd(getActivity(), new AdReadyListener() {
                    @Override
                    public void onReady() {
                        startActivityForResult(intent, 9824);
                    }
                });
            } else {
                startActivityForResult(intent, 9824);
            }


        } else {
            ToastUtil.show(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    public void openGallery() {
        try {
            setLoading(true, getResources().getColor(R.color.white));
            resetState();
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            runAfterAd(getActivity(), new AdReadyListener() {
                @Override
                public void onReady() {
                    startActivityForResult(galleryIntent, 292);
                }
            });

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void cropSelectedFile() {
        // A null imageFile and a path with no file on disk both lead to the toast.
        if (imageFile != null && imageFile.exists()) {
            String cropp_path = imageFile.getAbsolutePath();
            Logger.debug("Selectphoto", "file_path::" + cropp_path);
            startCrop(cropp_path);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    // Recursively collects folder names and the paths of ".data" files below the given directory
    public ArrayList<String> listImageFiles(File directory) {
        File[] files = directory.listFiles();
        // Sorting only matters with two or more entries. String.compareTo is case-sensitive, so
        // "B_x" sorts before "a_y", and "01_rose" is visited before "02_lily".
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator() {

                public int compareFiles(File file1, File file2) {
                    return file1.getName().compareTo(file2.getName());
                }

                @Override
                public int compare(Object obj, Object obj1) {
                    return compareFiles((File) obj, (File) obj1);
                }
            });
        }

        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // A folder's name is added before its contents are visited, giving pre-order: for
                // practice/01_rose/inner, directoryNames becomes [01_rose, inner].
                if (files[i].isDirectory()) {
                    directoryNames.add(files[i].getName());
                    listImageFiles(files[i]);
                } else {
                    if (files[i].getName().endsWith(".data")) {
                        if (files[i].getName().endsWith("thumb.data")) {
                            thumbPaths.add("file://" + files[i].getAbsolutePath());
                            Collections.sort(thumbPaths, new Comparator<String>() {
                                @Override

                                public int compare(String obj, String obj1) {
                                    return obj.compareToIgnoreCase(obj1);
                                }
                            });
                        } else {
                            filePaths.add("file://" + files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
        Logger.debug("Selectphoto", "getfile: directory size ----" + directoryNames.size());
        Logger.debug("Selectphoto", "getfile: file List : " + filePaths.size());
        // Returns the filePaths field itself, so the caller holds the same list that later calls
        // keep adding to.
        return filePaths;
    }

    public ArrayList<String> filterPathsByKeyword(String[] allFiles, String filter) {
        matchedPaths.clear();

        // count only feeds the log line.
        int count = 0;
        for (int i = 0; i < allFiles.length; i++) {
            // Only the files that lie directly in the folder of that name match.
            if (new File(allFiles[i]).getParentFile().getName().equals(filter)) {
                Logger.debug("Selectphoto", "content :: " + allFiles[i]);
                matchedPaths.add(allFiles[i]);
                Logger.debug("Selectphoto", "count :" + count);
                count++;
            }
        }
        return matchedPaths;
    }

    public void onCameraClick() {
        // Without permissions this call only requests them under REQUEST_CAMERA and the camera
        // does not open.
        if (!hasPermissions()) {
            requestPermission(AppConstants.REQUEST_CAMERA);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public void onGalleryClick() {
        // Without permissions this call only requests them under REQUEST_GALLERY and the gallery
        // does not open.
        if (!hasPermissions()) {
            requestPermission(AppConstants.REQUEST_GALLERY);
        } else {
            try {
                openGallery();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public void openCamera() {

        try {
            setLoading(true, getResources().getColor(R.color.white));
            resetState();
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            // imageFile is set before launch so the result handler can check whether the camera
            // wrote to it.
            imageFile = AppUtil.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.debug("Selectphoto", "SDK >= N 24");
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                Logger.debug("Selectphoto", "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            }
            runAfterAd(getActivity(), new AdReadyListener() {

                @Override
                public void onReady() {
                    startActivityForResult(cameraIntent, 191);
                }
            });

        } catch (Exception e) {
            Logger.debug("Selectphoto", "Image_From_Camera: " + e.getMessage());
            Logger.error(e);
            // Loading is turned off here, since no result will arrive to clear it.
            setLoading(false, getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loading is cleared for every result, whatever the request code.
        setLoading(false, getResources().getColor(R.color.white));

        // An OK result from DashActivity closes this picker as well; any other result calls
        // resetState so a new choice can be made.
        if (requestCode == 9824) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
                return;
            }
            resetState();
        } else if (requestCode == 191) {
            if (resultCode == Activity.RESULT_OK) {
                // imageFile is checked first; only if that file is missing is the returned data
                // URI resolved to a path. cropSelectedFile then shows the toast if no file was
                // found.
                if (imageFile == null || !imageFile.exists()) {
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        Logger.debug("Selectphoto", "fileUri Temp : " + fileUri.getPath());
                        String filePath = FilePathUtil.getPath(getActivity(), fileUri);
                        if (filePath != null && filePath.length() != 0) {
                            imageFile = new File(filePath);
                            Logger.debug("Selectphoto", "fileUri : " + imageFile.getAbsolutePath());
                        }
                    }
                }
                cropSelectedFile();
                return;
            }
            // A cancelled or failed camera result does nothing further.
            return;
        } else if (requestCode == 292) {
            if (resultCode == Activity.RESULT_OK) {
                // imageFile is replaced only when the URI resolves to a non-empty path; otherwise
                // it keeps its earlier value and cropSelectedFile decides.
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Logger.debug("Selectphoto", "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = FilePathUtil.getPath(getActivity(), tmp_fileUri);
                    if (!(selectedImagePath == null || selectedImagePath.length() == 0)) {
                        Logger.debug("Selectphoto", "selectedImagePath : " + selectedImagePath);
                        imageFile = new File(selectedImagePath);
                        Logger.debug("Selectphoto", "fileUri : " + imageFile.getAbsolutePath());
                    }
                }
                cropSelectedFile();
                return;
            }
            return;
        } else return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_selectphoto);
        categoryPages = new ArrayList<>();
        Intent intent = getIntent();

        // categoryName stays null when the extra is absent and is passed to the adapter as is.
        if (intent.hasExtra(AppConstants.EXTRA_CATEGORY)) {
            categoryName = intent.getStringExtra(AppConstants.EXTRA_CATEGORY);
        }
        AppUtil.initialize(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is attached empty, and setupViewPager fills it once the folders are read.
        pagerAdapter = new SelectPagerAdapter(this, categoryName);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        practicePath = AppConstants.ROOT_PATH + subFolder;
        practiceDir = new File(practicePath);
        // This must run before the page loop, because it fills directoryNames, which both the loop
        // and loadCategoryNames iterate.
        allFiles = listImageFiles(practiceDir);

        cameraButton = (LinearLayout) findViewById(R.id.ll_camera);
        galleryButton = (LinearLayout) findViewById(R.id.ll_gallery);

        cameraButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);

        AppUtil.initialize(getActivity());
        Logger.debug("Selectphoto", "onCreate: --- directory size " + directoryNames.size());
        // One page is built for every directory, in the order of categoryNames.
        for (int i = 0; i < directoryNames.size(); i++) {
            ArrayList<String> list = new ArrayList<String>();
            Logger.debug("Selectphoto", "onCreate: ****** " + directoryNames.get(i));
            // The shared matchedPaths is copied into a fresh list because the next call clears it;
            // without the copy, every page would hold the last folder's files.
            list.addAll(filterPathsByKeyword(allFiles.toArray(new String[allFiles.size()]), directoryNames.get(i)));
            categoryPages.add(list);
        }

        // Labels are derived after the pages from the same directoryNames, so index i of both
        // lists refers to the same folder.
        loadCategoryNames();
        setupViewPager(viewPager);

        pagerAdapter.setAdapterCallback(new SelectPagerAdapter.AdapterCallback() {
        });

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("Selectphoto", "onClick: ");
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int page, float offset, int position) {

            }

            @Override
            public void onPageSelected(int page) {
                Logger.debug("Selectphoto", "onPageSelected: " + page);
                // The selected tab is kept in a static field of SelectPagerAdapter, shared by
                // every instance.
                SelectPagerAdapter.selectedPosition = page;
            }
        });

        if (AppUtil.isAdsEnabled(getActivity())) {
            loadBannerAd(R.id.adLayout);
        }

    }

}
