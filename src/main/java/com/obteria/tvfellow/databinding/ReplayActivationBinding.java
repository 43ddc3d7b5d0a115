/*
 * Declares the replay_activation binding: two TextViews and a Switch as final fields, plus a
 * bindable rights variable that decides the switch state. setRights is left to the subclass, which
 * stores the value, marks it dirty and schedules a rebind. getRights returns whatever was last
 * set. Static factories inflate the layout or bind an inflated view through the data binding
 * runtime, keyed by R.layout.replay_activation.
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
 * Base binding for replay_activation, the dialog body that switches replay on or off. MainActivity
 * finds replayActivationSwitch by id as an android.widget.Switch, so it is one here too.
 */
public abstract class ReplayActivationBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView replayActivationChangedLabel;

  @NonNull
  public final android.widget.TextView replayActivationDescription;

  /**
   * The binding sets its checked state from mRights on each rebind. A user toggle between rebinds
   * is not written back to mRights.
   */
  @NonNull
  public final android.widget.Switch replayActivationSwitch;

  @Bindable
  protected com.obteria.com.vanek_core.model.rights.Rights mRights;

  protected ReplayActivationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView replayActivationChangedLabel,
      android.widget.TextView replayActivationDescription,
      android.widget.Switch replayActivationSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.replayActivationChangedLabel = replayActivationChangedLabel;
    this.replayActivationDescription = replayActivationDescription;
    this.replayActivationSwitch = replayActivationSwitch;
  }

  /**
   * Implementations store the value and request a rebind. Null is accepted and leaves the switch
   * unchecked.
   */
  public abstract void setRights(@Nullable com.obteria.com.vanek_core.model.rights.Rights rights);

  @Nullable
  public com.obteria.com.vanek_core.model.rights.Rights getRights() {
    // Returns null until setRights is first called.
    return mRights;
  }

  @NonNull
  public static ReplayActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Default-component form. attachToParent decides whether the root is added to parent or only
    // takes its layout parameters.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReplayActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ReplayActivationBinding>inflateInternal(inflater, R.layout.replay_activation, parent, attachToParent, component);
  }

  @NonNull
  public static ReplayActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReplayActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ReplayActivationBinding>inflateInternal(inflater, R.layout.replay_activation, null, false, component);
  }

  public static ReplayActivationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReplayActivationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from replay_activation.
    return (ReplayActivationBinding)bind(component, view, R.layout.replay_activation);
  }
}
