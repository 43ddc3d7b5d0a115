/*
 * Exposes the five views of channellist_order_fragment as fields and offers the usual ways to get
 * an instance: inflate with or without a parent, or bind an already inflated view. Every path goes
 * through ViewDataBinding with R.layout.channellist_order_fragment, which yields the subclass
 * instance, and the fields are set once in the constructor.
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
 * Base binding for channellist_order_fragment: the channel list to reorder, its save button,
 * the toolbar and the status overlay, in a CoordinatorLayout that anchors snackbars.
 */
public abstract class ChannellistOrderFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView channellistRecyclerView;

  /**
   * This is the root view itself, filled from slot 0 by the subclass, so it is the same object
   * that getRoot() returns.
   */
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;

  /**
   * Hosts Compose content inside this view tree; it shows nothing until content is set on it.
   */
  @NonNull
  public final androidx.compose.ui.platform.ComposeView statusOverlay;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  protected ChannellistOrderFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView channellistRecyclerView,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      com.google.android.material.floatingactionbutton.FloatingActionButton fab,
      androidx.compose.ui.platform.ComposeView statusOverlay,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channellistRecyclerView = channellistRecyclerView;
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.fab = fab;
    this.statusOverlay = statusOverlay;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ChannellistOrderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with the default component, which may be null.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannellistOrderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The inflated tree is added to parent only when parent is non-null and attachToParent is
    // true; otherwise parent, if given, only supplies layout parameters.
    return ViewDataBinding.<ChannellistOrderFragmentBinding>inflateInternal(inflater, R.layout.channellist_order_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static ChannellistOrderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannellistOrderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the layout parameters of the root element are not applied at inflation.
    return ViewDataBinding.<ChannellistOrderFragmentBinding>inflateInternal(inflater, R.layout.channellist_order_fragment, null, false, component);
  }

  public static ChannellistOrderFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChannellistOrderFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because bind builds the subclass chosen by this layout's id.
    return (ChannellistOrderFragmentBinding)bind(component, view, R.layout.channellist_order_fragment);
  }
}
