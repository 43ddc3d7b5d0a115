/*
 * Holds remote_control_swipe_view's root LinearLayout, its four arrow buttons and the OK button as
 * final fields, plus static factories that inflate the layout or bind a view already inflated from
 * it. Every factory passes R.layout.remote_control_swipe_view to the data binding runtime, which
 * builds the matching subclass. Code that handles swipes and taps reaches the views through these
 * fields.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * Base binding for remote_control_swipe_view: the area that takes swipes for the arrow keys, with
 * the arrow and OK buttons for taps.
 */
public abstract class RemoteControlSwipeViewBinding extends ViewDataBinding {
  /**
   * This is the layout's root view, taken from slot 0 of the bindings array, so it is the same
   * object that getRoot() returns.
   */
  @NonNull
  public final android.widget.LinearLayout swipeArea;

  @NonNull
  public final android.widget.Button arrowDown;

  @NonNull
  public final android.widget.Button arrowLeft;

  @NonNull
  public final android.widget.Button arrowRight;

  @NonNull
  public final android.widget.Button arrowUp;

  @NonNull
  public final android.widget.Button okButton;

  /**
   * The views arrive already found and cast by the subclass. They are stored once and never
   * reassigned.
   */
  protected RemoteControlSwipeViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout swipeArea,
      android.widget.Button arrowDown,
      android.widget.Button arrowLeft,
      android.widget.Button arrowRight,
      android.widget.Button arrowUp,
      android.widget.Button okButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.swipeArea = swipeArea;
    this.arrowDown = arrowDown;
    this.arrowLeft = arrowLeft;
    this.arrowRight = arrowRight;
    this.arrowUp = arrowUp;
    this.okButton = okButton;
  }

  @NonNull
  public static RemoteControlSwipeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with the default component. When attachToParent is true, the inflated root is
    // added to parent; otherwise parent only supplies layout parameters.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteControlSwipeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<RemoteControlSwipeViewBinding>inflateInternal(inflater, R.layout.remote_control_swipe_view, parent, attachToParent, component);
  }

  @NonNull
  public static RemoteControlSwipeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteControlSwipeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a container, so the root comes back detached and without layout parameters
    // derived from a parent.
    return ViewDataBinding.<RemoteControlSwipeViewBinding>inflateInternal(inflater, R.layout.remote_control_swipe_view, null, false, component);
  }

  public static RemoteControlSwipeViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RemoteControlSwipeViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the runtime pick the binding class, and the cast assumes the view came
    // from remote_control_swipe_view.
    return (RemoteControlSwipeViewBinding)bind(component, view, R.layout.remote_control_swipe_view);
  }
}
