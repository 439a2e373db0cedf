/*
 * Shows one wallpaper preview page and carries out the user's actions on it: sharing, liking,
 * downloading and setting the image as wallpaper. onCreate reads the arguments that getInstance
 * packed. onCreateView then either shows the supplied ImgObj through displayImage, or fetches a
 * page of results with loadImages and shows the matching entry through showImage, which reads the
 * static PreviewImageActivity.mItems cache. displayImage picks a preview URL from the device type,
 * quality, preview format and screen size, loads it with Picasso (or, during a slide show, through
 * a file download), and reports timing to the slide show listener. download and
 * setWallpaperWithCrop reuse a finished file when one exists and otherwise call downloadFile,
 * which drives InstallImageHelper and a progress dialog and reports back through
 * IDownloadingListener; format changes reach the other pages as EventBus ChangeFormatMessage
 * events.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.DomainReserveHelper;
import ru.pelvaFen.helpers.IOHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.InstallImageHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.net.responses.FileLoader;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.dialogs.ProgressDialogFragment;
import ru.pelvaFen.ui.events.ChangeFormatMessage;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.helpers.RandHelper;
import ru.pelvaFen.ui.interfaces.IInfoPanelTouchListener;
import ru.pelvaFen.ui.interfaces.ISlideShowListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.ui.widgets.ProgressBarCircularIndeterminate;
import ru.pelvaFen.ui.widgets.TouchImageView;
import ru.pelvaFen.utils.Constants;

public class PreviewImageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Bitmap> {

    public static final String TAG = "PreviewImageFragment";
    public static final String ARG_TYPE = "type";
  /**
   * Delay in milliseconds before mHandlerProgressBar decides whether a spinner is needed, so loads
   * that finish sooner never flash it.
   */
  private static final long TIME_BEFORE_PROGRESS=2000;
    public static final String ARG_IMG_OBJ = "img_obj";
    public static final String ARG_POSITION = "position";
    public static final int MESSAGE_SHOW_PROGRESS_ID = 1;
    /**
     * Image this page shows and acts on. It stays null when the page was built from a position
     * only, because showImage does not store the entry it displays; download, like and unlike then
     * return early.
     */
    public ImgObj mImgObj;
    /**
     * Search parameters that loadImages uses to rebuild the request for this page's position; its
     * spn is overwritten with the group's first index after a successful load.
     */
    public ReqImages mReqImages;
    /**
     * Absolute index of this page across all results; it selects the group in mItems and
     * identifies this page in ChangeFormatMessage events.
     */
    public int mPosition;
    /**
     * Crop value set through setCrop. It is written into mImgObj after a download or copy and
     * passed to SetWallActivity.
     */
    int mCrop = 0;
    boolean isCropLoad;
    /**
     * List type from the arguments: 3 resets the RandHelper state on a fresh start, and 1 or 2
     * hide the slide show menu item.
     */
    public int mType;
    ProgressBarCircularIndeterminate mProgressBar;
    TextView mTestView;
    /**
     * View that displays our wallpaper selection
     */
    TouchImageView mImageView;
    RelativeLayout mRoot;
    TextView mPercView;
    /**
     * After the delay, shows the spinner only if the image view still has no drawable, and hides
     * it otherwise. displayImage removes any pending message before queuing a new one, so only the
     * latest load is checked.
     */
    Handler mHandlerProgressBar= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mImageView.getDrawable()==null){
                mProgressBar.setVisibility(View.VISIBLE);
            }else{
                mProgressBar.setVisibility(View.GONE);
            }
        };
    };
    /**
     * Created once per onCreateView; downloadFile sets its listeners again on every call and
     * starts each download through it.
     */
    InstallImageHelper helper;
    /**
     * Dialog for the current downloadFile run. It is kept so the helper callbacks can update or
     * dismiss it, and so onDestroyView can keep it across view recreation.
     */
    ProgressDialogFragment mProgressDialogFragment;
    /** The target of the offline copy's load (download()). */
    Target mOfflineTarget;

    /**
     * Packs the page's arguments. onCreate reads back the position, image, type and request
     * params, while the value under the "crop" key is read only later, by download and like.
     */
    public static Fragment getInstance(int position, ImgObj imgObj, ReqImages reqImages, int type, int crop) {
        Fragment f = new PreviewImageFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putParcelable(ARG_IMG_OBJ, imgObj);
        b.putInt(ARG_TYPE, type);
        b.putInt("crop", crop);
        b.putParcelable("request_params", reqImages);
        f.setArguments(b);
        return f;
    }

    /**
     * Optional host callbacks filled in onAttach. Each stays null when the host does not implement
     * that interface, and every use checks for null first.
     */
    private IImageLoading mIImageLoading;
    private IInfoPanelTouchListener mIInfoPanelTouchListener;
    private ISlideShowListener mISlideShowListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast is tried on its own, so a host that implements only some of the interfaces
        // still gets those; a failed cast is only logged.
        try {
            mIImageLoading = (IImageLoading) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        try {
            mIInfoPanelTouchListener = (IInfoPanelTouchListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        try {
            mISlideShowListener = (ISlideShowListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps fields such as mProgressDialogFragment across configuration
        // changes, which onDestroyView relies on.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION, 0);
            mImgObj = getArguments().getParcelable(ARG_IMG_OBJ);
            mReqImages = getArguments().getParcelable("request_params");
            mType = getArguments().getInt(ARG_TYPE);
        }
        // For type 3, and only on a first creation, the shared RandHelper list and max are reset;
        // a restored instance keeps them.
        if (savedInstanceState == null && mType == 3) {

            RandHelper.mItems.clear();
            RandHelper.max = 0;
        }
        // Paired with unregister in onDestroy, so ChangeFormatMessage events reach this page for
        // as long as the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        // Bind views and set their listeners
        mImageView = rootView.findViewById(R.id.image);
        mProgressBar = rootView.findViewById(R.id.progress);
        mRoot = rootView.findViewById(R.id.root);
        mTestView=rootView.findViewById(R.id.test);
        mPercView=rootView.findViewById(R.id.perc);

       // The shorter of the two screen sides (for example 1080 on a 1080x2400 display) is passed
       // to QualityImage before any preview URL is chosen.
       int width=DisplayUtils.getDensity(getActivity()).widthPixels;
        int height=DisplayUtils.getDensity(getActivity()).heightPixels;
        int size=Math.min(height,width);
        QualityImage.getImageQuality(getContext(),size);

        // Bind events
        // If an image object was supplied the wallpaper object will be initialized from it
        if(this.mImgObj!=null){
            displayImage(mImgObj.getSid());
        }
            else {//в противном случае придется выполнить запрос для получения данных по позиции
                loadImages();
            }
        // downloadFile is the only user of this helper here; it attaches fresh listeners each time
        // it runs.
        helper=new InstallImageHelper();
        // Detects a near-vertical swipe: horizontal drift under 10 px and vertical travel over 60
        // px. An up swipe (down at Y 500, now at 420, difference -80) opens the info panel, and a
        // down swipe closes it. Otherwise the method returns false, which leaves the event to
        // TouchImageView's own handling.
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            float downYValue;
            float downXValue;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downYValue = event.getY();
                        downXValue = event.getX();
                        break;
                    // ACTION_UP has no body and falls through, so the same check runs on release
                    // as on each move. One long swipe can therefore call openPanel or closePanel
                    // on several events.
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_MOVE:


                        float currentYValue = event.getY();
                        float currentXValue = event.getX();
                        if(Math.abs((downXValue- currentXValue)) < 10) {
                            if ((currentYValue - downYValue) < -60) {
                                if(mIInfoPanelTouchListener!=null) {
                                    mIInfoPanelTouchListener.openPanel();
                                    return true;
                                }
                            }else  if ((currentYValue - downYValue) > 60) {
                                if(mIInfoPanelTouchListener!=null) {
                                    mIInfoPanelTouchListener.closePanel();
                                    return true;
                                }
                            }
                        }
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Показать изображение
     * @param sid id изображения
     */
    private void displayImage(String sid) {

        // Returns when detached, because the screen metrics and settings below all need the
        // activity.
        if(getActivity()==null) return ;

        // Any zoom left from the previous image is cleared before the new one loads.
        mImageView.resetZoom();
        Point realSize=DisplayUtils.getRealDisplaySize(getActivity());
        String urlFormat;
                // urlFormat is a format string that receives the sid. Which one is chosen depends
                // on the device type, the preview quality (1 and 3 force a size, other values
                // follow the screen) and, on phones, the preview format.
                int quality= QualityImage.getQualityPreview(getContext());
                // Tablets use the horizontal or tablet preview. Quality 1 gives horizontal and 3
                // gives tablet; otherwise a longer side of at least 1024 px picks tablet, so
                // 800x1280 gives tablet and 600x1000 gives horizontal.
                if(DisplayUtils.isTablet(getActivity())){
                    if(quality==1){
                        urlFormat=Constants.PREVIEW_BIG_HORIZONTAL_URL;
                    }
                    else if(quality==3){
                        urlFormat=Constants.PREVIEW_BIG_TABLET_URL;
                    }
                    else if(Math.max(realSize.x,realSize.y)>=1024){
                        urlFormat=Constants.PREVIEW_BIG_TABLET_URL;
                    }
                    else{
                        urlFormat=Constants.PREVIEW_BIG_HORIZONTAL_URL;
                }
                    mImageView.setDisableDoubleTap(false);
            }
                else {
                    // Format 1 is the horizontal preview on phones. Automatic quality picks the
                    // tablet size once the real width reaches 1000 px, so 1080 wide gives the
                    // tablet URL and 720 gives horizontal; double tap stays enabled, as on
                    // tablets.
                    if(SettingsPref.getSetFormatPreviewType(getContext())==1) {
                        if(quality==1){
                            urlFormat=Constants.PREVIEW_BIG_HORIZONTAL_URL;
                        }
                        else if(quality==3){
                            urlFormat=Constants.PREVIEW_BIG_TABLET_URL;
                        }
                        else if(realSize.x<1000) {
                            urlFormat=Constants.PREVIEW_BIG_HORIZONTAL_URL;
                        }
                        else {
                            urlFormat=Constants.PREVIEW_BIG_TABLET_URL;
                        }
                        mImageView.setDisableDoubleTap(false);
                    }
                    else {
                        if(quality==1){
                            urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL;
                        }
                        else if(quality==3){

                            // The height/width test uses integer division, so 1080x2400 gives 2
                            // and passes while 1080x1920 gives 1. With quality 3, 1080x2400 takes
                            // the 1800 URL, and 1080x1920 falls to the 1400 URL because 1920 >=
                            // 1200.
                            if(realSize.y/realSize.x>=2 && realSize.y>=1500) {
                                urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL_1800;
                            }
                            else if(realSize.y/realSize.x>=2 && realSize.y>=1400) {
                                urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL_1500;
                            }
                            else if(realSize.y>=1200) {
                                urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL_1400;
                            }else{
                                urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL;
                            }
                        }else{
                            // Automatic quality uses higher thresholds. 1080x2400 gives 2 and 2400
                            // >= 1920, so the 1800 URL; 720x1560 gives 2 and 1560 >= 1500, so the
                            // 1500 URL; 1080x1920 gives 1 and 1920 >= 1400, so the 1400 URL.
                            if(realSize.y/realSize.x>=2 && realSize.y>=1920) {
                                urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL_1800;
                            }
                            else if(realSize.y/realSize.x>=2 && realSize.y>=1500) {
                                urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL_1500;
                            }
                            else if(realSize.y>=1400) {
                                urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL_1400;
                            }else{
                                urlFormat=Constants.PREVIEW_BIG_VERTICAL_URL;
                            }
                        }
                        mImageView.setDisableDoubleTap(true);
                    }
                }


        // Any earlier pending check is removed before the new one is queued, so the spinner
        // decision comes 2000 ms after the latest load started.
        Message msg= mHandlerProgressBar.obtainMessage();
        msg.what = MESSAGE_SHOW_PROGRESS_ID;
        mHandlerProgressBar.removeMessages(MESSAGE_SHOW_PROGRESS_ID);
        mHandlerProgressBar.sendMessageDelayed(msg, TIME_BEFORE_PROGRESS);
        // The view stays hidden until a load succeeds; imageFailed does not show it again.
        mImageView.setVisibility(View.GONE);
        // startLoadNextImage runs before loading. The matching imageLoaded call comes on success
        // and on failure alike, with the milliseconds elapsed since startTime.
        if(mISlideShowListener!=null){
            mISlideShowListener.startLoadNextImage(mPosition);
        }
        final long startTime=System.currentTimeMillis();
        //если режим слайдшоу-> загрузить и показать изображение из файла
        if(PreviewImageActivity.isSlideShowRunning){
            FileLoader.load(new File(getActivity().getFilesDir(),"tempd.png"), String.format(urlFormat,sid), new FileLoader.IProcessListener() {
                @Override
                public void read(long fileSize, long offset) {
                    // Progress is reported as a whole percent, and only when the size is known:
                    // 512 of 2048 bytes gives 25.
                    if (fileSize > 0) {
                        int percent = (int)((offset * 100) / fileSize);
                        if (mIImageLoading != null) {
                            mIImageLoading.loading(percent,mPosition);
                        }
                    }
                }

                @Override
                public void fileLoaded(final File file) {
                    // A null file means the download did not produce a file, and it goes straight
                    // to imageFailed.
                    if (file != null) {
                        int heightPreview = 0;
                        // A stored heightPreview value wins. Only when it is absent or unreadable
                        // (0) is the height worked out from the display.
                        try {
                            heightPreview = new DataStoreEditor(getActivity()).getInt(
                                    "heightPreview", 0);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When the usable height differs from the real one, the status bar height
                        // is added back: 2220 + 80 = 2300 on a 2400 px screen. With no status bar
                        // height, the action bar height is subtracted from the real height
                        // instead. Any exception resets the height to 0, which skips resizing.
                        if (heightPreview == 0) {
                            try {
                                heightPreview = DisplayUtils.getDisplaySize(getActivity()).y;
                                int heightReal = DisplayUtils.getRealDisplaySize(getActivity()).y;
                                int heightStatusBar = DisplayUtils.getStatusBarHeight(getActivity());
                                int heightActionBar = DisplayUtils.getSizeActionBar(getActivity());
                                if (heightReal != heightPreview) {
                                    if (heightStatusBar > 0) {
                                        heightPreview += heightStatusBar;
                                    }
                                    else if (heightActionBar > 0) {
                                        heightPreview =
                                                heightReal - heightActionBar;
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                heightPreview = 0;
                            }
                        }

                        int widthPreview = 0;
                        try {
                            widthPreview = DisplayUtils.getDisplaySize(getActivity()).x;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On tablets the width is forced to 0, so the image is loaded without
                        // resizing.
                        if (FonApplication.mIsTablet) {
                            widthPreview = 0;
                        }
                        //picasso caches this image, so invalidate file URI
                        PicassoHelper.getInstance().getPicasso().invalidate(file);
                        // With both sizes known, the image is center-cropped to exactly the
                        // preview area. NO_STORE keeps the decoded bitmap out of Picasso's memory
                        // cache.
                        if (widthPreview != 0 && heightPreview != 0) {
                            PicassoHelper.getInstance().getPicasso()
                                    .load(file).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().resize(widthPreview,
                                    heightPreview).into(mImageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    mProgressBar.setVisibility(View.GONE);
                                    mImageView.setVisibility(View.VISIBLE);
                                    mImageView.invalidate();
                                    if (mISlideShowListener != null) {
                                        mISlideShowListener.imageLoaded(mPosition, System.currentTimeMillis() - startTime);
                                    }
                                }

                                @Override
                                public void onError() {
                                    imageFailed(startTime);
                                }
                            });
                        } else {
                            PicassoHelper.getInstance().getPicasso()
                                    .load(file)
                                    .memoryPolicy(MemoryPolicy.NO_STORE)
                                    .into(mImageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            mProgressBar.setVisibility(View.GONE);
                                            mImageView.setVisibility(View.VISIBLE);
                                            mImageView.invalidate();
                                            if (mISlideShowListener != null) {
                                                mISlideShowListener.imageLoaded(mPosition, System.currentTimeMillis() - startTime);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            imageFailed(startTime);
                                        }
                                    });
                        }
                    } else {
                        imageFailed(startTime);
                    }
                }
            });
        }
        else {
            Picasso picasso = PicassoHelper.getInstance().getPicasso();
            final RequestCreator load;
            /*если формат прветвью - полноэкранный**/
            if (SettingsPref.getSetFormatPreviewType(getActivity()) == 0) {
                int heightPreview = 0;
                try {
                    heightPreview = new DataStoreEditor(getActivity()).getInt(
                            "heightPreview", 0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (heightPreview == 0) {
                    try {
                        heightPreview = DisplayUtils.getDisplaySize(getActivity()).y;
                        int heightReal = DisplayUtils.getRealDisplaySize(getActivity()).y;
                        int heightStatusBar = DisplayUtils.getStatusBarHeight(getActivity());
                        int heightActionBar = DisplayUtils.getSizeActionBar(getActivity());
                        // On API 30 and later, the stored navigation bar height replaces the
                        // status bar height as the amount added back to the display height.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            heightStatusBar = SettingsPref.getHeightNavigationBar(getActivity());
                        }
                        if (heightReal != heightPreview) {
                            if (heightStatusBar > 0) {
                                heightPreview += heightStatusBar;
                            }
                            else if (heightActionBar > 0) {
                                heightPreview =
                                        heightReal - heightActionBar;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        heightPreview = 0;
                    }
                }

                int widthPreview = 0;
                try {
                    widthPreview = DisplayUtils.getDisplaySize(getActivity()).x;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (FonApplication.mIsTablet) {
                    widthPreview = 0;
                }
                if (widthPreview != 0 && heightPreview != 0) {
                    load = picasso
                            .load(String.format(urlFormat, sid))
                            .memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().resize(widthPreview,
                                    heightPreview);
                }
                else
                load = picasso
                        .load(String.format(urlFormat, sid)).memoryPolicy(MemoryPolicy.NO_STORE);
            }
            else  load = picasso.load(String.format(urlFormat, sid));
            // Success reveals the view, hides the spinner and reports the elapsed time; failure
            // goes to imageFailed.
            load.into(mImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.invalidate();
                    if (mISlideShowListener != null) {
                        mISlideShowListener.imageLoaded(mPosition, System.currentTimeMillis() - startTime);
                    }
                }

                @Override
                public void onError() {
                    imageFailed(startTime);
                }
            });
        }
    }

    /**
     * The picture failed to load: the spinner stops, the error shows, and a slide show goes on
     * as after a shown picture.
     */
    private void imageFailed(long startTime) {
        // Removing the pending check keeps the spinner from reappearing after the error. The toast
        // uses the application context rather than the fragment's.
        mHandlerProgressBar.removeMessages(MESSAGE_SHOW_PROGRESS_ID);
        mProgressBar.setVisibility(View.GONE);
        Context app = FonApplication.getInstance().getApplicationContext();
        CustomToast.makeText(app, app.getString(R.string.error), Toast.LENGTH_SHORT).show();
        if (mISlideShowListener != null) {
            mISlideShowListener.imageLoaded(mPosition, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the preview items in the menu, whatever had been inflated
        // into it before.
        menu.clear();
        inflater.inflate(R.menu.preview, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // List types 1 and 2 hide the slide show item.
        if(mType==1 || mType==2){
            menu.findItem(R.id.action_slideshow).setVisible(false);
        }
        MenuItem action_format_vertical= menu.findItem(R.id.action_format_vertical);
        // On phones the format toggle shows the icon of the format it switches to: format 0 shows
        // the to-horizontal icon and format 1 the to-vertical one. Tablets hide the toggle, and
        // displayImage ignores the format there.
        if(!getResources().getBoolean(R.bool.isTablet)){
            if(action_format_vertical!=null) {
                if (SettingsPref.getSetFormatPreviewType(getActivity()) == 0) {
                    action_format_vertical.setIcon(R.drawable.ic_action_to_horizontal);
                }
                else {
                    action_format_vertical.setIcon(R.drawable.ic_action_to_vertical);
                }
                action_format_vertical.setVisible(true);
            }
        }else{
            if(action_format_vertical!=null)
            action_format_vertical.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.action_share) {
                /*Работа с шарингом**/
                Uri bmpUri = getLocalBitmapUri(mImageView);
                if (bmpUri != null && mImgObj!=null) {
                    // Construct a ShareIntent with link to image
                    Intent shareIntent = IntentUtils.createShareIntent(bmpUri,getString(R.string.label_action_download)
                            +" "+"https://wallpapers.example/Wall/"+mImgObj.getSid());
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Launch sharing dialog for image
                    startActivity(shareIntent);
                }
            }
            else if (item.getItemId() == R.id.action_slideshow) {
                // The slide show is started only when the host is PreviewImageActivity.
                if (getActivity() != null && getActivity() instanceof PreviewImageActivity) {
                    ((PreviewImageActivity) getActivity()).startSlideShow();
                }
            }
            else if (item.getItemId() == R.id.action_format_vertical) {
                if(!getResources().getBoolean(R.bool.isTablet)){
                    item.setVisible(true);
                    // Flips the stored format between 0 and 1 and posts the new value with this
                    // page's position so the other pages follow. It then reloads this page's image
                    // from the mItems cache.
                    if (SettingsPref.getSetFormatPreviewType(getActivity()) == 0) {
                        SettingsPref.setSetFormatPreviewType(getActivity(), 1);
                        item.setIcon(R.drawable.ic_action_to_vertical);
                        EventBus.getDefault().post(new ChangeFormatMessage(1,mPosition));
                    } else {
                        SettingsPref.setSetFormatPreviewType(getActivity(), 0);
                        item.setIcon(R.drawable.ic_action_to_horizontal);
                        EventBus.getDefault().post(new ChangeFormatMessage(0,mPosition));
                    }
                    showImage();

                } else {
                    item.setVisible(true);
                }

            }
            // Every path returns the superclass result; any exception is logged and reported as
            // not handled.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeFormatMessage formatMessage) {
        // The page that posted the change skips it, because it already saved the setting and
        // reloaded. Every other live page applies the same format and reloads from the cache.
        if (formatMessage.position != mPosition) {
            if (formatMessage.type == 0) {
                SettingsPref.setSetFormatPreviewType(getActivity(),0);
               showImage();
            }
            else {
                SettingsPref.setSetFormatPreviewType(getActivity(),1);
                showImage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    public void showImage() {
        // mItems maps a group index (position / WeakRecyclerAdapter.size) to a map keyed by
        // absolute position. A missing group or entry shows nothing.
        int loadGroupIndex = mPosition / WeakRecyclerAdapter.size;
        ImgObj img =PreviewImageActivity.mItems.get(loadGroupIndex) == null ? null : PreviewImageActivity.mItems.get(loadGroupIndex).get(mPosition);
        if(img!=null){
            displayImage(img.getSid());
        }
    }

    /**
     * Get bitmap from the given view
     * @param imageView to be used to get bitmap from.
     * @return local URI of bitmap obtaiened from the given view.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        // Only a BitmapDrawable yields a bitmap. Any other drawable, or none, returns null, and
        // the share action then does nothing.
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the app's cache directory
        Uri bmpUri = null;
        try {
            // Every share overwrites the same file under cache/share, so only the latest shared
            // image is kept there.
            File file = new File(getContext().getCacheDir(), "share");
            File doneFile=new File(file,"wall.png");
            try {
                if(doneFile.exists())
                    doneFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            doneFile.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(doneFile);
            // The bitmap is compressed as JPEG at quality 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority is the app string plus .fileprovider, and it must match a FileProvider
            // that covers this cache path. An IOException leaves the result null.
            bmpUri = FileProvider.getUriForFile(getContext(), getString(R.string.app)+".fileprovider", doneFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
    private void loadImages() {
        Map<String,String> map;
        try {
            // Building the request can throw, for example when mReqImages is null. The method then
            // only logs and returns, and the page stays empty.
            int page=this.mPosition*100/WeakRecyclerAdapter.size;
            if (mReqImages.tip == null) {
                mReqImages.tip = "";
            }
            map = RequestHelper.getSearchData(
                    "",
                    mReqImages.top, mReqImages.sch, page, mReqImages.rzr, mReqImages.color, mReqImages.getNrzr(),
                    "0","0","0");
        } catch (Exception e) {
                e.printStackTrace();
                return ;
        }
        // Nothing is done on failure, so the delayed spinner is the only feedback for a failed
        // request.
        HttpHelper.getInstance().getHttpService().getImages(map,new retrofit.Callback<ImagesRes>() {
            @Override
            public void success(ImagesRes imagesTop, Response response) {
                if (imagesTop != null && imagesTop.getId()!=null) {
                    HashMap<Integer,ImgObj> maps=new HashMap<Integer,ImgObj>();
                    // spn becomes the first index of the group, (position /
                    // WeakImagesAdapter.size) * 100. The returned images are keyed spn, spn+1 and
                    // so on in response order, which are the absolute positions that showImage
                    // looks up.
                    mReqImages.setSpn(mPosition/ WeakImagesAdapter.size*100);
                    if (PreviewImageActivity.mItems == null) {
                        PreviewImageActivity.mItems = new HashMap<>();
                    }
                    int i=0;
                    for(ImgObj imgObj:imagesTop.getId()){
                        maps.put(mReqImages.spn+i,imgObj);
                        i++;
                    }
                    // The group is stored under the same quotient. The response's warning is shown
                    // when the host is PreviewImageActivity, and then showImage displays this
                    // position.
                    PreviewImageActivity.mItems.put(mPosition/ WeakImagesAdapter.size,maps);
                    if (getActivity() != null && getActivity() instanceof PreviewImageActivity) {
                        MainActivity.mWarning=imagesTop.warning;
                        ((PreviewImageActivity) getActivity()).updateWarningBox(MainActivity.mWarning);
                    }
                    showImage();
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Short form: not full size, with the crop read from the arguments (0 when there are none).
     * The first argument is passed on to downloadFile as its domain.
     */
    public void download(String fileName,final IDownloadingListener downloadingListener) {
        download(fileName,false,getArguments()!=null?getArguments().getInt("crop", 0):0, downloadingListener);
    }
    public void download(String fileName, final boolean isFullSize, int crop,final IDownloadingListener downloadingListener) {

        if(getActivity()==null) return;

        // The image needs a non-empty sid. The crop argument and full-size flag are written into
        // mImgObj, but the crop is replaced by mCrop before the image is recorded as downloaded.
        if(mImgObj==null) return;
        if(TextUtils.isEmpty(mImgObj.getSid())) return;
        mImgObj.setCrop(crop);
        mImgObj.setFullSize(isFullSize);

        // A request that is not full size is met locally when the file is already in the
        // downloaded folder or in the favorites folder. A favorite is copied asynchronously into
        // the downloaded folder, the download is recorded, statistics are sent, and done is called
        // at once with the destination.
        DocumentFile srcFile= PathHelper.getFavoriteFolder().getFile(mImgObj.getSid()+".jpg");
        DocumentFile destFile=PathHelper.getDownloadedFolder().getFile(mImgObj.getSid()+".jpg");
        if(!isFullSize && destFile!=null && (srcFile.exists() || destFile.exists())){
            if(!destFile.exists()) {
                IOHelper.copyAsync(srcFile, destFile);
            }
            mImgObj.setCrop(mCrop);

            LoadedImgHelper.downloaded(getActivity(), mImgObj);
                    ///после скачивания делаем инсталл
                    Point realSize=DisplayUtils.getRealDisplaySize(getActivity());
                    InstallImageHelper helper=new InstallImageHelper();
                    helper.sendDownloadingImageStatistic(mImgObj.getSid(),"down",realSize.x,
                            realSize.y);
            downloadingListener.done(destFile);
        }
        else {
            // A full-size request first deletes any existing downloaded copy so the new download
            // replaces it. It then downloads with temp true, which saves into the downloaded
            // folder.
            if (isFullSize) {
                if (destFile != null && destFile.exists())
                    destFile.delete();
            }

        downloadFile(fileName,downloadingListener,true);
        }

        //Делаем оффлайн асинхронную загрузку изображения
        // Picasso holds its targets weakly: the field keeps this one alive while it loads.
        PicassoHelper.getInstance().getPicasso().load(DomainHelper.getUrl(getContext(),
                FonApplication.imageQuality,mImgObj.getSid())).memoryPolicy(MemoryPolicy.NO_CACHE,
                MemoryPolicy.NO_STORE).into(mOfflineTarget = new Target() {
            // Runs for every call that gets past the sid check, whether the file came from a local
            // copy or the network. The loaded bitmap is stored under the sid through
            // LoadedImgHelper.saveImage, with memory caching off for both read and write; a failed
            // load is ignored.
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                LoadedImgHelper.saveImage(bitmap,mImgObj.getSid());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Records the like with the crop from the arguments, saves what mImageView currently shows
     * under the sid, and broadcasts this position as updated. Returns the sid, or null when there
     * is no image object.
     */
    public String  like( ) {
        if (mImgObj == null)return null;
        mImgObj.setCrop(getArguments() != null ? getArguments().getInt("crop", 0) : 0);

            LikeHelper.like(getActivity(), mImgObj);
        LikeHelper.saveImage(mImageView,mImgObj.getSid(),getContext());
           sendNotify();

                return mImgObj.getSid();
            }

    /**
     * Mirrors like: removes the like record and the saved image, broadcasts the update, and
     * returns the sid, or null without an image object.
     */
    public String  unlike() {
        if (mImgObj == null) return null;
            LikeHelper.unLike(getActivity(), mImgObj);
        LikeHelper.deleteImage(mImgObj.getSid());
            sendNotify();
        return mImgObj.getSid();
    }



    /**
     * Broadcasts ACTION.UPDATED_ITEM with this page's position as an extra. It calls getActivity
     * directly, so the fragment must be attached.
     */
    private void sendNotify() {
        // Цель - уведомить сбмежных наследников о выборе пользователя в данной активити
        Intent intent = new Intent(
                "ru.pelvaFen.ACTION.UPDATED_ITEM");
        intent.putExtra("ru.pelvaFen.EXTRA.position", mPosition);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Sets the wallpaper from the given {@link Uri} without cropping.
     */
    private void requestSetWallpaper(final Uri uri) {
        // Passes 0 and the save-file setting to WallpaperHelper. Any failure is logged and a
        // generic error toast is shown, and an IllegalStateException from the toast itself is
        // caught as well.
        if (getActivity()==null) return;
        try {
            WallpaperHelper.setWallpaperWithoutCrop(getContext(), uri, 0, SettingsHelper.isSaveFile(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getContext().getString(R.string.error), Toast.LENGTH_SHORT)
                .show();
            }catch (IllegalStateException e1){
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment with an open dialog, clearing the dialog's dismiss message keeps
        // it from being sent while the view is destroyed, so the dialog stays with the retained
        // instance.
        if (mProgressDialogFragment != null && getRetainInstance()) {
            // we still want to retain dialogue instance
            if (mProgressDialogFragment.getDialog() != null) {
                mProgressDialogFragment.getDialog().setDismissMessage(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // Expects the file Uri under "uri" in args and uses the image view's current size, so the
        // view must already be laid out to give non-zero values.
        return new ImageLoader(getContext(),args.getParcelable("uri"),mImageView.getWidth(),mImageView.getHeight());
    }
    /**
     * Decodes the image off the main thread, sampled against the requested height. Returns null
     * when the file is missing or unreadable.
     */
    private static class ImageLoader extends AsyncTaskLoader<Bitmap> {

        private final Uri file;
        private final int width;
        private final int height;

        public ImageLoader(Context context,Uri file,int width,int height) {
            super(context);
            this.file=file;
            this.width=width;
            this.height=height;


        }

        @Override
        public Bitmap loadInBackground() {
            try {
                return WallpaperHelper.decodeSampledBitmapFromResource(file,getContext(),height);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
        // A null bitmap leaves the current image in place.
        if(data!=null) {
            mImageView.setImageBitmap(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

    /**
     * Slide show download progress: a whole percent and the position of the page it belongs to.
     */
    public interface IImageLoading{
        public void loading(int perc,int position);
    }
    /**
     * Downloads the image behind a progress dialog and reports the result to downloadingListener.
     * With temp true, or the save-file setting on, it writes sid.jpg into the downloaded folder
     * and records it; otherwise the file is .tmp.jpg in the app folder and nothing is recorded.
     */
    private void downloadFile(final String domain,
                              final IDownloadingListener downloadingListener,final boolean temp) {

        if(getActivity()==null) return;

        // Without a connection only a toast is shown, and the listener is not called at all.
        boolean internetConnection = NetworkUtils.isInternetConnection(getActivity());
        if (!internetConnection) {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Point point = DisplayUtils.getRealDisplaySize(getActivity());

        IFile downloadFolder;
        String fileName;
        final boolean save;

        if (SettingsHelper.isSaveFile(getContext()) || temp) {
             downloadFolder = PathHelper.getDownloadedFolder();
             fileName = mImgObj.getSid() + ".jpg";
             save = true;
        }
        else {
            downloadFolder = FHelper.parse(PathHelper.getAppFolder(FonApplication.getInstance()));
            fileName = ".tmp.jpg";
            save = false;
        }
        // Any old file at the destination is removed first; if delete reports false, it is tried
        // once more.
        final DocumentFile destFile = downloadFolder.getFile(fileName);
        if (destFile != null && destFile.exists()) {
            try {
                if(!destFile.delete()){
                    destFile.delete();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The host must be PreviewImageActivity for the resolution cast below. The dialog is added
        // with commitAllowingStateLoss so it still shows after the host's state has been saved.
        mProgressDialogFragment = new ProgressDialogFragment();
        mProgressDialogFragment.setCancelable(true);
        mProgressDialogFragment
                .setCalculatedResolution(((PreviewImageActivity)getActivity()).getResolutions());
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(mProgressDialogFragment, "").commitAllowingStateLoss();
        }
        // The listeners are set before downloadImage starts. Progress and resolution go to the
        // dialog while it exists.
        helper.setProcessListener(new InstallImageHelper.IProcessListener() {
            @Override
            public void read(long allSize, long currentSize) {
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.update(allSize, currentSize);
                }
            }

            @Override
            public void setImageSize(String imageSize) {
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.setResolution(imageSize);
                }
            }
        });
        helper.setListener(new InstallImageHelper.DownloadedImageListener() {
            @Override
            public void success() {
                if (getActivity() != null) {
                    mImgObj.setCrop(mCrop);
                    if (save) {
                        LoadedImgHelper.downloaded(getActivity(), mImgObj);
                    }

                    downloadingListener.done(destFile);
                    if (mProgressDialogFragment != null
                            && mProgressDialogFragment.isResumed()) {
                        try {
                            mProgressDialogFragment.dismiss();
                        }
                        catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }
                    SettingsPref.setCountDown(getActivity(), SettingsPref.getCountDown(getActivity()) + 1);
                }
            }

            @Override
            public void fail(boolean  isCanceled) {
                if(destFile!=null && destFile.exists()){
                    try {
                        destFile.delete();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (getActivity() != null) {
                    if (!isCanceled) {
                        downloadingListener.fail(destFile);
                        try {
                            CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_SHORT)
                                    .show();
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }
                    }
                    if (mProgressDialogFragment != null
                            && mProgressDialogFragment.isResumed()) {
                        try {
                            mProgressDialogFragment.dismiss();
                        }
                        catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
        //добавим учет резервных доменов для закачки изображений
        String downloadDomain=domain;
        try {
            if(DomainReserveHelper.getInstance(getContext()).needSupportDomain())
            downloadDomain= FonApplication.mReserv.getDown()[DomainReserveHelper
                   .getInstance(getContext()).getNextDomainIndex()];
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // The request carries the real display size and the full-size flag stored in mImgObj.
        helper.downloadImage(getActivity(), mImgObj.isFullSize(), downloadDomain, mImgObj.getSid(),
                downloadFolder, fileName, "down", point.x, point.y,
                true, save);
        // Cancelling from the dialog stops the helper, deletes the file, and reports cancel with
        // the dialog's flag.
        mProgressDialogFragment.setICancelListener(new ProgressDialogFragment.ICancelListener() {
            @Override
            public void cancel(boolean canceled) {
                helper.cancel();
                if (destFile != null) {
                    try {
                        destFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (downloadingListener != null) {
                    downloadingListener.cancel(destFile,canceled);
                }
            }
            });
    }
    /**
     * Result callbacks for download, downloadFile and setWallpaperWithCrop. Each receives the
     * DocumentFile the download targeted.
     */
    public interface IDownloadingListener {
        /**
         * Закачка завершена
         * @param destFile путь сохранения файла
         */
        void done(DocumentFile destFile);

        /**
         * Закачка не выполнена
         */
        void fail(DocumentFile file);
        /**
         * Закачка отменена
         */
        void cancel(DocumentFile file, boolean  canceled);
    }

    /**
     * Sets the crop that later downloads record and that SetWallActivity receives; download's own
     * crop argument does not change it.
     */
    public void setCrop(int crop) {
        this.mCrop = crop;
    }

    public void setCropLoad(boolean cropImage) {

        this.isCropLoad=cropImage;

    }

    /**
     * Uses the copy in the downloaded folder when it exists; otherwise it downloads first and
     * continues in done. Tablets set the wallpaper directly without cropping, and phones open
     * SetWallActivity with mCrop. The data argument is passed to downloadFile as its domain.
     */
    public void setWallpaperWithCrop(String data) {
        if(getActivity()==null) return;
        if(mImgObj==null) return;

        final DocumentFile fileImage = PathHelper.getDownloadedFolder().getFile(mImgObj.getSid()+".jpg");
        if(fileImage==null) return;
        final boolean save = SettingsHelper.isSaveFile(getContext());
        // The Uri is built before the existence check, with true as the third argument here and
        // false after a fresh download.
        Uri fileUri= PathUtils.getDownUri(getActivity(),fileImage,true,save);
        if (fileImage.exists()) {

            if(DisplayUtils.isTablet(FonApplication.getInstance())){
                requestSetWallpaper( fileUri);

            }else {
                SetWallActivity.open(getActivity(), fileUri,mCrop,false);
            }
            if(getActivity()!=null && getActivity() instanceof PreviewImageActivity){
                ((PreviewImageActivity)getActivity()).closeMenu();
            }
        } else {

            // temp is the save setting, so downloadFile picks the same location that the
            // listener's fileImage names: the downloaded sid.jpg when saving, and the app folder's
            // .tmp.jpg otherwise, provided the setting does not change in between.
            downloadFile(data, new IDownloadingListener(){
                final DocumentFile fileImage = save ? PathHelper.getDownloadedFolder().getFile(mImgObj.getSid()+".jpg") :
                        FHelper.parse(PathHelper.getAppFolder(FonApplication.getInstance())).getFile(".tmp.jpg");;
                @Override
                public void done(DocumentFile destFile) {
                    ///заказываем кроп
                    Uri fileUri= PathUtils.getDownUri(getActivity(),fileImage,false,save);
                    if(DisplayUtils.isTablet(FonApplication.getInstance())){
                        requestSetWallpaper( fileUri);

                    }else {
                        SetWallActivity.open(getActivity(), fileUri, mCrop,true);
                    }
                    // After a fresh download the host's menu is closed and goneBtn is also called
                    // on it.
                    if(getActivity()!=null && getActivity() instanceof PreviewImageActivity){
                        ((PreviewImageActivity)getActivity()).closeMenu();
                        ((PreviewImageActivity)getActivity()).goneBtn();

                    }
                }

                @Override
                public void cancel(DocumentFile file, boolean  canceled) {
                    // Cancel and failure both delete the file and show a toast. The
                    // IllegalStateException that getString throws once the fragment is detached is
                    // caught around each toast.
                    try {
                        if (fileImage.exists()) {
                            fileImage.delete();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        if (getActivity() != null) {
                            CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.cancel), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(DocumentFile file) {

                    try {
                        if (fileImage.exists()) {
                            fileImage.delete();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    if (getActivity() != null) {
                        try {
                            CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_SHORT)
                                    .show();
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }
                    }
                }
            },SettingsHelper.isSaveFile(getContext()));
        }
    }

}
