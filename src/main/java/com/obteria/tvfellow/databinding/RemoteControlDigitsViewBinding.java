/*
 * Exposes the ten digit Buttons of remote_control_digits_view as public final fields, so callers
 * can attach listeners to them or change them directly. The concrete subclass maps the layout,
 * casts slots 1 to 10 to Buttons and passes them to this constructor in digit order. The static
 * inflate and bind overloads get the binding from the library by layout id, and the non-deprecated
 * ones fill in DataBindingUtil's default component. remote_complete embeds this layout and reaches
 * it through its digitsView field.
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
 * Base binding for remote_control_digits_view: the digit keys 0 to 9 of the remote control.
 */
public abstract class RemoteControlDigitsViewBinding extends ViewDataBinding {
  /**
   * Comes from bindings slot 1. Each digitN field comes from slot N+1.
   */
  @NonNull
  public final android.widget.Button digit0;

  @NonNull
  public final android.widget.Button digit1;

  @NonNull
  public final android.widget.Button digit2;

  @NonNull
  public final android.widget.Button digit3;

  @NonNull
  public final android.widget.Button digit4;

  /**
   * Slot 6, mapped from R.id.digit5.
   */
  @NonNull
  public final android.widget.Button digit5;

  @NonNull
  public final android.widget.Button digit6;

  @NonNull
  public final android.widget.Button digit7;

  @NonNull
  public final android.widget.Button digit8;

  /**
   * Slot 10, the last of the 11 mapped slots.
   */
  @NonNull
  public final android.widget.Button digit9;

  /**
   * The Buttons must arrive in order digit0 to digit9; a shifted argument list would give a field
   * the wrong key.
   */
  protected RemoteControlDigitsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button digit0,
      android.widget.Button digit1,
      android.widget.Button digit2,
      android.widget.Button digit3,
      android.widget.Button digit4,
      android.widget.Button digit5,
      android.widget.Button digit6,
      android.widget.Button digit7,
      android.widget.Button digit8,
      android.widget.Button digit9) {
    // Zero local fields: these buttons are stored as plain references and are not observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.digit0 = digit0;
    this.digit1 = digit1;
    this.digit2 = digit2;
    this.digit3 = digit3;
    this.digit4 = digit4;
    this.digit5 = digit5;
    this.digit6 = digit6;
    this.digit7 = digit7;
    this.digit8 = digit8;
    this.digit9 = digit9;
  }

  @NonNull
  public static RemoteControlDigitsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adds the default component; parent and attachToParent pass through unchanged.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteControlDigitsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The library inflates remote_control_digits_view and returns its binding, attaching it to
    // parent only if attachToParent is true.
    return ViewDataBinding.<RemoteControlDigitsViewBinding>inflateInternal(inflater, R.layout.remote_control_digits_view, parent, attachToParent, component);
  }

  @NonNull
  public static RemoteControlDigitsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteControlDigitsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the grid root comes back detached.
    return ViewDataBinding.<RemoteControlDigitsViewBinding>inflateInternal(inflater, R.layout.remote_control_digits_view, null, false, component);
  }

  public static RemoteControlDigitsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RemoteControlDigitsViewBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a remote_control_digits_view inflation, because the library's
    // result is cast to this type.
    return (RemoteControlDigitsViewBinding)bind(component, view, R.layout.remote_control_digits_view);
  }
}
