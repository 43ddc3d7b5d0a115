/*
 * Abstract binding for channel_logo_or_text that exposes the layout's programOverviewLogoLayout
 * frame and holds two bindable String variables, channeltext and logosrc. The getters read the
 * protected fields directly, while the setters are abstract, so the subclass stores each value,
 * marks its dirty bit and requests the rebind that reaches the views. The static inflate and bind
 * overloads work as in the other bindings: short forms add DataBindingUtil.getDefaultComponent(),
 * long forms call inflateInternal or bind with R.layout.channel_logo_or_text.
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
 * Binding for channel_logo_or_text: a channel's logo, with its name shown in its place
 * until the logo has loaded (and when it can't be loaded).
 */
public abstract class ChannelLogoOrTextBinding extends ViewDataBinding {
  /**
   * The one view exposed publicly; the subclass passes it in from the slot it maps by id.
   */
  @NonNull
  public final android.widget.FrameLayout programOverviewLogoLayout;

  /**
   * Null until a setter stores a value; read by executeBindings as the text to show.
   */
  @Bindable
  protected java.lang.String mChanneltext;

  /**
   * Null until setLogosrc runs; executeBindings hands it to the logo adapter.
   */
  @Bindable
  protected java.lang.String mLogosrc;

  protected ChannelLogoOrTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout programOverviewLogoLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    // Final, so the exposed frame cannot be swapped after construction.
    this.programOverviewLogoLayout = programOverviewLogoLayout;
  }

  /**
   * The implementation also marks the value dirty and schedules the rebind, so calling it is
   * enough to update the view.
   */
  public abstract void setChanneltext(@Nullable java.lang.String channeltext);

  @Nullable
  public java.lang.String getChanneltext() {
    return mChanneltext;
  }

  public abstract void setLogosrc(@Nullable java.lang.String logosrc);

  @Nullable
  public java.lang.String getLogosrc() {
    return mLogosrc;
  }

  /**
   * The parent parameter is named root here but serves the same purpose as parent in the other
   * bindings.
   */
  @NonNull
  public static ChannelLogoOrTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannelLogoOrTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChannelLogoOrTextBinding>inflateInternal(inflater, R.layout.channel_logo_or_text, root, attachToRoot, component);
  }

  @NonNull
  public static ChannelLogoOrTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannelLogoOrTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ChannelLogoOrTextBinding>inflateInternal(inflater, R.layout.channel_logo_or_text, null, false, component);
  }

  public static ChannelLogoOrTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChannelLogoOrTextBinding bind(@NonNull View view, @Nullable Object component) {
    return (ChannelLogoOrTextBinding)bind(component, view, R.layout.channel_logo_or_text);
  }
}
