/*
 * Exposes five views of pin_code_view as public final fields so code can set them directly: the
 * title, the first message, the PIN container, the progress bar and the error text. The layout
 * binds no variables. The inflate and bind overloads create or attach an instance through
 * ViewDataBinding with the pin_code_view layout id. When no component is given, they fall back to
 * DataBindingUtil's default one.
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
 * Base binding for pin_code_view: the title, message, error text, spinner and the container of the PIN boxes.
 */
public abstract class PinCodeViewBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView titleText;

  @NonNull
  public final android.widget.TextView firstMessageText;

  @NonNull
  public final android.widget.LinearLayout pinContainer;

  @NonNull
  public final android.widget.ProgressBar progress;

  @NonNull
  public final android.widget.TextView errorText;

  /**
   * The fields are assigned in the order the subclass passes them, from binding slots 1 to 5.
   */
  protected PinCodeViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView titleText, android.widget.TextView firstMessageText, android.widget.LinearLayout pinContainer, android.widget.ProgressBar progress, android.widget.TextView errorText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.firstMessageText = firstMessageText;
    this.pinContainer = pinContainer;
    this.progress = progress;
    this.errorText = errorText;
  }

  @NonNull
  public static PinCodeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Here root is the parent container. With attachToRoot false, the view is returned unattached
    // but still gets layout params from root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PinCodeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PinCodeViewBinding>inflateInternal(inflater, R.layout.pin_code_view, root, attachToRoot, component);
  }

  @NonNull
  public static PinCodeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PinCodeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no container, the root gets no layout params.
    return ViewDataBinding.<PinCodeViewBinding>inflateInternal(inflater, R.layout.pin_code_view, null, false, component);
  }

  public static PinCodeViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PinCodeViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a root view that was already inflated from pin_code_view.
    return (PinCodeViewBinding)bind(component, view, R.layout.pin_code_view);
  }
}
