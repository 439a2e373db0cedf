/*
 * Holds typed references to the views of the activity_preview_image_left layout and one bindable
 * SettingApp variable, and supplies static factories that either inflate that layout or attach to
 * an existing view tree. Its fields match those of ActivityPreviewImageBinding, except that it has
 * no title TextView. The overloads without a component fall through to the ones taking
 * DataBindingUtil.getDefaultComponent(), which call ViewDataBinding.inflateInternal or bind with
 * this layout's resource. The subclass fills every view field through the protected constructor
 * and implements setSettings, while getSettings only returns the stored field.
 */
package ru.pelvaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.yandex.mobile.ads.banner.BannerAdView;

import ru.pelvaFen.R;
import ru.pelvaFen.SettingApp;

public abstract class ActivityPreviewImageLeftBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionBarTitle;

  @NonNull
  public final FloatingActionButton addFavorite;

  @NonNull
  public final LinearLayout admobBanner;

  @NonNull
  public final RelativeLayout boxBtnInfo;

  @NonNull
  public final FloatingActionsMenu btnActions;

  @NonNull
  public final Button btnInfo;

  @NonNull
  public final Button btnSimilar;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final FloatingActionButton deleteFavorite;

  @NonNull
  public final FloatingActionButton download;

  /**
   * This is the Material Components FloatingActionButton, not the com.getbase type used by the
   * other floating buttons. Changing the widget class in the layout means changing this type and
   * the subclass's cast together, or the cast throws ClassCastException.
   */
  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;

  @NonNull
  public final FloatingActionButton fabInstruction;

  @NonNull
  public final LinearLayout fakeFooter;

  @NonNull
  public final LinearLayout fakeStatusBar;

  @NonNull
  public final FloatingActionButton icSetWallpaper;

  /**
   * Declared as a plain View, so widget-specific calls need a cast.
   */
  @NonNull
  public final View iconColor;

  @NonNull
  public final FloatingActionButton originalDownload;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FloatingActionButton qrcod;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final BannerAdView yandexBanner;

  /**
   * Set only by the subclass's setSettings and returned unchanged by getSettings; it is null until
   * assigned.
   */
  @Bindable
  protected SettingApp mSettings;

  /**
   * Views arrive in the order the subclass lists them. There is no title parameter here, and
   * because several arguments share a type, an argument in the wrong position compiles but binds
   * the wrong view.
   */
  protected ActivityPreviewImageLeftBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView actionBarTitle, FloatingActionButton addFavorite,
      LinearLayout admobBanner, RelativeLayout boxBtnInfo, FloatingActionsMenu btnActions,
      Button btnInfo, Button btnSimilar, RelativeLayout container,
      FloatingActionButton deleteFavorite, FloatingActionButton download,
      com.google.android.material.floatingactionbutton.FloatingActionButton fab,
      FloatingActionButton fabInstruction, LinearLayout fakeFooter, LinearLayout fakeStatusBar,
      FloatingActionButton icSetWallpaper, View iconColor, FloatingActionButton originalDownload,
      ViewPager pager, ProgressBar progressBar, FloatingActionButton qrcod,
      SlidingUpPanelLayout slidingLayout, Toolbar toolbar, BannerAdView yandexBanner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarTitle = actionBarTitle;
    this.addFavorite = addFavorite;
    this.admobBanner = admobBanner;
    this.boxBtnInfo = boxBtnInfo;
    this.btnActions = btnActions;
    this.btnInfo = btnInfo;
    this.btnSimilar = btnSimilar;
    this.container = container;
    this.deleteFavorite = deleteFavorite;
    this.download = download;
    this.fab = fab;
    this.fabInstruction = fabInstruction;
    this.fakeFooter = fakeFooter;
    this.fakeStatusBar = fakeStatusBar;
    this.icSetWallpaper = icSetWallpaper;
    this.iconColor = iconColor;
    this.originalDownload = originalDownload;
    this.pager = pager;
    this.progressBar = progressBar;
    this.qrcod = qrcod;
    this.slidingLayout = slidingLayout;
    this.toolbar = toolbar;
    this.yandexBanner = yandexBanner;
  }

  /**
   * Abstract so the subclass chooses whether setting the variable also triggers a rebind; the
   * subclass shown here only assigns the field.
   */
  public abstract void setSettings(@Nullable SettingApp settings);

  @Nullable
  public SettingApp getSettings() {
    return mSettings;
  }

  /**
   * When root is non-null and attachToRoot is true, the inflated tree is added to root. Otherwise
   * root at most provides layout parameters for the top view.
   */
  @NonNull
  public static ActivityPreviewImageLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPreviewImageLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_preview_image_left and returns its binding typed as this class.
    return ViewDataBinding.<ActivityPreviewImageLeftBinding>inflateInternal(inflater, R.layout.activity_preview_image_left, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the top view receives no parent layout parameters and stays
   * detached.
   */
  @NonNull
  public static ActivityPreviewImageLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPreviewImageLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPreviewImageLeftBinding>inflateInternal(inflater, R.layout.activity_preview_image_left, null, false, component);
  }

  /**
   * Expects the top view of a tree already inflated from activity_preview_image_left.
   */
  public static ActivityPreviewImageLeftBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPreviewImageLeftBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind returns a general ViewDataBinding, so it is cast down to this layout's binding
    // type.
    return (ActivityPreviewImageLeftBinding)bind(component, view, R.layout.activity_preview_image_left);
  }
}
