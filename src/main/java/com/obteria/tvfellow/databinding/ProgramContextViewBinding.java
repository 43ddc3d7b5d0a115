/*
 * Declares the views and variables of the programme action view and the ways to obtain it: inflate
 * builds the layout program_context_view with its binding, and bind wraps a view that is already
 * inflated. The two variables, a click listener and an action-visibility object, are stored here
 * but set only through abstract setters, so a concrete subclass such as
 * ProgramContextViewBindingImpl decides how a new value reaches the views. The overloads without a
 * component pass DataBindingUtil's default component to the deprecated ones.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.utils.ContextActionVisibility;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog;

/**
 * Base binding for program_context_view: the action buttons of a programme or recording, the
 * "no permissions" text and the container of the buttons.
 */
public abstract class ProgramContextViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView channelNoPermissionsText;

  @NonNull
  public final LinearLayout linearRootContainer;

  @NonNull
  public final AppCompatButton textViewDelete;

  @NonNull
  public final AppCompatButton textViewDetails;

  @NonNull
  public final AppCompatButton textViewRecord;

  @NonNull
  public final AppCompatButton textViewResume;

  @NonNull
  public final AppCompatButton textViewSeriesRecord;

  @NonNull
  public final AppCompatButton textViewWatch;

  @NonNull
  public final AppCompatButton textViewWatchChannel;

  /**
   * Read by the rebinding pass to wire each button's click; while it is null,
   * ProgramContextViewBindingImpl leaves the buttons without click handlers.
   */
  @Bindable
  protected ProgramContextActionDialog.ClickListener mClickListener;

  /**
   * Per-action flags read by the rebinding pass; ProgramContextViewBindingImpl maps each getter to
   * the visibility of one view.
   */
  @Bindable
  protected ContextActionVisibility mActionVisibility;

  /**
   * The view arguments must come in this order, because the subclass fills them from the slots
   * found by mapBindings. A swapped pair would bind one button's click and visibility to another
   * button.
   */
  protected ProgramContextViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView channelNoPermissionsText, LinearLayout linearRootContainer,
      AppCompatButton textViewDelete, AppCompatButton textViewDetails,
      AppCompatButton textViewRecord, AppCompatButton textViewResume,
      AppCompatButton textViewSeriesRecord, AppCompatButton textViewWatch,
      AppCompatButton textViewWatchChannel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelNoPermissionsText = channelNoPermissionsText;
    this.linearRootContainer = linearRootContainer;
    this.textViewDelete = textViewDelete;
    this.textViewDetails = textViewDetails;
    this.textViewRecord = textViewRecord;
    this.textViewResume = textViewResume;
    this.textViewSeriesRecord = textViewSeriesRecord;
    this.textViewWatch = textViewWatch;
    this.textViewWatchChannel = textViewWatchChannel;
  }

  public abstract void setClickListener(@Nullable ProgramContextActionDialog.ClickListener clickListener);

  /**
   * Returns the last value given to setClickListener, or null before any call.
   */
  @Nullable
  public ProgramContextActionDialog.ClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setActionVisibility(@Nullable ContextActionVisibility actionVisibility);

  @Nullable
  public ContextActionVisibility getActionVisibility() {
    return mActionVisibility;
  }

  /**
   * With attachToRoot false the root only supplies layout parameters; with true the inflated view
   * is also added to it.
   */
  @NonNull
  public static ProgramContextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramContextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramContextViewBinding>inflateInternal(inflater, R.layout.program_context_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the layout's root gets no parent layout parameters until it is
   * added somewhere.
   */
  @NonNull
  public static ProgramContextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramContextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ProgramContextViewBinding>inflateInternal(inflater, R.layout.program_context_view, null, false, component);
  }

  /**
   * Wraps an existing view inflated from program_context_view instead of inflating a new one.
   */
  public static ProgramContextViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramContextViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (ProgramContextViewBinding)bind(component, view, R.layout.program_context_view);
  }
}
