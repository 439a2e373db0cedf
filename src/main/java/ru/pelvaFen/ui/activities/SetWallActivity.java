/*
 * Shows an image from the intent's URI so the user can choose how it becomes the wallpaper, then
 * hands the chosen region and a target code to WallpaperHelper and closes. Two modes share one
 * screen: fixed mode (mType 0) shows a zoomable TouchImageView whose matrix and rect are cached by
 * MatrixChangeListener, and scroll mode (mType 1) shows a width-fitted copy with a draggable frame
 * whose position is later mapped back to image pixels. onCreate binds views and places the
 * toolbar, then setup wires the menu entries and finally clicks the saved mode button, which
 * builds that mode's preview. The apply buttons route to setWallpaper or setWallpaperScroll by
 * mType, while the "other" entries and a failed viewer launch go to a system chooser instead.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.activeandroid.Cache;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.ui.widgets.TouchImageView;

/**
 * Uses BaseActivity's setupToolbar; the screen's real pixel size is read once into REL_WIDTH and
 * REL_HEIGHT when the class loads, so every layout and crop computation below shares those two
 * values.
 */
public class SetWallActivity extends BaseActivity {

    /**
     * Intent extra key holding the int color passed to open; setupFixView reads it back,
     * defaulting to 0, and hands it to setZoomMaxHeight.
     */
    private static final String EXTRA_CROP = "crop";
    /**
     * Read once at class initialization via Cache.getContext(), so a later change in screen size
     * is not seen by this class.
     */
    private static final int REL_WIDTH = SettingsPref.getRealScreenWidth(Cache.getContext());
    private static final int REL_HEIGHT = SettingsPref.getRealScreenHeight(Cache.getContext());

    TouchImageView mImageView;
    ImageView mFrame;
    ImageView mLeftFrame;
    ImageView mRightFrame;
    RelativeLayout mRoot;
    View mSetWallFixView;
    View mSetWallNotFixView;
    TextView mTxtSet;
    View mOtherView;
    /**
     * Latest rect and matrix reported by MatrixChangeListener; both stay null until the
     * TouchImageView first reports a change, and setWallpaper passes them as they are.
     */
    RectF mRect;
    Matrix mMatrix;
    private Uri mUri;
    LinearLayout menu_install;
    LinearLayout screen_both;
    LinearLayout screen_home;
    LinearLayout screen_lock;
    LinearLayout screen_double;
    LinearLayout screen_double_grey;
    LinearLayout screen_double_sepia;
    LinearLayout screen_double_sketch;
    LinearLayout screen_double_negative;
    LinearLayout screen_double_blur;
    LinearLayout screen_double_blur_grey;
    LinearLayout screen_double_pixel;
    LinearLayout screen_double_pixel_grey;
    LinearLayout screen_double_diagonal;
    LinearLayout screen_double_out_bars;
    LinearLayout screen_other;
    LinearLayout screen_view;
    LinearLayout menu_double;
    LinearLayout gone_menu;
    TextView screen_double_pro1;
    TextView screen_double_pro2;
    TextView screen_double_pro3;
    TextView screen_double_pro4;
    TextView screen_double_pro5;
    TextView screen_double_pro6;
    TextView screen_double_pro7;
    TextView screen_double_pro8;
    /**
     * True while the toolbar and resize panel are visible; tapping the fixed image flips it
     * through OnVisible and OnInVisible.
     */
    boolean isShow = true;
    LinearLayout mResizePanel;
    RelativeLayout mScrollBox;
    ImageView mImageViewScroll;
    Toolbar mToolbar;

    /**
     * Real image pixel size, filled by setupFrame's background task from the decoded bounds; until
     * then both are 0, which makes setWallpaperScroll return without doing anything.
     */
    private int mRealImageHeight;
    private int mRealImageWidth;

    /**
     * 0 selects fixed mode and setWallpaper, 1 selects scroll mode and setWallpaperScroll; only
     * the two mode buttons change it.
     */
    private int mType = 0;
    /**
     * Set at the start of setupScrollImageView so the scroll preview is built at most once per
     * activity, even if that first attempt fails.
     */
    boolean isScrolledSettup = false;

    /**
     * Starts the screen for one image; the URI goes in as intent data, color under EXTRA_CROP, and
     * downActivity as a boolean extra that later decides whether SettingsHelper.isSaveFile
     * supplies the isFull flag.
     */
    public static void open(Context context, Uri wallpaperUri, int color, boolean downActivity) {
        Intent intent = new Intent(context, SetWallActivity.class);
        intent.setData(wallpaperUri);
        intent.putExtra(EXTRA_CROP, color);
        intent.putExtra("downActivity", downActivity);
        Log.d("SetWallDown", wallpaperUri + "");
        context.startActivity(intent);
    }

    /**
     * Pads the view below the action bar by the status bar plus action bar height, so content
     * starts under both bars; for example a 63 px status bar and a 168 px action bar give 231 px
     * of top padding.
     */
    protected void setStatusBarTranslucent() {
        View actionBar = findViewById(R.id.bellow_actionbar);

        if (actionBar != null) {
            //просчитываем отступ
            int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true);
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            actionBar.setPadding(0, statusBarHeight + actionBarHeight, 0, 0);
        }

        View fakeStatusBarView = findViewById(R.id.fake_status_bar);

        // The fake status bar view is hidden only on API 22 through 33 on non-MIUI devices; on
        // older, MIUI or API 34+ devices it is shown with exactly the status bar height to fill
        // the space behind the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !SettingsPref.isMIUI(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            fakeStatusBarView.setVisibility(View.GONE);
        } else {
            fakeStatusBarView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(this));
            fakeStatusBarView.setLayoutParams(rLP);
        }

        // The translucent status bar flag lets the layout draw under the status bar, which is why
        // the padding and fake bar above are needed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity_set_wall is inflated into the first child of activity_test's content root
        // rather than set directly, so the findViewById calls below search both layouts.
        setContentView(R.layout.activity_test);
        ViewGroup parent = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        LayoutInflater.from(this).inflate(R.layout.activity_set_wall, parent, true);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.primaryDarkTheme));

        setStatusBarTranslucent();

        mToolbar = findViewById(R.id.toolbar);
        mTxtSet = findViewById(R.id.action_bar_title);
        mOtherView = findViewById(R.id.set_other);
        mResizePanel = findViewById(R.id.rezise_panel);
        mSetWallFixView = findViewById(R.id.set_wall_fix);
        mSetWallNotFixView = findViewById(R.id.set_wall_notfix);
        mImageView = findViewById(R.id.image);
        mRoot = findViewById(R.id.root);
        mImageViewScroll = findViewById(R.id.image_scroll);
        mScrollBox = findViewById(R.id.scroll_type);
        mFrame = findViewById(R.id.frame);
        mLeftFrame = findViewById(R.id.left_frame);
        mRightFrame = findViewById(R.id.right_frame);
        gone_menu = findViewById(R.id.gone_menu);
        menu_install = findViewById(R.id.menu_install);
        screen_both = findViewById(R.id.screen_both);
        screen_home = findViewById(R.id.screen_home);
        screen_lock = findViewById(R.id.screen_lock);
        screen_double = findViewById(R.id.screen_double);
        screen_other = findViewById(R.id.screen_other);
        screen_view = findViewById(R.id.screen_view);
        menu_double = findViewById(R.id.menu_double);
        screen_double_grey = findViewById(R.id.screen_double_grey);
        screen_double_sepia = findViewById(R.id.screen_double_sepia);
        screen_double_sketch = findViewById(R.id.screen_double_sketch);
        screen_double_negative = findViewById(R.id.screen_double_negative);
        screen_double_blur = findViewById(R.id.screen_double_blur);
        screen_double_blur_grey = findViewById(R.id.screen_double_blur_grey);
        screen_double_pixel = findViewById(R.id.screen_double_pixel);
        screen_double_pixel_grey = findViewById(R.id.screen_double_pixel_grey);
        screen_double_diagonal = findViewById(R.id.screen_double_diagonal);
        screen_double_out_bars = findViewById(R.id.screen_double_out_bars);
        screen_double_pro1 = findViewById(R.id.screen_double_pro1);
        screen_double_pro2 = findViewById(R.id.screen_double_pro2);
        screen_double_pro3 = findViewById(R.id.screen_double_pro3);
        screen_double_pro5 = findViewById(R.id.screen_double_pro5);
        screen_double_pro4 = findViewById(R.id.screen_double_pro4);
        screen_double_pro6 = findViewById(R.id.screen_double_pro6);
        screen_double_pro7 = findViewById(R.id.screen_double_pro7);
        screen_double_pro8 = findViewById(R.id.screen_double_pro8);

        // On API 34 and up the window is allowed to extend past the screen edges;
        // setStatusBarTranslucent shows the fake status bar on the same versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // The toolbar's existing params object is changed in place, pushing the toolbar down by
        // the status bar height before setupToolbar runs.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
        params.setMargins(0, DisplayUtils.getStatusBarHeight(this), 0, 0);

        setupToolbar(mToolbar);

        // The fixed image view is made as tall as the real screen so the preview matches the area
        // the wallpaper covers; setupFixView sets the same height again.
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, REL_HEIGHT));
        mImageView.setDisableDoubleTap(true);

        // mUri must be set before showFixedType, since setupFixView decodes from it.
        mUri = getIntent().getData();

        // Builds the fixed preview first; setup then ends by clicking the saved mode button, which
        // selects that mode again and builds its preview.
        showFixedType();
        setup();
        // Called once here, so with the flags initially clear it hides the navigation bar in
        // sticky immersive mode.
        toggleHideyBar();
    }

    private void setup() {
        // Registered first so mMatrix and mRect track every zoom or pan of the fixed preview.
        mImageView.setOnMatrixChangeListener(new MatrixChangeListener());

        // On Xiaomi devices the both, lock and double entries are hidden and only the other entry
        // reaches the chooser; elsewhere the other entry is hidden.
        if (SettingsPref.isXiaomi(this)) {
            screen_both.setVisibility(View.GONE);
            screen_lock.setVisibility(View.GONE);
            screen_double.setVisibility(View.GONE);
        } else {
            screen_other.setVisibility(View.GONE);
        }

        // The dim area behind the menus hides all three menus on API 24 and up; below that a tap
        // on it does nothing.
        gone_menu.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                menu_install.setVisibility(View.INVISIBLE);
                gone_menu.setVisibility(View.INVISIBLE);
                menu_double.setVisibility(View.INVISIBLE);
            }
        });

        // On API 24 and up the title opens the install menu; below that it applies right away with
        // code 0 through the current mode.
        mTxtSet.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                menu_install.setVisibility(View.VISIBLE);
                gone_menu.setVisibility(View.VISIBLE);
            } else if (mType == 0) {
                setWallpaper(0);
            } else {
                setWallpaperScroll(0);
            }
        });

        // Each install entry passes its own target code (both 0, home 1, lock 2) to the method for
        // the current mode, then toggles the install menu; those methods finish the activity
        // unless their checks return early.
        screen_both.setOnClickListener(view -> {
            if (mType == 0) {
                setWallpaper(0);
            } else {
                setWallpaperScroll(0);
            }
            if (menu_install.isShown()) {
                menu_install.setVisibility(View.INVISIBLE);
            } else {
                menu_install.setVisibility(View.VISIBLE);
            }
        });

        screen_home.setOnClickListener(view -> {
            if (mType == 0) {
                setWallpaper(1);
            } else {
                setWallpaperScroll(1);
            }
            if (menu_install.isShown()) {
                menu_install.setVisibility(View.INVISIBLE);
            } else {
                menu_install.setVisibility(View.VISIBLE);
            }
        });

        screen_lock.setOnClickListener(view -> {
            if (mType == 0) {
                setWallpaper(2);
            } else {
                setWallpaperScroll(2);
            }
            if (menu_install.isShown()) {
                menu_install.setVisibility(View.INVISIBLE);
            } else {
                menu_install.setVisibility(View.VISIBLE);
            }
        });

        // The menu is toggled first, then ACTION_VIEW with a read grant opens the image in another
        // app; if startActivity throws, for example when no app handles the intent, the chooser
        // from requestSetWallpaper is offered instead.
        screen_view.setOnClickListener(view -> {
            if (menu_install.isShown()) {
                menu_install.setVisibility(View.INVISIBLE);
            } else {
                menu_install.setVisibility(View.VISIBLE);
            }
            try {
                //открываем в стандарном просмторщике
                Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                requestSetWallpaper(mUri);
                e.printStackTrace();
            }
        });

        screen_other.setOnClickListener(view -> {
            requestSetWallpaper(mUri);
            if (menu_install.isShown()) {
                menu_install.setVisibility(View.INVISIBLE);
            } else {
                menu_install.setVisibility(View.VISIBLE);
            }
        });

        // Swaps the install menu for the double menu, whose entries use codes 11 to 20.
        screen_double.setOnClickListener(view -> {
            menu_install.setVisibility(View.INVISIBLE);
            menu_double.setVisibility(View.VISIBLE);
        });

        // Screens shorter than 1200 px lose blur_grey and pixel_grey, and shorter than 1400 px
        // lose diagonal and out_bars; nothing below makes them visible again.
        if (SetWallActivity.REL_HEIGHT < 1200) {
            screen_double_blur_grey.setVisibility(View.GONE);
            screen_double_pixel_grey.setVisibility(View.GONE);
        }

        if (SetWallActivity.REL_HEIGHT < 1400) {
            screen_double_diagonal.setVisibility(View.GONE);
            screen_double_out_bars.setVisibility(View.GONE);
        }

        // Grey (11) and sepia (12) apply in every case; the double menu is hidden afterwards only
        // if it is still shown.
        screen_double_grey.setOnClickListener(view -> {
            if (mType == 0) {
                setWallpaper(11);
            } else {
                setWallpaperScroll(11);
            }
            if (menu_double.isShown()) {
                menu_double.setVisibility(View.INVISIBLE);
            }
        });

        screen_double_sepia.setOnClickListener(view -> {
            if (mType == 0) {
                setWallpaper(12);
            } else {
                setWallpaperScroll(12);
            }
            if (menu_double.isShown()) {
                menu_double.setVisibility(View.INVISIBLE);
            }
        });

        // With all three FonApplication flags at 0, the eight extra double entries open the store
        // page for ConfigHelper.getPro() instead of applying, and are hidden altogether when
        // isShowPRO is false; otherwise the eight pro labels are hidden and the entries apply
        // codes 13 to 20.
        if ((FonApplication.AD_SHOW == 0) && (FonApplication.AD_STOP == 0) && (FonApplication.SUBSCRIBED_STATUS == 0)) {
            if (!ConfigHelper.isShowPRO()) {
                screen_double_sketch.setVisibility(View.GONE);
                screen_double_negative.setVisibility(View.GONE);
                screen_double_blur.setVisibility(View.GONE);
                screen_double_blur_grey.setVisibility(View.GONE);
                screen_double_pixel.setVisibility(View.GONE);
                screen_double_pixel_grey.setVisibility(View.GONE);
                screen_double_diagonal.setVisibility(View.GONE);
                screen_double_out_bars.setVisibility(View.GONE);
            }
            screen_double_sketch.setOnClickListener(view -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_negative.setOnClickListener(view -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_blur.setOnClickListener(view -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_blur_grey.setOnClickListener(view -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_pixel.setOnClickListener(view -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_pixel_grey.setOnClickListener(view -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_diagonal.setOnClickListener(view -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_out_bars.setOnClickListener(view -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

        } else {
            screen_double_pro1.setVisibility(View.GONE);
            screen_double_pro2.setVisibility(View.GONE);
            screen_double_pro3.setVisibility(View.GONE);
            screen_double_pro4.setVisibility(View.GONE);
            screen_double_pro5.setVisibility(View.GONE);
            screen_double_pro6.setVisibility(View.GONE);
            screen_double_pro7.setVisibility(View.GONE);
            screen_double_pro8.setVisibility(View.GONE);

            screen_double_sketch.setOnClickListener(view -> {
                if (mType == 0) {
                    setWallpaper(13);
                } else {
                    setWallpaperScroll(13);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            });

            screen_double_negative.setOnClickListener(view -> {
                if (mType == 0) {
                    setWallpaper(14);
                } else {
                    setWallpaperScroll(14);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            });

            screen_double_blur.setOnClickListener(view -> {
                if (mType == 0) {
                    setWallpaper(15);
                } else {
                    setWallpaperScroll(15);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            });

            screen_double_blur_grey.setOnClickListener(view -> {
                if (mType == 0) {
                    setWallpaper(16);
                } else {
                    setWallpaperScroll(16);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            });

            screen_double_pixel.setOnClickListener(view -> {
                if (mType == 0) {
                    setWallpaper(17);
                } else {
                    setWallpaperScroll(17);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            });

            screen_double_pixel_grey.setOnClickListener(view -> {
                if (mType == 0) {
                    setWallpaper(18);
                } else {
                    setWallpaperScroll(18);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            });

            screen_double_diagonal.setOnClickListener(view -> {
                if (mType == 0) {
                    setWallpaper(19);
                } else {
                    setWallpaperScroll(19);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            });

            screen_double_out_bars.setOnClickListener(view -> {
                if (mType == 0) {
                    setWallpaper(20);
                } else {
                    setWallpaperScroll(20);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Selecting fixed mode rebuilds the fixed preview each time, decoding the image again.
        mSetWallFixView.setOnClickListener(view -> {
            mSetWallFixView.setSelected(true);
            mSetWallNotFixView.setSelected(false);
            mType = 0;
            showFixedType();
        });

        // Scroll mode needs an image at least as wide as tall: the integer division gives 0 for
        // 1080x1920 and 1 for 1920x1080 or 2160x1920, and unreadable bounds give 0, which shows
        // the not_scroll_wall toast and leaves the mode unchanged.
        mSetWallNotFixView.setOnClickListener(view -> {
            BitmapFactory.Options option = getSizeImage();
            int ratio = (option.outWidth != 0 && option.outHeight != 0) ? option.outWidth / option.outHeight : 0;

            if (ratio >= 1) {
                mSetWallFixView.setSelected(false);
                mSetWallNotFixView.setSelected(true);
                mType = 1;
                showScrollType();
            } else {
                try {
                    Toast toast = CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), Cache.getContext().getString(R.string.not_scroll_wall), Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // mOtherView goes straight to requestSetWallpaper with the current URI.
        mOtherView.setOnClickListener(view -> requestSetWallpaper(mUri));

        // Taps on the fixed preview toggle the toolbar and resize panel.
        mImageView.setOnClickListener(view -> {
            if (isShow) {
                OnInVisible();
            } else {
                OnVisible();
            }
        });

        // Runs last, after every listener is set, so the click handlers above apply the mode saved
        // in SettingsPref; any value other than 1 selects fixed mode.
        if (SettingsPref.getSetWallType(this) == 1) {
            mSetWallNotFixView.performClick();
        } else {
            if (mSetWallFixView != null) {
                mSetWallFixView.performClick();
            }
        }
    }

    /**
     * Applies the scroll-mode choice: only the frame's horizontal span is sent, as crop left and
     * right in image pixels, along with the frame's on-screen rectangle, the zoom and the target
     * code.
     */
    public void setWallpaperScroll(final int wallpaper) {
        if (!validateImageView()) {
            return;
        }

        // mRealImageWidth stays 0 until setupFrame's task has run, and REL_WIDTH 0 would divide by
        // zero below.
        if (SetWallActivity.REL_WIDTH == 0 || mRealImageWidth == 0 || mFrame == null) {
            return;
        }

        RectF rectF = new RectF();
        rectF.set(mFrame.getLeft(), mFrame.getTop(), mFrame.getRight(), mFrame.getBottom());

        // Maps the frame's screen x into image pixels by the ratio of image width to screen width;
        // for example an image 3000 px wide, REL_WIDTH 1080 and frame left 270 give 3000 * 270 /
        // 1080 = 750.
        int left = ((mRealImageWidth * mFrame.getLeft()) / SetWallActivity.REL_WIDTH);
        int right = ((mRealImageWidth * mFrame.getRight()) / SetWallActivity.REL_WIDTH);

        RectF crop = new RectF();
        // Top and bottom are left at 0; only the horizontal bounds carry values.
        crop.set(left, 0, right, 0);

        try {
            // When opened with downActivity true the flag comes from SettingsHelper.isSaveFile;
            // otherwise it is always true.
            boolean isFull = getIntent().getBooleanExtra("downActivity", false) ? SettingsHelper.isSaveFile(this) : true;
            // finish is requested before the helper runs, so the screen closes whatever the helper
            // does; the result callback is empty.
            finish();
            WallpaperHelper.setWallpaperScroller(this, mUri, mType, mMatrix, crop, mImageView.getCurrentZoom(), rectF, result -> {
            }, wallpaper, isFull);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }


    /**
     * OnVisible and OnInVisible keep isShow in step with the toolbar and resize panel visibility.
     */
    public void OnVisible() {
        isShow = true;
        mToolbar.setVisibility(View.VISIBLE);
        mResizePanel.setVisibility(View.VISIBLE);
    }

    public void OnInVisible() {
        mToolbar.setVisibility(View.GONE);
        mResizePanel.setVisibility(View.GONE);
        isShow = false;
    }

    /**
     * Gates both apply methods on the fixed-mode view having a drawable, showing a wait toast when
     * it has none; a toast failure is logged and does not change the result.
     */
    public boolean validateImageView() {
        try {
            if (mImageView.getDrawable() == null) {
                Toast toast = CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), "Please, wait for image load", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mImageView.getDrawable() != null;
    }

    /**
     * Applies the fixed-mode choice, passing the zoomed rect and current zoom read now plus the
     * matrix and rect last cached by MatrixChangeListener.
     */
    public void setWallpaper(final int wallpaper) {
        if (!validateImageView()) {
            return;
        }
        try {
            boolean isFull = getIntent().getBooleanExtra("downActivity", false) ? SettingsHelper.isSaveFile(this) : true;
            finish();
            WallpaperHelper.setWallpaper(this, mUri, mType, mImageView.getZoomedRect(), mMatrix, mRect, mImageView.getCurrentZoom(), result -> {
            }, wallpaper, isFull);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Offers the image to other apps through a chooser built from IntentUtils' intent; a null URI
     * does nothing.
     */
    private void requestSetWallpaper(Uri uri) {
        if (uri == null) {
            return;
        }

        try {
            Uri localUri = uri;
            // Below API 29 the URI's path, or the whole URI string when it has no path, is treated
            // as a file and turned into a FileProvider content URI under the app string plus
            // ".fileprovider".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {   //<= 28
                String filePath = localUri.getPath() != null ? localUri.getPath() : localUri.toString();
                File pictureFile = new File(filePath);
                localUri = FileProvider.getUriForFile(this, this
                        .getString(R.string.app) + ".fileprovider", pictureFile);
            }

            Intent intent = IntentUtils.createIntentSetWallpaper(localUri);
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, getString(R.string.set_as)));
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                Toast toast = CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.no_options), Toast.LENGTH_SHORT);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void toggleHideyBar() {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        // Toggle navigation hiding together with sticky immersive mode.
        int newUiOptions = uiOptions ^ (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Because the flags are flipped, a second call would undo the first.
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }


    /**
     * Swaps the fixed view for the scroll box; the scroll preview and frame are built only the
     * first time.
     */
    public void showScrollType() {
        mScrollBox.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        if (!isScrolledSettup) {
            setupScrollImageView();
        }
    }


    /**
     * Fixed mode reloads its bitmap through setupFixView on every call.
     */
    public void showFixedType() {
        mScrollBox.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        setupFixView();
    }

    /**
     * Decodes the image sampled for the screen height, then after the next layout tells the view
     * how far it may zoom so a narrow image can still fill the screen width.
     */
    private void setupFixView() {

        int scaledWidth = SetWallActivity.REL_WIDTH;
        try {
            // scaledWidth is the image width once scaled to screen height, e.g. a 1500x2000 bitmap
            // with REL_HEIGHT 2400 gives scale 1.2 and 1800 px; it stays REL_WIDTH if decoding
            // throws.
            final Bitmap bitmap = WallpaperHelper.decodeSampledBitmapFromResource(mUri, this, SetWallActivity.REL_HEIGHT);
            mImageView.setImageBitmap(bitmap);
            float scale = (float) SetWallActivity.REL_HEIGHT / (float) bitmap.getHeight();
            scaledWidth = (int) ((float) bitmap.getWidth() * scale);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Fallback loads the URI straight into the view; if that runs out of memory the screen
            // shows an OutOfMemoryError toast and closes.
            try {
                mImageView.setImageURI(mUri);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    Toast toast = CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), Cache.getContext().getString(R.string.OutOfMemoryError), Toast.LENGTH_LONG);
                    toast.show();
                } catch (Exception ex2) {
                   ex2.printStackTrace();
                }

                finish();
            }
        }

        mImageView.setMaxZoom(4f);
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SetWallActivity.REL_HEIGHT));
        final int finalScaledWidth = scaledWidth;
        // One-shot listener: it removes itself on the first layout pass so the zoom limits are set
        // once, after the root has been measured.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int maxZoomHeight = SetWallActivity.REL_HEIGHT;

                // If the image is narrower than the screen at screen height, the height limit
                // grows until it fills the width, e.g. REL_WIDTH 1080, scaledWidth 900 and
                // REL_HEIGHT 2400 give 1.2 * 2400 = 2880; a width of 0 keeps REL_HEIGHT.
                if (finalScaledWidth < SetWallActivity.REL_WIDTH && finalScaledWidth != 0) {
                    maxZoomHeight = (int) (((float) SetWallActivity.REL_WIDTH / (float) finalScaledWidth) * (float) SetWallActivity.REL_HEIGHT);
                }

                // The color extra defaults to 0 when the intent lacks it.
                int color = getIntent() != null ? getIntent().getIntExtra(EXTRA_CROP, 0) : 0;
                mImageView.setZoomMaxHeight(maxZoomHeight, finalScaledWidth, color);
            }
        });

    }

    /**
     * Loads the image scaled to the display width into the scroll view through Picasso, then on
     * success sizes the crop frame.
     */
    private void setupScrollImageView() {

        try {
            isScrolledSettup = true;

            BitmapFactory.Options options = getSizeImage();
            Point p = DisplayUtils.getDisplaySize(Cache.getContext());
            int bWidth = p.x;
            // Height keeps the image's aspect at display width, e.g. width 1080 and a 4320x1920
            // image give ratio 0.25 and height 480; unreadable bounds give ratio 0 and height 0.
            float ratio = options.outWidth != 0 ? (float) bWidth / (float) options.outWidth : 0;
            float bHeight = ratio * options.outHeight;

            // NO_CACHE skips the memory cache lookup so this copy is decoded afresh; only
            // onSuccess continues to setupFrame, while onError only shows a toast.
            PicassoHelper.getInstance().getPicasso().load(mUri).memoryPolicy(MemoryPolicy.NO_CACHE).resize(bWidth, (int) bHeight).into(mImageViewScroll, new Callback() {
                @Override
                public void onSuccess() {
                    setupFrame();
                }

                @Override
                public void onError() {
                    Toast toast = CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), Cache.getContext().getString(R.string.not_install_wall), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 50);
                    toast.show();
                }
            });

            mImageViewScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mImageViewScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } catch (OutOfMemoryError error) { // падает если память кончилась
            try {
                Toast toast = CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.OutOfMemoryError), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            // Any other exception shows the same out-of-memory toast as the error branch.
            try {
                Toast toast = CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.OutOfMemoryError), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the real image size off the UI thread, then on the UI thread sizes the preview and
     * frame, attaches the drag handler and lays out the side shades.
     */
    private void setupFrame() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Opens the URI again just to read its bounds, on the task's background thread.
                BitmapFactory.Options option = getSizeImage();
                mRealImageWidth = option.outWidth;
                mRealImageHeight = option.outHeight;

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mFrame.setVisibility(View.VISIBLE);

                // frameHeight is the image height at screen width and frameWidth the width of a
                // screen-shaped window that tall; e.g. a 4320x1920 image on 1080x2400 gives ratio
                // 4, frameHeight 480, frameWidth 216, and the frame is drawn twice that, 432 px
                // wide.
                float ratio = (float) mRealImageWidth / (float) SetWallActivity.REL_WIDTH;
                int frameHeight = (int) (((float) mRealImageHeight) / ratio);
                int frameWidth = (int) (((float) frameHeight * (float) SetWallActivity.REL_WIDTH) / (float) SetWallActivity.REL_HEIGHT);

                mImageViewScroll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight));
                // New params start with zero margins, so the frame begins at the left edge.
                mFrame.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth * 2, frameHeight));

                // Horizontal-only drag: only the raw x and the left margin move the frame, and
                // returning true consumes every event.
                mFrame.setOnTouchListener(new View.OnTouchListener() {
                    private int _xDelta;
                    final float dX = 0f;
                    final float dY = 0f;
                    float startX = 0f;
                    float startY = 0f;
                    float prevDx = 0f;
                    float prevDy = 0f;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        final int X = (int) event.getRawX();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                // Stores the finger's offset from the frame's left edge so the
                                // frame moves without jumping under the finger.
                                _xDelta = X - lParams.leftMargin;
                                startX = event.getRawX() - prevDx;
                                startY = event.getY() - prevDy;
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                prevDx = 0f;
                                prevDy = 0f;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                RelativeLayout.LayoutParams layoutParamsLeft = (RelativeLayout.LayoutParams) mLeftFrame.getLayoutParams();
                                RelativeLayout.LayoutParams layoutParamsRight = (RelativeLayout.LayoutParams) mRightFrame.getLayoutParams();

                                // The left margin is clamped from 0 to REL_WIDTH minus the frame
                                // width, e.g. 1080 wide with a 432 px frame caps it at 648.
                                layoutParams.leftMargin = Math.max(X - _xDelta, 0);

                                if ((layoutParams.leftMargin + mFrame.getWidth()) > SetWallActivity.REL_WIDTH) {
                                    layoutParams.leftMargin = SetWallActivity.REL_WIDTH - mFrame.getWidth();
                                }

                                view.setLayoutParams(layoutParams);

                                // The left shade covers from the screen edge up to the frame, so
                                // its width equals the frame's left margin.
                                layoutParamsLeft.leftMargin = 0;
                                layoutParamsLeft.rightMargin = SetWallActivity.REL_WIDTH - layoutParams.rightMargin - layoutParams.width;
                                layoutParamsLeft.height = layoutParams.height;
                                layoutParamsLeft.width = layoutParams.leftMargin;
                                mLeftFrame.setLayoutParams(layoutParamsLeft);

                                // The right shade fills what remains and is pinned to the right
                                // edge, e.g. margin 300 and frame 432 on 1080 give width 348 at
                                // left margin 732.
                                layoutParamsRight.rightMargin = 0;
                                layoutParamsRight.height = layoutParams.height;
                                layoutParamsRight.width = SetWallActivity.REL_WIDTH - layoutParams.leftMargin - layoutParams.width;
                                layoutParamsRight.leftMargin = SetWallActivity.REL_WIDTH - (layoutParamsRight.width);
                                mRightFrame.setLayoutParams(layoutParamsRight);
                                break;
                        }
                        return true;
                    }
                });
                // Lays out the shades once for the starting frame position before any drag.
                updateFrames();

            }
        }.execute();
    }

    /**
     * Same shade layout as the drag handler, from the frame's current params; with the initial
     * zero margin the left shade is 0 wide and the right shade takes REL_WIDTH minus the frame
     * width, e.g. 1080 - 432 = 648.
     */
    private void updateFrames() {
        RelativeLayout.LayoutParams main = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsLeft = (RelativeLayout.LayoutParams) mLeftFrame.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsRight = (RelativeLayout.LayoutParams) mRightFrame.getLayoutParams();


        layoutParamsLeft.leftMargin = 0;
        layoutParamsLeft.rightMargin = SetWallActivity.REL_WIDTH - main.rightMargin - main.width;
        layoutParamsLeft.height = main.height;
        layoutParamsLeft.width = main.leftMargin;
        mLeftFrame.setLayoutParams(layoutParamsLeft);

        layoutParamsRight.rightMargin = 0;
        layoutParamsRight.height = main.height;
        layoutParamsRight.width = SetWallActivity.REL_WIDTH - main.leftMargin - main.width;
        layoutParamsRight.leftMargin = SetWallActivity.REL_WIDTH - (layoutParamsRight.width);
        mRightFrame.setLayoutParams(layoutParamsRight);
    }

    /**
     * Reads only the image bounds; inJustDecodeBounds fills outWidth and outHeight without
     * allocating pixels, and an IOException leaves both at 0, which the mode check and scroll
     * sizing treat as unreadable.
     */
    public BitmapFactory.Options getSizeImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try (InputStream in = FonApplication.getInstance().getContentResolver().openInputStream(mUri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return options;
    }

    /**
     * Single-method callback reporting whether setting the wallpaper succeeded.
     */
    public interface IWallpaperListener {
        void wallpaperIsSet(boolean isSuccess);
    }

    /**
     * Inner class so it can write the activity's mMatrix and mRect; it stores the objects it is
     * given rather than values read from them.
     */
    public class MatrixChangeListener implements TouchImageView.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect, Matrix matrix) {
            mMatrix = matrix;
            mRect = rect;
        }
    }
}
