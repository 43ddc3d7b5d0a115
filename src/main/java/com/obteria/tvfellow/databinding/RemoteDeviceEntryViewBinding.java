/*
 * Gives remote_device_entry_view a binding type with no view fields and no variables. It only
 * supplies the root view and the static inflate and bind factories. Each factory passes
 * R.layout.remote_device_entry_view to the data binding runtime, which builds the subclass.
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
 * Base binding for remote_device_entry_view, one device of the remote device list: name, type, the
 * connected mark and the context button (RemoteDevicesFragment tells a tap on it by R.id.context_button).
 * No code reads its views through the binding yet.
 */
public abstract class RemoteDeviceEntryViewBinding extends ViewDataBinding {
  /**
   * Nothing is stored here; the base class keeps the root, and that root is what getRoot()
   * returns.
   */
  protected RemoteDeviceEntryViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static RemoteDeviceEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Default-component form. When attachToParent is true, the inflated row is added to parent.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteDeviceEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Every inflate overload ends in this runtime call or in the one without a parent, keyed by
    // the layout id.
    return ViewDataBinding.<RemoteDeviceEntryViewBinding>inflateInternal(inflater, R.layout.remote_device_entry_view, parent, attachToParent, component);
  }

  @NonNull
  public static RemoteDeviceEntryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteDeviceEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no container, the row comes back detached.
    return ViewDataBinding.<RemoteDeviceEntryViewBinding>inflateInternal(inflater, R.layout.remote_device_entry_view, null, false, component);
  }

  public static RemoteDeviceEntryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RemoteDeviceEntryViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from remote_device_entry_view.
    return (RemoteDeviceEntryViewBinding)bind(component, view, R.layout.remote_device_entry_view);
  }
}
