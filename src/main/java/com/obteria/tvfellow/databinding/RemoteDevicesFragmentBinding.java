/*
 * Exposes remote_devices_fragment's filter EditText, floating action button, RecyclerView and
 * SwipeRefreshLayout as final fields. It also provides static factories that inflate the layout or
 * bind a view already inflated from it. Each factory goes through the data binding runtime with
 * R.layout.remote_devices_fragment, which builds the concrete subclass.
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
 * Base binding for remote_devices_fragment: the filter field, the pull-to-refresh device list and
 * the button that opens the remote control. The toolbar is found by id.
 */
public abstract class RemoteDevicesFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.EditText editTextSearchFilter;

  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;

  /**
   * Its id name is the same as the list in search_fragment, so R.id.programListRecyclerView alone
   * does not tell which screen a view belongs to.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView programListRecyclerView;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  /**
   * The subclass passes the views found by mapBindings in this order: filter, fab, list, refresh
   * layout. Each is stored once and never reassigned.
   */
  protected RemoteDevicesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.EditText editTextSearchFilter,
      com.google.android.material.floatingactionbutton.FloatingActionButton fab,
      androidx.recyclerview.widget.RecyclerView programListRecyclerView,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editTextSearchFilter = editTextSearchFilter;
    this.fab = fab;
    this.programListRecyclerView = programListRecyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static RemoteDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Default-component form. With attachToParent false, the parent only contributes layout
    // parameters for the root.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<RemoteDevicesFragmentBinding>inflateInternal(inflater, R.layout.remote_devices_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static RemoteDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the root comes back detached and with no layout parameters derived from a
    // parent.
    return ViewDataBinding.<RemoteDevicesFragmentBinding>inflateInternal(inflater, R.layout.remote_devices_fragment, null, false, component);
  }

  public static RemoteDevicesFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RemoteDevicesFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks the binding class, and the cast assumes the view was inflated from
    // remote_devices_fragment.
    return (RemoteDevicesFragmentBinding)bind(component, view, R.layout.remote_devices_fragment);
  }
}
