/*
 * Holds the views of the movie detail layout that code reaches directly, plus the view model the
 * layout binds. The static inflate and bind overloads create or attach an instance through
 * ViewDataBinding, passing the movie_detail_fragment layout id and a binding component; when none
 * is given they use DataBindingUtil's default one. The view model goes in through the abstract
 * setViewmodel, which the subclass implements to flag and schedule a rebind. getViewmodel returns
 * the last value set, which may be null.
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
 * Base binding for movie_detail_fragment: the image carousel, the container MovieDetailFragment
 * fills with people by category, and the movie's title, genre and description bound from the view
 * model. The toolbar is found by id.
 */
public abstract class MovieDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout detailContainer;

  @NonNull
  public final android.widget.ImageSwitcher imageCarousel;

  /**
   * Written only through setViewmodel. BR.viewmodel is the id the subclass reports with
   * notifyPropertyChanged after changing it.
   */
  @Bindable
  protected com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel mViewmodel;

  protected MovieDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout detailContainer,
      android.widget.ImageSwitcher imageCarousel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailContainer = detailContainer;
    this.imageCarousel = imageCarousel;
  }

  public abstract void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel viewmodel);

  @Nullable
  public com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static MovieDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with the default component. Even when attachToParent is false, the parent still
    // supplies the root's layout params.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<MovieDetailFragmentBinding>inflateInternal(inflater, R.layout.movie_detail_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static MovieDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root is returned unattached and without layout params from a container.
    return ViewDataBinding.<MovieDetailFragmentBinding>inflateInternal(inflater, R.layout.movie_detail_fragment, null, false, component);
  }

  public static MovieDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a root view that was already inflated from movie_detail_fragment.
    return (MovieDetailFragmentBinding)bind(component, view, R.layout.movie_detail_fragment);
  }
}
