/*
 * Abstract binding for the channel_order_item layout whose static methods inflate the layout or
 * bind to an existing view and return it typed to this class. Every path ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind keyed by R.layout.channel_order_item.
 * The overloads without a component first obtain DataBindingUtil.getDefaultComponent().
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
 * Base binding for channel_order_item. No code in the app reads its views or sets a variable, so it has none.
 */
public abstract class ChannelOrderItemBinding extends ViewDataBinding {
  protected ChannelOrderItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // The count is handed unchanged to ViewDataBinding; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ChannelOrderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the default component and defers the inflation to the deprecated overload.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannelOrderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ChannelOrderItemBinding>inflateInternal(inflater, R.layout.channel_order_item, parent, attachToParent, component);
  }

  @NonNull
  public static ChannelOrderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component; the overload called inflates with no parent and does
    // not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannelOrderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChannelOrderItemBinding>inflateInternal(inflater, R.layout.channel_order_item, null, false, component);
  }

  public static ChannelOrderItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChannelOrderItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ChannelOrderItemBinding)bind(component, view, R.layout.channel_order_item);
  }
}
