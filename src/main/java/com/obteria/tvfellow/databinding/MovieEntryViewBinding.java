/*
 * Exposes the movie entry layout's watchlist button and holds the Movie the layout binds. The
 * static inflate and bind overloads build or attach an instance through ViewDataBinding with the
 * movie_entry_view layout id. When no component is passed, they use DataBindingUtil's default one.
 * setMovie is abstract so the subclass can flag its bindings and request a rebind; getMovie
 * returns the last movie set, which may be null.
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
 * Base binding for movie_entry_view, one movie of MovieListAdapter's grid: poster, title, genre and
 * the watchlist button that the adapter listens to.
 */
public abstract class MovieEntryViewBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button watchlistButton;

  /**
   * Written only through setMovie. BR.movie is the id reported when it changes.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.movie.Movie mMovie;

  protected MovieEntryViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button watchlistButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.watchlistButton = watchlistButton;
  }

  public abstract void setMovie(@Nullable com.obteria.com.vanek_core.model.movie.Movie movie);

  @Nullable
  public com.obteria.com.vanek_core.model.movie.Movie getMovie() {
    return mMovie;
  }

  @NonNull
  public static MovieEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with the default component. The parent supplies layout params even when the root
    // is not attached to it.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<MovieEntryViewBinding>inflateInternal(inflater, R.layout.movie_entry_view, parent, attachToParent, component);
  }

  @NonNull
  public static MovieEntryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root has no layout params from a container.
    return ViewDataBinding.<MovieEntryViewBinding>inflateInternal(inflater, R.layout.movie_entry_view, null, false, component);
  }

  public static MovieEntryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieEntryViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a root view that was already inflated from movie_entry_view.
    return (MovieEntryViewBinding)bind(component, view, R.layout.movie_entry_view);
  }
}
