/*
 * Declares time_picker_layout's binding, whose only field is its TimePicker, along with the
 * inflate and bind entry points for that layout. Every path funnels into ViewDataBinding with
 * R.layout.time_picker_layout, which creates the concrete class that assigns timePicker. The
 * container parameter is named root here instead of parent, but it plays the same role.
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
 * Binding for time_picker_layout: the clock of the time dialogs.
 */
public abstract class TimePickerLayoutBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TimePicker timePicker;

  protected TimePickerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TimePicker timePicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.timePicker = timePicker;
  }

  @NonNull
  public static TimePickerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false and a non-null root, the picker comes back unattached but with
    // root's layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TimePickerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TimePickerLayoutBinding>inflateInternal(inflater, R.layout.time_picker_layout, root, attachToRoot, component);
  }

  @NonNull
  public static TimePickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TimePickerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no container and no attaching, the returned root has no parent until something adds it.
    return ViewDataBinding.<TimePickerLayoutBinding>inflateInternal(inflater, R.layout.time_picker_layout, null, false, component);
  }

  public static TimePickerLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TimePickerLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be a root inflated from time_picker_layout; the cast relies on the layout id
    // choosing this class.
    return (TimePickerLayoutBinding)bind(component, view, R.layout.time_picker_layout);
  }
}
