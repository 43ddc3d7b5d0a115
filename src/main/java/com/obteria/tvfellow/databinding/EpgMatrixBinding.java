/*
 * Holds the views of the epg_matrix layout and two values bound into it: a screen fragment and an
 * EpgMatrixViewModel. It also offers static ways to create the binding. The inflate overloads all
 * reach ViewDataBinding.inflateInternal with R.layout.epg_matrix, and bind wraps a view tree that
 * already exists. Either way the result is a subclass that fills the view fields and implements
 * the abstract setters. Callers hand in the fragment and viewmodel through those setters, and the
 * subclass then schedules the views to be updated.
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
 * Binding for epg_matrix: the programme grid with channel filter and time toolbar.
 */
public abstract class EpgMatrixBinding extends ViewDataBinding {
  /**
   * The view fields are final and filled once by the constructor from the subclass's view lookup,
   * so each keeps pointing at the same view for the binding's life.
   */
  @NonNull
  public final com.google.android.material.appbar.AppBarLayout appBarLayout;

  @NonNull
  public final com.obteria.tvfellow.epgmatrix.EpgCustomView epgCustomView;

  @NonNull
  public final android.widget.EditText searchFilterEditText;

  /**
   * The included time toolbar is held as its own binding rather than as a view, so its variables
   * are set on that object and not on this one.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.FloatingActionToolbarBinding timeToolbar;

  /**
   * Read back by getEpgMatrixFragment; it is null until setEpgMatrixFragment has run.
   */
  @Bindable
  protected com.obteria.tvfellow.epgmatrix.EpgMatrixFragment mEpgMatrixFragment;

  @Bindable
  protected com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel mViewmodel;

  /**
   * _localFieldCount tells the base class how many observed fields the subclass tracks; the
   * subclass passes 1, for the included toolbar binding.
   */
  protected EpgMatrixBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.google.android.material.appbar.AppBarLayout appBarLayout,
      com.obteria.tvfellow.epgmatrix.EpgCustomView epgCustomView,
      android.widget.EditText searchFilterEditText,
      com.obteria.tvfellow.databinding.FloatingActionToolbarBinding timeToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.epgCustomView = epgCustomView;
    this.searchFilterEditText = searchFilterEditText;
    this.timeToolbar = timeToolbar;
  }

  /**
   * Abstract so the implementing subclass can also mark its dirty bit and request a rebind when
   * the value is stored.
   */
  public abstract void setEpgMatrixFragment(@Nullable com.obteria.tvfellow.epgmatrix.EpgMatrixFragment epgMatrixFragment);

  @Nullable
  public com.obteria.tvfellow.epgmatrix.EpgMatrixFragment getEpgMatrixFragment() {
    return mEpgMatrixFragment;
  }

  public abstract void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel viewmodel);

  @Nullable
  public com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Uses the default binding component; with attachToRoot false, root only supplies layout params
   * and the new tree is not added to it.
   */
  @NonNull
  public static EpgMatrixBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Kept for callers passing their own component; the non-deprecated overload above routes here
   * with the default one.
   */
  @NonNull
  @Deprecated
  public static EpgMatrixBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EpgMatrixBinding>inflateInternal(inflater, R.layout.epg_matrix, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add getRoot() to a view
   * hierarchy itself.
   */
  @NonNull
  public static EpgMatrixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EpgMatrixBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<EpgMatrixBinding>inflateInternal(inflater, R.layout.epg_matrix, null, false, component);
  }

  /**
   * Wraps a view already inflated from epg_matrix instead of inflating a new one, using the
   * default component.
   */
  public static EpgMatrixBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EpgMatrixBinding bind(@NonNull View view, @Nullable Object component) {
    return (EpgMatrixBinding)bind(component, view, R.layout.epg_matrix);
  }
}
