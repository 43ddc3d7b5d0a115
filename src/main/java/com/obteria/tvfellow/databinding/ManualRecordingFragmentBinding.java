/*
 * Abstract binding for manual_recording_fragment that holds nineteen views as public final fields:
 * text views, icons, labels, four separators typed as plain View, a floating action button and one
 * EditText. The constructor takes them in the same alphabetical order in which the concrete
 * subclass reads them from bindings slots 1 to 19. Static inflate and bind overloads resolve
 * R.layout.manual_recording_fragment, filling in DataBindingUtil's default component when none is
 * passed.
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
 * Base binding for manual_recording_fragment: title, channel, start, duration and end rows with
 * their labels, icons and separators, and the save button. The toolbar is found by id.
 */
public abstract class ManualRecordingFragmentBinding extends ViewDataBinding {
  /**
   * Every view field is assigned once in the constructor and never reassigned. The binding itself
   * writes no value to any of them.
   */
  @NonNull
  public final android.widget.TextView channelLabel;

  @NonNull
  public final android.widget.TextView channelText;

  @NonNull
  public final android.widget.ImageView durationIcon;

  @NonNull
  public final android.widget.TextView durationLabel;

  @NonNull
  public final android.widget.TextView durationValue;

  @NonNull
  public final android.widget.TextView endDate;

  @NonNull
  public final android.widget.TextView endLabel;

  @NonNull
  public final android.widget.TextView endTime;

  @NonNull
  public final android.widget.ImageView endTimeIcon;

  /**
   * The only FloatingActionButton in the layout; the binding attaches no listener to it.
   */
  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;

  /**
   * The separators are typed as plain View, so only View methods are available on them without a
   * cast.
   */
  @NonNull
  public final android.view.View separator1;

  @NonNull
  public final android.view.View separator2;

  @NonNull
  public final android.view.View separator3;

  @NonNull
  public final android.view.View separator4;

  @NonNull
  public final android.widget.TextView startDate;

  @NonNull
  public final android.widget.TextView startLabel;

  @NonNull
  public final android.widget.TextView startTime;

  @NonNull
  public final android.widget.ImageView startTimeIcon;

  /**
   * The one editable field among the text views; the binding sets no text or listener on it.
   */
  @NonNull
  public final android.widget.EditText titleTextView;

  /**
   * Parameter order must match the casts in the subclass constructor. Swapping two same-typed
   * TextViews would still compile but would put the wrong views in these fields.
   */
  protected ManualRecordingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView channelLabel,
      android.widget.TextView channelText,
      android.widget.ImageView durationIcon,
      android.widget.TextView durationLabel,
      android.widget.TextView durationValue,
      android.widget.TextView endDate,
      android.widget.TextView endLabel,
      android.widget.TextView endTime,
      android.widget.ImageView endTimeIcon,
      com.google.android.material.floatingactionbutton.FloatingActionButton fab,
      android.view.View separator1,
      android.view.View separator2,
      android.view.View separator3,
      android.view.View separator4,
      android.widget.TextView startDate,
      android.widget.TextView startLabel,
      android.widget.TextView startTime,
      android.widget.ImageView startTimeIcon,
      android.widget.EditText titleTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelLabel = channelLabel;
    this.channelText = channelText;
    this.durationIcon = durationIcon;
    this.durationLabel = durationLabel;
    this.durationValue = durationValue;
    this.endDate = endDate;
    this.endLabel = endLabel;
    this.endTime = endTime;
    this.endTimeIcon = endTimeIcon;
    this.fab = fab;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.separator4 = separator4;
    this.startDate = startDate;
    this.startLabel = startLabel;
    this.startTime = startTime;
    this.startTimeIcon = startTimeIcon;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public static ManualRecordingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ManualRecordingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is true the inflated CoordinatorLayout root is added to parent; the
    // binding for it is returned either way.
    return ViewDataBinding.<ManualRecordingFragmentBinding>inflateInternal(inflater, R.layout.manual_recording_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static ManualRecordingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ManualRecordingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the root is returned unattached and its layout_ attributes
    // aren't resolved.
    return ViewDataBinding.<ManualRecordingFragmentBinding>inflateInternal(inflater, R.layout.manual_recording_fragment, null, false, component);
  }

  public static ManualRecordingFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ManualRecordingFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for views inflated from manual_recording_fragment.
    return (ManualRecordingFragmentBinding)bind(component, view, R.layout.manual_recording_fragment);
  }
}
