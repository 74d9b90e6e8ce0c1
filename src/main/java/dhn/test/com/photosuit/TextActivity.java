/*
 * Lets the user place a single text sticker over an image whose path arrives in the launching
 * intent, type its text in a full-screen dialog, and restyle it through tool panels for font, text
 * color, shadow and style, plus sliders for size and opacity. onCreate wires every view and
 * listener, builds the font and color lists, creates textSticker and ends by opening the text
 * entry dialog. The dialog puts textSticker onto stickerView. From then on every edit mutates
 * textSticker, calls resizeText, replaceSticker and invalidate in that order. Saving renders
 * mainFrame to a bitmap, stores it and returns its path under "text_path" with RESULT_OK. Back,
 * cancel and sticker removal either ask to save or finish the activity, depending on
 * showExitDialog.
 */
package dhn.test.com.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dhn.tattoo.photo.R;

import dhn.test.android.data.ColorItem;
import dhn.test.android.data.TitledFlag;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtil;
import dhn.test.android.util.Logger;
import dhn.test.android.stickerview.Sticker;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.stickerview.TextSticker;
import dhn.test.com.adapter.ColorAdapter;
import dhn.test.com.adapter.FontAdapter;

import java.util.ArrayList;

/**
 * Inherits getActivity, savedPaths, setLoading, isActionAllowed and the ad and user-action helpers
 * it calls through BaseActivity.
 */
public class TextActivity extends BaseActivity {

    static int sPendingIndex = 0;
    RadioButton italicRadio, boldItalicRadio;
    SeekBar sizeSeekBar, opacitySeekBar, shadowXySeekBar, shadowRadiusSeekBar;
    Gallery fontGallery;
    FontAdapter fontAdapter;
    Gallery colorGallery;
    ColorAdapter colorAdapter;
    Gallery shadowColorGallery;
    ColorAdapter shadowColorAdapter;
    /**
     * lastTextColor and lastShadowColor hold the colors confirmed with the tick icons; the close
     * icons restore the sticker to them. textColor and shadowColor track the swatch picked most
     * recently.
     */
    private String textColor, secondaryColor, shadowColor, lastTextColor, lastShadowColor;
    private String imagePath;
    private ImageLoader imageLoader;
    private LinearLayout saveButtonLayout;
    private ImageView fontCloseIcon, fontTickIcon, colorTickIcon, colorCloseIcon, shadowCloseIcon,
            shadowTickIcon, textCloseIcon, textTickIcon;
    private LinearLayout textMainLayout, textFormatLayout;
    private ImageView stickerImage;
    private StickerView stickerView;
    private TextSticker textSticker;
    String currentText;
    /**
     * currentTypeface is the font family picked in the font gallery. selectedTypeface is the
     * family that was current when the font panel opened or was confirmed, and the font close icon
     * restores it.
     */
    private Typeface currentTypeface;
    private FrameLayout mainFrame;
    /**
     * Typeface derived from currentTypeface with a style applied; rebuilt by the style radios, the
     * text close icon and the entry dialog.
     */
    private Typeface styledTypeface;
    /**
     * The one entry dialog that may be open; showTextEntryDialog dismisses any earlier one before
     * replacing it, and onDestroy dismisses it.
     */
    private Dialog textDialog;
    Typeface selectedTypeface;
    ImageView saveImage;
    LinearLayout fontButtonLayout, colorButtonLayout, styleButtonLayout, boldButtonLayout;
    ImageView fontIcon, colorIcon, styleIcon, boldIcon;
    LinearLayout allLayout, fontLayout, colorLayout, textStyleLayout;
    RadioButton normalRadio, boldRadio;
    private String logTag = getClass().getSimpleName();
    /**
     * Initial size, shadow offset and shadow radius. onCreate raises shadowRadius to 10 before the
     * first setShadow call, and the seek listener overwrites all three as sliders move.
     */
    private int textSize = 30, shadowX = 0, shadowRadius = 0;
    /**
     * Selects which field a text color pick writes: textColor when true, secondaryColor when
     * false.
     */
    private boolean useFirstColor = true;
    private boolean useDefaultColors = true;
    /**
     * defaultStyle is the style applied whenever the entry dialog confirms text. styleIndex is the
     * style last chosen with the radios. Both start as Typeface.NORMAL.
     */
    private int defaultStyle = Typeface.NORMAL;
    private int styleIndex = Typeface.NORMAL;
    boolean isBold = false;
    boolean isBoldItalic = false;
    boolean isItalic = false;
    ArrayList<TitledFlag> fontItems = new ArrayList<TitledFlag>();
    /**
     * The same colorItems list is passed to both colorAdapter and shadowColorAdapter, so one set
     * of selected flags serves both galleries and each adapter receives whatever flags are current
     * at its next setItems call.
     */
    ArrayList<ColorItem> colorItems = new ArrayList<ColorItem>();
    private boolean initialized = true;
    /**
     * When true, back opens the save-changes dialog. Code paths that leave without saving set it
     * false first, so onBackPressed finishes the activity straight after the ad step.
     */
    private boolean showExitDialog = true;

    /**
     * Font pick: clears every enabled flag and then enables only the tapped item, so exactly one
     * font is marked. Then loads the item's title as an asset path and applies it to the sticker.
     * Typeface.createFromAsset throws if that asset is missing.
     */
    AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < fontItems.size(); i++) {
                fontItems.get(i).enabled = false;
            }

            fontItems.get(position).enabled = true;

            fontAdapter.setFonts(fontItems);

            currentTypeface = Typeface.createFromAsset(getActivity().getAssets(), fontAdapter.getFontAt(position).title);
            textSticker.setTypeface(currentTypeface);
            textSticker.resizeText();
            stickerView.replaceSticker(textSticker);
            stickerView.invalidate();
        }
    };

    /**
     * Text color pick: marks only the tapped swatch and stores its color string, then recolors the
     * sticker from textColor. Color.parseColor throws IllegalArgumentException for a string it
     * cannot parse.
     */
    AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("check", "in textcolor text" + position);
            for (int i = 0; i < colorItems.size(); i++) {
                colorItems.get(i).selected = false;
            }

            colorItems.get(position).selected = true;

            colorAdapter.setItems(colorItems);

            if (useFirstColor) {
                textColor = colorAdapter.getItemAt(position).color;
            } else {
                secondaryColor = colorAdapter.getItemAt(position).color;
            }
            textSticker.setTextColor(Color.parseColor(textColor));
            textSticker.resizeText();
            stickerView.replaceSticker(textSticker);
            stickerView.invalidate();
            // Reapplies the opacity slider's current progress so the sticker's alpha matches the
            // slider after the recolor and redraw.
            textSticker.setAlpha(opacitySeekBar.getProgress());
        }
    };

    /**
     * Shadow color pick: marks only the tapped swatch in the shared list, then redraws the shadow
     * with the current radius and the same offset on both axes.
     */
    AdapterView.OnItemClickListener shadowColorClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < colorItems.size(); i++) {
                colorItems.get(i).selected = false;
            }

            colorItems.get(position).selected = true;

            shadowColorAdapter.setItems(colorItems);


            shadowColor = shadowColorAdapter.getItemAt(position).color;
            textSticker.setShadow(shadowRadius, shadowX, shadowX, Color.parseColor(shadowColor));
            textSticker.resizeText();
            stickerView.replaceSticker(textSticker);
            stickerView.invalidate();
        }
    };

    /**
     * One listener serves all four sliders, switching on the view id. Each case turns progress
     * into a sticker property and then redraws.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            switch (seekBar.getId()) {
                case R.id.seekBar:
                    // Size is progress plus 5, so progress 25 gives 30 and progress 0 gives 5; the
                    // minimum text size is set to 20 on every change.
                    textSize = progress + 5;
                    textSticker.setTextSize(progress + 5);
                    textSticker.setMinTextSize(20.0F);
                    textSticker.resizeText();
                    stickerView.replaceSticker(textSticker);
                    stickerView.invalidate();
                    break;

                // Opacity passes progress straight to setAlpha. The entry dialog sets this
                // slider's max to 255, so the range is 0 to 255; a failure is only logged.
                case R.id.textOpacitySeekBar:
                    try {
                        textSticker.setAlpha(progress);
                        textSticker.resizeText();
                        stickerView.replaceSticker(textSticker);
                        stickerView.invalidate();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    break;

                case R.id.shadwoXYSeekBar:
                    // Integer division gives steps of 5: progress 0 gives -10, 49 gives -1, 50
                    // gives 0 and 100 gives 10. The one value is used as both the x and the y
                    // offset, so the shadow moves diagonally.
                    shadowX = (progress / 5) - 10;
                    textSticker.setShadow(shadowRadius, shadowX, shadowX, Color.parseColor(shadowColor));
                    textSticker.resizeText();
                    stickerView.replaceSticker(textSticker);
                    stickerView.invalidate();
                    break;
                case R.id.shadowRadiosSeekBar:
                    // Radius is progress / 5, so progress 50 gives 10, the same radius onCreate
                    // starts with.
                    shadowRadius = progress / 5;
                    textSticker.setShadow(shadowRadius, shadowX, shadowX, Color.parseColor(shadowColor));
                    textSticker.resizeText();
                    stickerView.replaceSticker(textSticker);
                    stickerView.invalidate();
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Handles the save and panel buttons and all tick and close icons. countUserAction and
     * checkInterstitialAd run on every click, even one that is then blocked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            countUserAction();
            checkInterstitialAd();
            try {
                // Stores zero under "Common_Counter" and then calls updateCounter. Any exception
                // is logged and the click still proceeds.
                AppUtil.putInt(getActivity(), "Common_Counter",
                        0);
                AppUtil.updateCounter(getActivity());
            } catch (Exception e) {
                Logger.error(e);
            }

            boolean blocked = false;
            // When isActionAllowed() is false, only the blocked message is shown and the click has no
            // other effect.
            if (!isActionAllowed()) {
                showBlockedMessage(AppConstants.BLOCKED_MESSAGE);
                blocked = true;
            }

            if (!blocked) {

                // Save: locks the sticker view and then captures mainFrame, which holds both the
                // image and the sticker layer. The file name part comes from savedPaths.size().
                // The result is set and the activity finished only inside onReady, after the ad
                // step.
                if (view == saveButtonLayout) {
                    stickerView.setLocked(true);

                    Bitmap finalBitmap = AppUtil.getViewBitmap(mainFrame);
                    final String finalImagePath = AppUtil.saveTempBitmap(getActivity(), finalBitmap, String.valueOf(savedPaths.size()));
                    final Intent intent = new Intent();

                    intent.putExtra("text_path", finalImagePath);

                    runAfterAd(getActivity(), new AdReadyListener() {
                        @Override
                        public void onReady() {
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });

                } else if (view == fontButtonLayout) {
                    showFontPanel();
                } else if (view == colorButtonLayout) {
                    showColorPanel();
                } else if (view == styleButtonLayout) {
                    showTextStylePanel();
                } else if (view == boldButtonLayout) {
                    showTextFormatPanel();
                } else if (view == fontTickIcon) {
                    selectedTypeface = currentTypeface;
                    saveImage.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(fontLayout);
                    showView(textMainLayout);
                } else if (view == fontCloseIcon) {
                    //undo selection from fonts and selecting previous
                    saveImage.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(fontLayout);
                    showView(textMainLayout);
                    // Font close restores the family recorded when the panel opened. The gallery's
                    // enabled flags are left as they are.
                    currentTypeface = selectedTypeface;
                    textSticker.setTypeface(selectedTypeface);
                    textSticker.resizeText();
                    stickerView.replaceSticker(textSticker);
                    stickerView.invalidate();

                }
                // The icons are distinct views, so at most one of these checks matches a click,
                // just as in the else-if chain above.
                if (view == colorTickIcon) {
                    lastTextColor = textColor;
                    saveImage.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(colorLayout);
                    showView(textMainLayout);
                }


                // Color close: renders once at full alpha with the confirmed color, then restores
                // the slider's alpha. It then reselects the swatch matching lastTextColor, or the
                // first swatch when indexOfColor returns -1.
                if (view == colorCloseIcon) {
                    saveImage.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(colorLayout);
                    showView(textMainLayout);
                    textSticker.setTextColor(Color.parseColor(lastTextColor));
                    textSticker.setAlpha(255);
                    textSticker.resizeText();
                    stickerView.replaceSticker(textSticker);
                    stickerView.invalidate();
                    textSticker.setAlpha(opacitySeekBar.getProgress());
                    for (int i = 0; i < colorItems.size(); i++) {
                        colorItems.get(i).selected = false;
                    }

                    if (colorItems.size() > 0) {
                        if (AppUtil.indexOfColor(colorItems, lastTextColor) != -1) {
                            colorItems.get(AppUtil.indexOfColor(colorItems, lastTextColor)).selected = true;
                        } else {
                            colorItems.get(0).selected = true;
                        }
                    }

                    colorAdapter.setItems(colorItems);

                }
                // Shadow close resets the offset to 0 and the radius to 10, the values onCreate
                // starts with, and redraws with the confirmed shadow color. It then reselects that
                // color's swatch in the shared list, or the first one.
                if (view == shadowCloseIcon) {
                    saveImage.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textStyleLayout);
                    showView(textMainLayout);
                    shadowX = 0;
                    shadowRadius = 10;
                    textSticker.setShadow(shadowRadius, shadowX, shadowX, Color.parseColor(lastShadowColor));
                    textSticker.resizeText();
                    stickerView.replaceSticker(textSticker);
                    stickerView.invalidate();
                    for (int i = 0; i < colorItems.size(); i++) {
                        colorItems.get(i).selected = false;
                    }

                    if (colorItems.size() > 0) {
                        if (AppUtil.indexOfColor(colorItems, lastShadowColor) != -1) {
                            colorItems.get(AppUtil.indexOfColor(colorItems, lastShadowColor)).selected = true;
                        } else {
                            colorItems.get(0).selected = true;
                        }
                    }

                    shadowColorAdapter.setItems(colorItems);
                }
                // Shadow tick records the current shadow color as the one the close icon will
                // restore.
                if (view == shadowTickIcon) {
                    lastShadowColor = shadowColor;
                    saveImage.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textStyleLayout);
                    showView(textMainLayout);
                }
                // Text-style close resets the flags and radios to normal. If the sticker's
                // typeface equals a freshly loaded OpenSans-Regular asset, that font is set again;
                // otherwise the current family is recreated with NORMAL style.
                if (view == textCloseIcon) {
                    saveImage.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textFormatLayout);
                    showView(textMainLayout);
                    clearStyleChecks();
                    isBold = false;
                    isItalic = false;
                    isBoldItalic = false;
                    checkStyleRadio();
                    styleIndex = Typeface.NORMAL;
                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                            "fonts/OpenSans-Regular.ttf");
                    Logger.debug(logTag, "onClick: ----" + textSticker.getTypeface());
                    if (textSticker.getTypeface().equals(font)) {
                        textSticker.setTypeface(font);
                    } else {
                        styledTypeface = Typeface.create(currentTypeface, styleIndex);
                        textSticker.setTypeface(styledTypeface);
                    }
                    textSticker.resizeText();
                    stickerView.replaceSticker(textSticker);
                    stickerView.invalidate();
                }
                // Style tick only returns to the main toolbar; the style already applied by the
                // radio handlers is kept.
                if (view == textTickIcon) {
                    saveImage.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textFormatLayout);
                    showView(textMainLayout);

                }


            }
        }
    };
    /**
     * Only removal and edit requests get a response; every other sticker callback is left empty.
     */
    StickerView.StickerListener stickerListener = new StickerView.StickerListener() {
        @Override
        public void onStickerAdded(Sticker sticker) {

        }

        @Override
        public void onStickerSelected(Sticker sticker) {

        }

        // Removing the sticker leaves the activity without the save prompt, because showExitDialog
        // is cleared before onBackPressed runs.
        @Override
        public void onStickerRemoved(Sticker sticker) {
            showExitDialog = false;
            onBackPressed();
        }

        @Override
        public void onStickerDragged(Sticker sticker) {

        }

        @Override
        public void onStickerTouched(Sticker sticker) {

        }

        @Override
        public void onStickerZoomed(Sticker sticker) {

        }

        @Override
        public void onStickerFlipped(Sticker sticker) {

        }

        @Override
        public void onStickerReleased(Sticker sticker) {

        }

        // A tap to edit reopens the entry dialog, in new-text mode when no text has been confirmed
        // yet, otherwise prefilled with currentText.
        @Override
        public void onStickerEditRequested(Sticker sticker) {
            if (currentText == null || currentText.isEmpty()) {
                showTextEntryDialog(stickerView, true, "");
            } else showTextEntryDialog(stickerView, false, currentText);
        }

    };
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The event is first passed to the sticker view's own onTouchEvent so dragging and
            // zooming still work. Returning true consumes every event, including ones on views
            // other than stickerView.
            if (view == stickerView) {
                view.onTouchEvent(motionEvent);
                final int action = motionEvent.getAction();

                // hide the tool panels while the sticker is being touched
                switch (action & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        hideAllView(view);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        hideAllView(view);
                        break;

                    // Other actions, such as extra pointers going down or up, leave the panels as
                    // they are.
                    case MotionEvent.ACTION_UP:
                        showAllView(view);
                        break;
                }
            }
            return true;
        }
    };

    /**
     * The four panel openers share the same steps. Only showFontPanel also records currentTypeface
     * as selectedTypeface, which is the value the font close icon restores.
     */
    private void showTextFormatPanel() {
        saveImage.setVisibility(View.GONE);
        showView(allLayout);
        showView(textFormatLayout);
        hideView(textMainLayout);
    }

    private void showTextStylePanel() {
        saveImage.setVisibility(View.GONE);
        showView(allLayout);
        showView(textStyleLayout);
        hideView(textMainLayout);
    }

    private void showColorPanel() {
        saveImage.setVisibility(View.GONE);
        showView(allLayout);
        showView(colorLayout);
        hideView(textMainLayout);
    }

    private void showFontPanel() {
        selectedTypeface = currentTypeface;
        showView(allLayout);
        showView(fontLayout);
        hideView(textMainLayout);
        saveImage.setVisibility(View.GONE);
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and drops the reference; any exception is
     * printed and otherwise ignored.
     */
    private void dismissTextDialog() {
        try {
            if (textDialog != null) {

                if (textDialog.isShowing()) {
                    textDialog.dismiss();
                }
                textDialog.cancel();
                textDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full-screen text entry dialog. newText chooses between a hint for fresh input and
     * prefilled text for editing. The keyboard's done action and the done icon both commit
     * non-empty text; cancel and back close the dialog, and some of these paths also leave the
     * activity.
     */
    private void showTextEntryDialog(final StickerView stickerView, final boolean newText, final String text) {
        dismissTextDialog();
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
            // Stored before setup so dismissTextDialog and onDestroy can reach it even while it is
            // being built.
            textDialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.entertext_dialog);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(dialog.getWindow()
                    .getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.getWindow()
                    .setAttributes(wmlp);
            // Not cancelable, so back is handled only by the key listener set below.
            dialog.setCancelable(false);

            ImageView cancel, done;
            final EditText editText;


            cancel = (ImageView) dialog.findViewById(R.id.cancel);
            done = (ImageView) dialog.findViewById(R.id.done);

            editText = (EditText) dialog.findViewById(R.id.text);
            if (newText) {
                editText.setHint("Start Typing");
            } else {
                editText.setText(text);
                // Places the cursor after the prefilled text; text must not be null here, since
                // its length is read.
                editText.setSelection(text.length(), text.length());
            }

            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Only IME_ACTION_DONE is consumed; returning false for other actions leaves
                    // them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        try {
                            if (!editText.getText().toString()
                                    .equals("")) {

                                try {
                                    currentText = editText.getText().toString();

                                    // Committing text resets color to black, style to defaultStyle
                                    // on the current family, and alpha to 255. The sticker list is
                                    // cleared so stickerView holds only this sticker.
                                    textSticker.setText(currentText);
                                    textSticker.setTextColor(Color.BLACK);

                                    styledTypeface = Typeface.create(currentTypeface, defaultStyle);
                                    textSticker.setTypeface(styledTypeface);

                                    textSticker.setAlpha(255);

                                    textSticker.resizeText();
                                    stickerView.setConstrained(true);
                                    stickerView.removeAllStickers();
                                    // New text adds the sticker; edited text replaces it. The done
                                    // icon below always uses addStickerAt instead.
                                    if (newText) {
                                        stickerView.addSticker(textSticker);
                                    } else stickerView.replaceSticker(textSticker);
                                    stickerView.setCurrentSticker(textSticker);
                                    stickerView.invalidate();

                                    // The slider max is set before its progress so 255 is
                                    // accepted. If the progress actually changes, the seek
                                    // listener's opacity case runs and applies 255 to the sticker
                                    // again.
                                    opacitySeekBar.setMax(255);
                                    opacitySeekBar.setProgress(255);

                                    stickerView.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // The dialog closes only on a commit; empty input shows a toast
                                // and keeps it open.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                            } else {
                                Toast.makeText(getActivity(),
                                        "Please Enter Text", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Same commit as the keyboard's done action, except the sticker is placed with
            // addStickerAt(textSticker, 7) in every case, and setConstrained is called after the
            // sticker is set.
            done.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    countUserAction();
                    checkInterstitialAd();
                    try {
                        if (!editText.getText().toString().equals("")) {
                            try {

                                currentText = editText.getText().toString();

                                textSticker.setText(currentText);
                                textSticker.setTextColor(Color.BLACK);

                                styledTypeface = Typeface.create(currentTypeface, defaultStyle);
                                textSticker.setTypeface(styledTypeface);

                                textSticker.setAlpha(255);

                                textSticker.resizeText();
                                stickerView.removeAllStickers();
                                stickerView.addStickerAt(textSticker, 7);
                                stickerView.setCurrentSticker(textSticker);
                                stickerView.setConstrained(true);
                                stickerView.invalidate();

                                opacitySeekBar.setMax(255);
                                opacitySeekBar.setProgress(255);

                                stickerView.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            if (dialog != null) {
                                dialog.dismiss();
                            }

                        } else {
                            Toast.makeText(getActivity(),
                                    "Please Enter Text", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Cancel closes the dialog. With no sticker yet, it also leaves the activity without
            // the save prompt; when editing, the previous text stays.
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    countUserAction();
                    checkInterstitialAd();
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (newText) {
                            showExitDialog = false;
                            getActivity().onBackPressed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    // Reacts only on key-up, so the back press acts once. In both new and edit
                    // mode it closes the dialog and exits without the save prompt.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            &&
                            event.getAction() == KeyEvent.ACTION_UP) {
                        Log.i("Check", "onKey Back listener is working!!!");
                        dialogInterface.dismiss();
                        showExitDialog = false;
                        getActivity().onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearStyleChecks() {
        normalRadio.setChecked(false);
        boldRadio.setChecked(false);
        boldItalicRadio.setChecked(false);
        italicRadio.setChecked(false);
    }

    /**
     * Priority is bold, then italic, then bold italic, then normal. Callers set at most one flag,
     * so exactly one radio ends up checked.
     */
    private void checkStyleRadio() {
        if (isBold) {
            boldRadio.setChecked(true);
        } else if (isItalic) {
            italicRadio.setChecked(true);

        } else if (isBoldItalic) {
            boldItalicRadio.setChecked(true);
        } else {
            normalRadio.setChecked(true);
        }
    }

    /**
     * One LayoutParams object with the given size, centered, is applied to the frame, the image
     * and the sticker view so all three layers line up.
     */
    public void setStickerLayoutSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        mainFrame.setLayoutParams(layoutParams);
        stickerImage.setLayoutParams(layoutParams);
        stickerView.setLayoutParams(layoutParams);

    }

    /**
     * Fits the image inside the measured view while keeping its aspect ratio. Example: view
     * 1080x1500, image 2000x1000 gives heightRatio 1.5 and widthRatio 0.54, so the width branch
     * sets 1080 by 1000*1080/2000 = 540. The view must already be measured and must hold a
     * drawable with nonzero intrinsic sizes.
     */
    public void fitStickerToImage(ImageView imageView) {
        int height = imageView.getMeasuredHeight();
        int width = imageView.getMeasuredWidth();

        int imageHeight = imageView.getDrawable().getIntrinsicHeight();
        int imageWidth = imageView.getDrawable().getIntrinsicWidth();

        float heightRatio = (float) height / (float) imageHeight;
        float widthRatio = (float) width / (float) imageWidth;

        int newWidth, newHeight;

        if (heightRatio <= widthRatio) {
            newHeight = height;
            newWidth = (imageWidth * newHeight) / imageHeight;
        } else {
            newWidth = width;
            newHeight = (imageHeight * newWidth) / imageWidth;
        }

        Logger.debug(logTag, "New Width => " + newWidth + " Height => " + newHeight);
        setStickerLayoutSize(newWidth, newHeight);

        // Ends the loading state once the layers have their final size.
        setLoading(false, getResources().getColor(R.color.colorPrimary));

    }

    public void applyColors(String color, String strokeColor) {
    }

    /**
     * Makes allLayout INVISIBLE at once, with no fade, so it keeps its space and the layout does
     * not shift during a drag.
     */
    public void hideAllView(View view) {
        allLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Fades to transparent over 100 ms and sets GONE when the animation ends; before API 16, where
     * view.animate() is not available, it sets GONE at once.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(0.0f)
                    .setDuration(100)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    view.setVisibility(View.GONE);
                                }
                            }
                    );
        } else {
            view.setVisibility(View.GONE);
        }

    }

    public void showAllView(View view) {

        allLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fades to full opacity over 100 ms; the view becomes VISIBLE only when the animation ends.
     * Before API 16 it becomes visible at once.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(1.0f)
                    .setDuration(100)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                    );
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Everything, including showing the dialog, is skipped when the dialog has no window. Close
     * returns to editing, save repeats the save button's steps, and exit finishes after the ad
     * step without setting a result.
     */
    public void showSaveChangesDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_save_change, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.tvTitleText);
            txtTitle.setTypeface(AppUtil.getTypeface(getActivity()));
            ImageView cancel = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView txtYes = (TextView) view.findViewById(R.id.txt_save);
            TextView txtNo = (TextView) view.findViewById(R.id.txt_exit);

            dialog.setContentView(view);
            if (dialog != null) {
                dialog.show();
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countUserAction();
                    checkInterstitialAd();
                    dialog.dismiss();
                }
            });

            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    countUserAction();
                    checkInterstitialAd();
                    dialog.dismiss();
                    stickerView.setLocked(true);
                    Bitmap finalBitmap = AppUtil.getViewBitmap(mainFrame);

                    final String finalImagePath = AppUtil.saveTempBitmap(getActivity(), finalBitmap, String.valueOf(savedPaths.size()));
                    final Intent intent = new Intent();
                    intent.putExtra("text_path", finalImagePath);

                    runAfterAd(getActivity(), new AdReadyListener() {
                        @Override
                        public void onReady() {
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });

            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countUserAction();
                    checkInterstitialAd();
                    dialog.dismiss();
                    runAfterAd(getActivity(), new AdReadyListener() {
                        @Override
                        public void onReady() {
                            getActivity().finish();
                        }
                    });

                }
            });
        }
    }

    /**
     * Replaces the default back behavior: shows the save prompt while showExitDialog is true,
     * otherwise finishes after the ad step.
     */
    @Override
    public void onBackPressed() {
        if (showExitDialog) {
            showSaveChangesDialog();
        } else {
            runAfterAd(getActivity(), new AdReadyListener() {
                @Override
                public void onReady() {
                    getActivity().finish();
                }
            });

        }
    }

    /**
     * Order matters. Views and listeners are wired first, then the font and color lists and the
     * sliders, then textSticker is created, and the entry dialog opens last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text);

        imageLoader = ImageLoader.getInstance();

        stickerImage = (ImageView) findViewById(R.id.img_sticker);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra(AppConstants.EXTRA_IMAGE_PATH);
        Logger.debug(logTag, "onCreate: ---- " + imagePath);
        // Only onLoadingComplete acts. If loading fails or no path is given, stickerImage stays
        // empty and fitStickerToImage never runs.
        if (intent.hasExtra(AppConstants.EXTRA_IMAGE_PATH)) {

            imageLoader.loadImage(imagePath, new ImageLoadingListener() {


                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    stickerImage.setImageBitmap(loadedImage);
                    // wait for the image view to be measured before resizing the layers
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            fitStickerToImage(stickerImage);
                        }
                    }, 1000);


                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        // Unlocked for editing; the save paths lock the view before capturing it.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.prepareView();

        stickerView.setStickerListener(stickerListener);
        stickerView.setOnTouchListener(touchListener);

        textMainLayout = (LinearLayout) findViewById(R.id.ll_text_main);
        fontCloseIcon = (ImageView) findViewById(R.id.im_font_close);
        fontTickIcon = (ImageView) findViewById(R.id.im_font_tick);
        colorTickIcon = (ImageView) findViewById(R.id.im_col_tick);
        colorCloseIcon = (ImageView) findViewById(R.id.im_col_close);
        shadowTickIcon = (ImageView) findViewById(R.id.im_shadow_tick);
        shadowCloseIcon = (ImageView) findViewById(R.id.im_shadow_close);
        textTickIcon = (ImageView) findViewById(R.id.im_text_tick);
        textCloseIcon = (ImageView) findViewById(R.id.im_text_close);

        textCloseIcon.setOnClickListener(clickListener);
        textTickIcon.setOnClickListener(clickListener);
        shadowCloseIcon.setOnClickListener(clickListener);
        shadowTickIcon.setOnClickListener(clickListener);
        fontCloseIcon.setOnClickListener(clickListener);
        fontTickIcon.setOnClickListener(clickListener);
        colorTickIcon.setOnClickListener(clickListener);
        colorCloseIcon.setOnClickListener(clickListener);


        mainFrame = (FrameLayout) findViewById(R.id.layout_main_frame);


        allLayout = (LinearLayout) findViewById(R.id.allLayout);

        saveImage = (ImageView) findViewById(R.id.img_save);
        saveButtonLayout = (LinearLayout) findViewById(R.id.ll_img_save);

        fontIcon = (ImageView) findViewById(R.id.img_font);
        colorIcon = (ImageView) findViewById(R.id.img_textColor);
        styleIcon = (ImageView) findViewById(R.id.img_textStyle);

        textFormatLayout = (LinearLayout) findViewById(R.id.textFormatLayout);
        fontLayout = (LinearLayout) findViewById(R.id.fontLayout);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        textStyleLayout = (LinearLayout) findViewById(R.id.textStyleLayout);
        boldIcon = (ImageView) findViewById(R.id.img_normal_bold_font);


        fontButtonLayout = (LinearLayout) findViewById(R.id.ll_img_font);
        colorButtonLayout = (LinearLayout) findViewById(R.id.ll_img_textColor);
        styleButtonLayout = (LinearLayout) findViewById(R.id.ll_img_textStyle);
        boldButtonLayout = (LinearLayout) findViewById(R.id.ll_img_normal_bold_font);


        saveButtonLayout.setOnClickListener(clickListener);
        fontButtonLayout.setOnClickListener(clickListener);
        colorButtonLayout.setOnClickListener(clickListener);
        styleButtonLayout.setOnClickListener(clickListener);
        boldButtonLayout.setOnClickListener(clickListener);

        // Fills the font list from the FontFamily array, then replaces it with the list
        // prepareFonts returns. The adapter and the click handler both use that returned list.
        fontItems.clear();
        String[] fontsList = getResources().getStringArray(R.array.FontFamily);
        for (int i = 0; i < fontsList.length; i++) {

            fontItems.add(new TitledFlag(fontsList[i], false));
        }

        fontItems = AppUtil.prepareFonts(fontItems);

        colorItems.clear();
        String[] colorList = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < colorList.length; i++) {

            colorItems.add(new ColorItem(colorList[i], false));
        }

        fontAdapter = new FontAdapter(getActivity());
        fontGallery = (Gallery) findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);

        if (fontItems.size() > 0)
            fontItems.get(0).enabled = true;

        fontAdapter.setFonts(fontItems);
        fontGallery.setOnItemClickListener(fontItemClickListener);

        colorAdapter = new ColorAdapter(getActivity());
        colorGallery = (Gallery) findViewById(R.id.colorGallery);

        colorGallery.setAdapter(colorAdapter);
        if (colorItems.size() > 0)
            colorItems.get(0).selected = true;

        colorAdapter.setItems(colorItems);
        colorGallery.setOnItemClickListener(colorItemClickListener);
        // colorArray must hold at least two entries, because items 0 and 1 are read here without
        // the size check used above.
        textColor = colorAdapter.getItemAt(0).color;
        lastTextColor = textColor;
        secondaryColor = colorAdapter.getItemAt(1).color;

        // shadow colors
        shadowColorAdapter = new ColorAdapter(getActivity());
        shadowColorGallery = (Gallery) findViewById(R.id.shadowcolorGallery);
        shadowColorGallery.setAdapter(shadowColorAdapter);
        // The shared list already has item 0 selected; setting it again marks the same swatch for
        // the shadow gallery.
        if (colorItems.size() > 0)
            colorItems.get(0).selected = true;

        shadowColorAdapter.setItems(colorItems);
        shadowColorGallery.setOnItemClickListener(shadowColorClickListener);
        shadowColor = colorItems.get(0).color;
        lastShadowColor = shadowColor;

        // Starts with the first font in the adapter, which is also the one marked enabled, and
        // records it as the confirmed font.
        currentTypeface = Typeface.createFromAsset(getActivity().getAssets(), fontAdapter.getFontAt(0).title);
        selectedTypeface = currentTypeface;

        sizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        opacitySeekBar = (SeekBar) findViewById(R.id.textOpacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

        shadowXySeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
        shadowXySeekBar.setOnSeekBarChangeListener(seekBarListener);

        shadowRadiusSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Set before the first setShadow call on textSticker, giving radius 10 and offset 0. The
        // shadow close icon restores the same values.
        shadowRadius = 10;
        try {

            // Multiplies each toolbar icon with the white color resource; a failure is only logged
            // and setup continues.
            int white = getResources().getColor(R.color.white);
            saveImage.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            boldIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            colorIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            styleIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            fontIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);

        } catch (Exception ex) {
            Logger.error(ex);
        }
        try {
            if (useDefaultColors) {
                applyColors(textColor, textColor);
            } else {
                applyColors(textColor, secondaryColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        normalRadio = (RadioButton) findViewById(R.id.radio_normal);
        boldRadio = (RadioButton) findViewById(R.id.radio_bold);
        italicRadio = (RadioButton) findViewById(R.id.radio_italic);
        boldItalicRadio = (RadioButton) findViewById(R.id.radio_boldItalic);

        // Starts in normal style, matching the initial styleIndex.
        normalRadio.setChecked(true);
        boldRadio.setChecked(false);
        italicRadio.setChecked(false);
        boldItalicRadio.setChecked(false);

        // Each radio handler checks only its own radio and applies its style to the current
        // family. A later font pick sets the plain family and leaves styleIndex as it is.
        normalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStyleChecks();
                isBold = false;
                isItalic = false;
                isBoldItalic = false;

                checkStyleRadio();
                styleIndex = Typeface.NORMAL;
                styledTypeface = Typeface.create(currentTypeface, styleIndex);
                textSticker.setTypeface(styledTypeface);
                textSticker.resizeText();
                stickerView.replaceSticker(textSticker);
                stickerView.invalidate();
            }
        });

        boldRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStyleChecks();
                isBold = true;
                isItalic = false;
                isBoldItalic = false;

                checkStyleRadio();
                // The style is applied on top of the current font family.
                styleIndex = Typeface.BOLD;
                styledTypeface = Typeface.create(currentTypeface, styleIndex);
                textSticker.setTypeface(styledTypeface);
                textSticker.resizeText();
                stickerView.replaceSticker(textSticker);
                stickerView.invalidate();
            }
        });

        italicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStyleChecks();
                isItalic = true;
                isBold = false;
                isBoldItalic = false;

                checkStyleRadio();
                styleIndex = Typeface.ITALIC;
                styledTypeface = Typeface.create(currentTypeface, styleIndex);
                textSticker.setTypeface(styledTypeface);
                textSticker.resizeText();
                stickerView.replaceSticker(textSticker);
                stickerView.invalidate();
            }
        });

        boldItalicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStyleChecks();
                isBoldItalic = true;
                isBold = false;
                isItalic = false;

                checkStyleRadio();
                styleIndex = Typeface.BOLD_ITALIC;
                styledTypeface = Typeface.create(currentTypeface, styleIndex);
                textSticker.setTypeface(styledTypeface);
                textSticker.resizeText();
                stickerView.replaceSticker(textSticker);
                stickerView.invalidate();
            }
        });

        // Every listener above dereferences textSticker, so none may fire before this point. This
        // sticker reaches stickerView only when the entry dialog commits, and that overwrites the
        // text, color, typeface and alpha set here.
        textSticker = new TextSticker(this);
        textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        textSticker.setText("Tattoo for Photo");
        textSticker.setTextColor(Color.BLACK);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setAlpha(255);
        textSticker.setShadow(shadowRadius, shadowX, shadowX, Color.parseColor(shadowColor));

        textSticker.resizeText();

        if (AppUtil.isAdsEnabled(getActivity()))
            loadBannerAd(R.id.adLayout);

        // Opens the entry dialog in new-text mode, so the first step is typing the text.
        showTextEntryDialog(stickerView, true, "");
    }

    @Override
    public void onDestroy() {
        // Dismisses any open entry dialog before the activity's window is destroyed. Errors are
        // logged, and super.onDestroy always runs.
        try {
            releaseAds(true);
            if (textDialog != null)
                textDialog.dismiss();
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
