/*
 * Gives typed access to the player_recording_entry_view layout through data binding. The inflate
 * overloads create the layout together with its binding, and bind attaches one to a view already
 * inflated from that layout. Each overload without a component passes
 * DataBindingUtil.getDefaultComponent() to its deprecated twin, so every path reaches
 * inflateInternal or bind with the same layout id. The class declares no views or variables; a
 * subclass builds it through the protected constructor.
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
 * Binding for player_recording_entry_view, a recording entry in the player's drawer. No code reads a view of it or sets a variable, so the
 * layout is its root alone.
 */
public abstract class PlayerRecordingEntryViewBinding extends ViewDataBinding {
  /**
   * _localFieldCount is the number of observed fields the subclass tracks, passed on unchanged.
   */
  protected PlayerRecordingEntryViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerRecordingEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the new view is added to root; with false, root only supplies its
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerRecordingEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerRecordingEntryViewBinding>inflateInternal(inflater, R.layout.player_recording_entry_view, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerRecordingEntryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerRecordingEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the view is neither attached nor sized by a container's layout
    // parameters.
    return ViewDataBinding.<PlayerRecordingEntryViewBinding>inflateInternal(inflater, R.layout.player_recording_entry_view, null, false, component);
  }

  public static PlayerRecordingEntryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerRecordingEntryViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerRecordingEntryViewBinding)bind(component, view, R.layout.player_recording_entry_view);
  }
}
