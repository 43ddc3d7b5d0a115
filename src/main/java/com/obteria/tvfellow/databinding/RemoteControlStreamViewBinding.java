/*
 * Holds the five buttons of the remote_control_stream_view layout as final fields and offers
 * static factories that inflate that layout or attach to a view already inflated from it. Each
 * factory ends in the data binding runtime with R.layout.remote_control_stream_view, which builds
 * the concrete subclass. Callers then read the button fields to hook up listeners.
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
 * Base binding for remote_control_stream_view: channel up/down, play/pause and volume up/down.
 */
public abstract class RemoteControlStreamViewBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button channelDown;

  @NonNull
  public final android.widget.Button channelUp;

  @NonNull
  public final android.widget.Button playPause;

  @NonNull
  public final android.widget.Button volumeDown;

  @NonNull
  public final android.widget.Button volumeUp;

  /**
   * Only a subclass calls this, after it has located and cast the views. The fields are final, so
   * each button reference stays fixed for the life of the binding. _localFieldCount is the number
   * of observed fields handed to the base class.
   */
  protected RemoteControlStreamViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button channelDown,
      android.widget.Button channelUp,
      android.widget.Button playPause,
      android.widget.Button volumeDown,
      android.widget.Button volumeUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelDown = channelDown;
    this.channelUp = channelUp;
    this.playPause = playPause;
    this.volumeDown = volumeDown;
    this.volumeUp = volumeUp;
  }

  @NonNull
  public static RemoteControlStreamViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with the app-wide default component. With attachToParent false, the parent only
    // supplies layout parameters for the inflated root.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteControlStreamViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<RemoteControlStreamViewBinding>inflateInternal(inflater, R.layout.remote_control_stream_view, parent, attachToParent, component);
  }

  @NonNull
  public static RemoteControlStreamViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteControlStreamViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent here, so the root gets no layout parameters from a container and comes
    // back unattached.
    return ViewDataBinding.<RemoteControlStreamViewBinding>inflateInternal(inflater, R.layout.remote_control_stream_view, null, false, component);
  }

  public static RemoteControlStreamViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RemoteControlStreamViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the runtime which binding class to build, and the cast assumes the view
    // was inflated from remote_control_stream_view.
    return (RemoteControlStreamViewBinding)bind(component, view, R.layout.remote_control_stream_view);
  }
}
