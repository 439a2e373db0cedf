package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelvaFen.BR;
import ru.pelvaFen.R;
import ru.pelvaFen.SettingApp;
import ru.pelvaFen.databinding.ActivityPreviewImageBinding;
import ru.pelvaFen.databinding.ActivityPreviewImageLeftBinding;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.AdsController;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.net.entities.Warning;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.fragments.PreviewImageFragment;
import ru.pelvaFen.ui.interfaces.IInfoPanelTouchListener;
import ru.pelvaFen.ui.interfaces.ISlideShowListener;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.utils.Constants;

/**
 * The preview: a pager of PreviewImageFragment pages over the list the grid opened it on, with the
 * buttons to like, download and set the picture, the info panel and the slide show. Its layout has
 * the buttons on the left when the download-button setting is on. With the shake setting on, a
 * shake moves to the next picture.
 */
public class PreviewImageActivity extends BaseActivity
        implements PreviewImageFragment.IImageLoading, IInfoPanelTouchListener, ISlideShowListener, SensorEventListener {

    /** The grid's pages (WeakImagesAdapter's map, shared). */
    public static HashMap<Integer, HashMap<Integer, ImgObj>> mItems = new HashMap<>();
    /** The favourites list, for type 1. */
    public static ArrayList<ImgObj> mItemsArray = new ArrayList<>();
    public static boolean isSlideShowRunning;

    private ViewPager mPager;
    private Toolbar mToolbar;
    private TextView mActionBarTitle;
    private TextView mTitle;
    private TextView mInfoText;
    private FloatingActionsMenu mBtnActions;
    private FloatingActionButton mAddFavorite;
    private FloatingActionButton mDeleteFavorite;
    private View mStopSlideShow;
    private ProgressBar mProgressBar;
    private SlidingUpPanelLayout mSlidingLayout;

    private int mMax;
    private int mType;
    private ReqImages mReqImages;
    private AdsController mAdsController;
    private final Handler mSlideShowHandler = new Handler(Looper.getMainLooper());
    /** The sensor time (ns) of the last shake that moved the pager. */
    private long mLastShake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindLayout();
        setupToolbar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        mMax = intent.getIntExtra("max", 0);
        mType = intent.getIntExtra("type", 0);
        mReqImages = intent.getParcelableExtra("request_params");
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                ImgObj img = itemAt(position);
                return PreviewImageFragment.getInstance(position, img, mReqImages, mType, img == null ? 0 : img.getCrop());
            }

            @Override
            public int getCount() {
                return mType == 1 ? mItemsArray.size() : mMax;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showState();
            }
        });
        mPager.setCurrentItem(intent.getIntExtra("position", 0), false);

        mAddFavorite.setOnClickListener(v -> {
            current().like();
            showState();
        });
        mDeleteFavorite.setOnClickListener(v -> {
            current().unlike();
            showState();
        });
        mStopSlideShow.setOnClickListener(v -> stopSlideShow());

        mAdsController = new AdsController(this, findViewById(R.id.admob_banner), AdsController.SCREEN_PREVIEW);
        mAdsController.showOrHideAdsIfNeed();
        updateWarningBox(MainActivity.mWarning);
        showState();
    }

    /**
     * Inflates the layout the download-button setting names through its binding and takes its
     * views; the counter is in the right-hand layout only.
     */
    private void bindLayout() {
        ViewDataBinding binding = DataBindingUtil.setContentView(this, SettingsPref.isBtnDownloadingPosition(this)
                ? R.layout.activity_preview_image_left : R.layout.activity_preview_image);
        binding.setVariable(BR.settings, new SettingApp());
        if (binding instanceof ActivityPreviewImageBinding) {
            mTitle = ((ActivityPreviewImageBinding) binding).title;
        }
        mPager = findViewById(R.id.pager);
        mToolbar = findViewById(R.id.toolbar);
        mActionBarTitle = findViewById(R.id.action_bar_title);
        mBtnActions = findViewById(R.id.btn_actions);
        mAddFavorite = findViewById(R.id.add_favorite);
        mDeleteFavorite = findViewById(R.id.delete_favorite);
        mStopSlideShow = findViewById(R.id.fab);
        mProgressBar = findViewById(R.id.progress_bar);
        mSlidingLayout = binding instanceof ActivityPreviewImageBinding ? ((ActivityPreviewImageBinding) binding).slidingLayout
                : ((ActivityPreviewImageLeftBinding) binding).slidingLayout;
        mInfoText = findViewById(R.id.info_text);
        for (int id : new int[]{R.id.qrcod, R.id.fabInstruction, R.id.icon_color}) {
            findViewById(id).setVisibility(View.GONE);
        }
        findViewById(R.id.download).setOnClickListener(v -> current().download(Constants.IMAGE_DOWN_URL, mDownloaded));
        findViewById(R.id.original_download).setOnClickListener(v -> current().download(Constants.IMAGE_DOWN_URL, true,
                current().mImgObj == null ? 0 : current().mImgObj.getCrop(), mDownloaded));
        findViewById(R.id.ic_set_wallpaper).setOnClickListener(v -> current().setWallpaperWithCrop(Constants.IMAGE_DOWN_URL));
        findViewById(R.id.btn_info).setOnClickListener(v -> {
            if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                closePanel();
            } else {
                openPanel();
            }
        });
        findViewById(R.id.btn_similar).setOnClickListener(v -> showSimilar());
    }

    private final PreviewImageFragment.IDownloadingListener mDownloaded = new PreviewImageFragment.IDownloadingListener() {
        @Override
        public void done(DocumentFile destFile) {
            closeMenu();
            CustomToast.makeText(PreviewImageActivity.this, getString(R.string.downloaded), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void fail(DocumentFile file) {
        }

        @Override
        public void cancel(DocumentFile file, boolean canceled) {
        }
    };

    /** The image at the pager's position, or null while its page is not loaded. */
    private ImgObj itemAt(int position) {
        if (mType == 1) {
            return position < mItemsArray.size() ? mItemsArray.get(position) : null;
        }
        HashMap<Integer, ImgObj> page = mItems.get(position / WeakRecyclerAdapter.size);
        return page == null ? null : page.get(position);
    }

    /** The page on screen, its image taken from the pages when it loaded them itself. */
    private PreviewImageFragment current() {
        PreviewImageFragment f = (PreviewImageFragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem());
        if (f.mImgObj == null) {
            f.mImgObj = itemAt(f.mPosition);
        }
        return f;
    }

    /** Shows the like state, the place in the list and the info of the image on screen. */
    private void showState() {
        int position = mPager.getCurrentItem();
        ImgObj img = itemAt(position);
        boolean liked = img != null && LikeHelper.isLiked(img.getSid());
        mAddFavorite.setVisibility(liked ? View.GONE : View.VISIBLE);
        mDeleteFavorite.setVisibility(liked ? View.VISIBLE : View.GONE);
        if (mTitle != null) {
            mTitle.setText((position + 1) + " / " + mPager.getAdapter().getCount());
        }
        if (img != null) {
            mActionBarTitle.setText(img.getSid());
            float rate = RateHelper.getRate(img.getSid());
            mInfoText.setText(getString(R.string.image_info, img.getSid(), img.getLike(), img.getDown(),
                    rate != 0 ? rate : img.getTop()));
        }
    }

    /** Opens the main screen on the images like the one on screen. */
    private void showSimilar() {
        ImgObj img = itemAt(mPager.getCurrentItem());
        if (img == null) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.EXTRA_SIMILAR, img.getSid());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdsController.onResume();
        mBtnActions.setVisibility(isSlideShowRunning ? View.GONE : View.VISIBLE);
        if (SettingsHelper.isShakeMode(this)) {
            SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        mAdsController.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopSlideShow();
        mAdsController.onDestroy();
        super.onDestroy();
    }

    /** The screen's resolution, "WxH", which downloads ask for. */
    public String getResolutions() {
        Point size = DisplayUtils.getRealDisplaySize(this);
        return size.x + "x" + size.y;
    }

    public void closeMenu() {
        mBtnActions.collapse();
    }

    /** Hides the buttons while the set-wallpaper screen opens; onResume shows them again. */
    public void goneBtn() {
        mBtnActions.setVisibility(View.GONE);
    }

    public void updateWarningBox(Warning warning) {
        LinearLayout box = findViewById(R.id.warning_box);
        if (warning == null) {
            box.setVisibility(View.GONE);
        } else {
            warning.updateUI(this, box);
        }
    }

    @Override
    public void openPanel() {
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void closePanel() {
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /** Pages through the list on its own, one picture each slide-show interval, until stopped. */
    public void startSlideShow() {
        isSlideShowRunning = true;
        closeMenu();
        mBtnActions.setVisibility(View.GONE);
        mStopSlideShow.setVisibility(View.VISIBLE);
        current().showImage();
    }

    public void stopSlideShow() {
        isSlideShowRunning = false;
        mSlideShowHandler.removeCallbacksAndMessages(null);
        mStopSlideShow.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mBtnActions.setVisibility(View.VISIBLE);
    }

    @Override
    public void startLoadNextImage(int position) {
        if (isSlideShowRunning && position == mPager.getCurrentItem()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The picture on screen showed: its state shows, and in a slide show the next one follows after
     * the interval.
     */
    @Override
    public void imageLoaded(int position, long time) {
        if (position != mPager.getCurrentItem()) {
            return;
        }
        showState();
        if (!isSlideShowRunning) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mSlideShowHandler.removeCallbacksAndMessages(null);
        mSlideShowHandler.postDelayed(() -> {
            if (mPager.getCurrentItem() + 1 < mPager.getAdapter().getCount()) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                current().showImage();
            } else {
                stopSlideShow();
            }
        }, SettingsHelper.getSlideShowTimer(this) * 1000L);
    }

    /**
     * A shake, a jolt of more than 2.5 g, moves the pager to the next picture; the jolts of the next
     * second belong to the same shake.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > 2.5 * SensorManager.GRAVITY_EARTH
                && event.timestamp - mLastShake > 1_000_000_000L) {
            mLastShake = event.timestamp;
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void loading(int perc, int position) {
        if (position == mPager.getCurrentItem()) {
            mProgressBar.setVisibility(perc < 100 ? View.VISIBLE : View.GONE);
        }
    }
}
