/*
 * Declares the fragment binding's public references to five views: the empty-list text, the list,
 * the Compose status overlay, the pull-to-refresh container and the toolbar. The constructor
 * assigns them once. It has no bindable variables. The static factories inflate or bind
 * R.layout.recording_overview_fragment through ViewDataBinding, and the overloads without a
 * component use DataBindingUtil's default component.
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
 * Base binding for recording_overview_fragment, used by RecordingOverviewFragment and
 * RecordingListFragment: the pull-to-refresh list, the empty-list text, the toolbar and the status
 * overlay.
 */
public abstract class RecordingOverviewFragmentBinding extends ViewDataBinding {
  /**
   * Final and non-null, taken from the slot the subclass maps for each id.
   */
  @NonNull
  public final android.widget.TextView emptyViewText;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView listRecyclerView;

  /**
   * A Compose host view placed in the view layout; what it shows is set from outside this binding.
   */
  @NonNull
  public final androidx.compose.ui.platform.ComposeView statusOverlay;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * The subclass passes 0 for _localFieldCount because the layout has no observed includes or
   * fields.
   */
  protected RecordingOverviewFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView emptyViewText,
      androidx.recyclerview.widget.RecyclerView listRecyclerView,
      androidx.compose.ui.platform.ComposeView statusOverlay,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyViewText = emptyViewText;
    this.listRecyclerView = listRecyclerView;
    this.statusOverlay = statusOverlay;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public static RecordingOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the inflated tree is added to parent. With false, parent only
    // supplies layout parameters.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the matching binding through the data binding
    // mapper.
    return ViewDataBinding.<RecordingOverviewFragmentBinding>inflateInternal(inflater, R.layout.recording_overview_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static RecordingOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, nothing is attached, and layout parameters from a container are not
    // applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecordingOverviewFragmentBinding>inflateInternal(inflater, R.layout.recording_overview_fragment, null, false, component);
  }

  public static RecordingOverviewFragmentBinding bind(@NonNull View view) {
    // The view must come from recording_overview_fragment so that the mapper can bind it.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecordingOverviewFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (RecordingOverviewFragmentBinding)bind(component, view, R.layout.recording_overview_fragment);
  }
}
