/*
 * Holds the views of the floating_action_toolbar layout and one bindable value, a
 * FloatingActionToolbarTimeListener. It also offers static ways to create the binding, by
 * inflating the layout or by wrapping an existing view. An implementing subclass fills the eight
 * view fields in its constructor. It also implements setTimeListener, so storing a listener
 * schedules the time fields' click handlers to be attached again. getTimeListener reads the stored
 * field back.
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
 * Binding for floating_action_toolbar (layout and layout-land): the time button that opens into
 * a bar of times (now, later, 20:15, 22:00, other).
 */
public abstract class FloatingActionToolbarBinding extends ViewDataBinding {
  /**
   * The outer toolbar layout, which each subclass takes from slot 0, the root of the layout.
   */
  @NonNull
  public final com.obteria.tvfellow.ui_extension.FABToolbarLayout fabtoolbar;

  /**
   * Found by id rather than by a binding tag, as is the inner LinearLayout below.
   */
  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fabtoolbarFab;

  @NonNull
  public final android.widget.LinearLayout fabtoolbarToolbar;

  /**
   * The five text fields are the click targets that the subclasses wire to the time listener.
   */
  @NonNull
  public final android.widget.TextView lateTime;

  @NonNull
  public final android.widget.TextView later;

  @NonNull
  public final android.widget.TextView now;

  @NonNull
  public final android.widget.TextView otherTime;

  @NonNull
  public final android.widget.TextView primetTime;

  /**
   * Null until setTimeListener runs; a null value leaves the five fields without click listeners
   * after the next pass.
   */
  @Bindable
  protected com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener mTimeListener;

  /**
   * Views arrive already cast from the subclass's lookup array and are stored once; both
   * subclasses pass a local field count of 0.
   */
  protected FloatingActionToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.obteria.tvfellow.ui_extension.FABToolbarLayout fabtoolbar,
      com.google.android.material.floatingactionbutton.FloatingActionButton fabtoolbarFab,
      android.widget.LinearLayout fabtoolbarToolbar,
      android.widget.TextView lateTime,
      android.widget.TextView later,
      android.widget.TextView now,
      android.widget.TextView otherTime,
      android.widget.TextView primetTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabtoolbar = fabtoolbar;
    this.fabtoolbarFab = fabtoolbarFab;
    this.fabtoolbarToolbar = fabtoolbarToolbar;
    this.lateTime = lateTime;
    this.later = later;
    this.now = now;
    this.otherTime = otherTime;
    this.primetTime = primetTime;
  }

  /**
   * Implemented by each subclass so that storing the listener also marks its dirty bit and
   * requests a rebind.
   */
  public abstract void setTimeListener(@Nullable com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener timeListener);

  @Nullable
  public com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener getTimeListener() {
    return mTimeListener;
  }

  @NonNull
  public static FloatingActionToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The inflate overloads end either here or in the no-parent version, both naming
   * R.layout.floating_action_toolbar.
   */
  @NonNull
  @Deprecated
  public static FloatingActionToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FloatingActionToolbarBinding>inflateInternal(inflater, R.layout.floating_action_toolbar, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and unattached, so the caller must place getRoot() in a hierarchy.
   */
  @NonNull
  public static FloatingActionToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FloatingActionToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FloatingActionToolbarBinding>inflateInternal(inflater, R.layout.floating_action_toolbar, null, false, component);
  }

  public static FloatingActionToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view already inflated from floating_action_toolbar.
   */
  @Deprecated
  public static FloatingActionToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    return (FloatingActionToolbarBinding)bind(component, view, R.layout.floating_action_toolbar);
  }
}
