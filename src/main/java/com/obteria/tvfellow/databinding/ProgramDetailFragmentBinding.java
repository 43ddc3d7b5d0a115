/*
 * Declares the views of the programme detail page and three variables that a concrete subclass
 * binds: a progress-overlay switch, a resource and a view model. The views reach this class from
 * the subclass through the constructor. channelTextOrLogo and contextActionView are bindings of
 * nested layouts, so their own views and variables are reached through them. inflate builds
 * program_detail_fragment with its binding, and bind wraps a view already inflated from it.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * Binding for program_detail_fragment: a programme's detail page (collapsing image, texts,
 * channel logo and the context actions).
 */
public abstract class ProgramDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.material.appbar.AppBarLayout appBarLayout;

  @NonNull
  public final android.widget.TextView channelNoPermissionsText;

  /**
   * Holds the binding of a nested ChannelLogoOrTextBinding layout rather than a single view; that
   * layout's views are fields of this binding.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding channelTextOrLogo;

  /**
   * Exposes the action view's binding, whose setClickListener and setActionVisibility decide which
   * action buttons show and what their clicks call.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.ProgramContextViewBinding contextActionView;

  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final android.widget.LinearLayout detailContainer;

  @NonNull
  public final android.widget.TextView fskInfo;

  /**
   * Guidelines are held as fields like the other views, though in a ConstraintLayout they only
   * position constraints and draw nothing.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Guideline guideline;

  @NonNull
  public final androidx.constraintlayout.widget.Guideline guideline2;

  @NonNull
  public final com.google.android.material.appbar.CollapsingToolbarLayout mainCollapsingToolbar;

  @NonNull
  public final android.widget.TextView programDescriptionHeader;

  @NonNull
  public final android.widget.ImageSwitcher programImageView;

  @NonNull
  public final android.widget.TextView programInfoShort;

  @NonNull
  public final android.widget.TextView programName;

  @NonNull
  public final android.widget.TextView programShortDescription;

  @NonNull
  public final android.widget.TextView programSubname;

  @NonNull
  public final android.widget.TextView textViewStartTime;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.view.View view;

  @NonNull
  public final android.view.View view3;

  @NonNull
  public final android.view.View view4;

  /**
   * Unlike the other two variables, this is an ObservableBoolean, so its value can change through
   * its own set calls without another call to setShowProgressOverlay.
   */
  @Bindable
  protected androidx.databinding.ObservableBoolean mShowProgressOverlay;

  @Bindable
  protected com.obteria.com.vanek_core.model.Resource mResource;

  @Bindable
  protected com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel mViewmodel;

  /**
   * The subclass must pass the views in exactly this order; each argument is stored in the field
   * of the same name.
   */
  protected ProgramDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.google.android.material.appbar.AppBarLayout appBarLayout,
      android.widget.TextView channelNoPermissionsText,
      com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding channelTextOrLogo,
      com.obteria.tvfellow.databinding.ProgramContextViewBinding contextActionView,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      android.widget.LinearLayout detailContainer,
      android.widget.TextView fskInfo,
      androidx.constraintlayout.widget.Guideline guideline,
      androidx.constraintlayout.widget.Guideline guideline2,
      com.google.android.material.appbar.CollapsingToolbarLayout mainCollapsingToolbar,
      android.widget.TextView programDescriptionHeader,
      android.widget.ImageSwitcher programImageView,
      android.widget.TextView programInfoShort,
      android.widget.TextView programName,
      android.widget.TextView programShortDescription,
      android.widget.TextView programSubname,
      android.widget.TextView textViewStartTime,
      androidx.appcompat.widget.Toolbar toolbar,
      android.view.View view,
      android.view.View view3,
      android.view.View view4) {
    // _localFieldCount sizes the superclass's table of observable fields that the subclass will
    // watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.channelNoPermissionsText = channelNoPermissionsText;
    this.channelTextOrLogo = channelTextOrLogo;
    this.contextActionView = contextActionView;
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.detailContainer = detailContainer;
    this.fskInfo = fskInfo;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.mainCollapsingToolbar = mainCollapsingToolbar;
    this.programDescriptionHeader = programDescriptionHeader;
    this.programImageView = programImageView;
    this.programInfoShort = programInfoShort;
    this.programName = programName;
    this.programShortDescription = programShortDescription;
    this.programSubname = programSubname;
    this.textViewStartTime = textViewStartTime;
    this.toolbar = toolbar;
    this.view = view;
    this.view3 = view3;
    this.view4 = view4;
  }

  public abstract void setShowProgressOverlay(@Nullable androidx.databinding.ObservableBoolean showProgressOverlay);

  /**
   * Each getter returns the last value set, or null before any setter call, since the fields start
   * as null.
   */
  @Nullable
  public androidx.databinding.ObservableBoolean getShowProgressOverlay() {
    return mShowProgressOverlay;
  }

  public abstract void setResource(@Nullable com.obteria.com.vanek_core.model.Resource resource);

  @Nullable
  public com.obteria.com.vanek_core.model.Resource getResource() {
    return mResource;
  }

  public abstract void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel viewmodel);

  @Nullable
  public com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Uses DataBindingUtil's default component; with attachToRoot true the page is also added to
   * root.
   */
  @NonNull
  public static ProgramDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramDetailFragmentBinding>inflateInternal(inflater, R.layout.program_detail_fragment, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the page is inflated detached and gets no parent layout parameters.
   */
  @NonNull
  public static ProgramDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ProgramDetailFragmentBinding>inflateInternal(inflater, R.layout.program_detail_fragment, null, false, component);
  }

  /**
   * Builds the binding for a page whose views were already inflated from program_detail_fragment.
   */
  public static ProgramDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ProgramDetailFragmentBinding)bind(component, view, R.layout.program_detail_fragment);
  }
}
