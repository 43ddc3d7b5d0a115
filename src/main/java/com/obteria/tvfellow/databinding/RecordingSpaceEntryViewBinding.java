/*
 * Typed entry point for the recording_space_entry_view layout. All inflate and bind overloads end
 * in the data binding library, keyed by that layout id. Overloads that take no component pass
 * DataBindingUtil's default component on to the deprecated forms.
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
 * Base binding for recording_space_entry_view. No code in the app reads its views or sets a variable, so it has none.
 */
public abstract class RecordingSpaceEntryViewBinding extends ViewDataBinding {
  /**
   * The concrete subclass calls this with a local field count of zero, because it observes
   * nothing.
   */
  protected RecordingSpaceEntryViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static RecordingSpaceEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adds the default component and delegates, keeping attachToParent as given.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingSpaceEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The root is added to parent only if attachToParent is true. Otherwise a non-null parent only
    // supplies layout params.
    return ViewDataBinding.<RecordingSpaceEntryViewBinding>inflateInternal(inflater, R.layout.recording_space_entry_view, parent, attachToParent, component);
  }

  @NonNull
  public static RecordingSpaceEntryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingSpaceEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root is unattached and has no parent-derived layout
    // params.
    return ViewDataBinding.<RecordingSpaceEntryViewBinding>inflateInternal(inflater, R.layout.recording_space_entry_view, null, false, component);
  }

  public static RecordingSpaceEntryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecordingSpaceEntryViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The library resolves the binding from the layout id, and the cast assumes view's root came
    // from recording_space_entry_view.
    return (RecordingSpaceEntryViewBinding)bind(component, view, R.layout.recording_space_entry_view);
  }
}
