/*
 * Exposes the single fragment container of program_selection_fragment_layout as a final field. The
 * layout declares no variables, so the class has no setters or getters. Callers obtain it through
 * the static inflate or bind methods, which all end in ViewDataBinding with
 * R.layout.program_selection_fragment_layout and cast the result.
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
 * Binding for program_selection_fragment_layout: the container of the player's selection
 * drawer (PlayerSiblingFragment).
 */
public abstract class ProgramSelectionFragmentLayoutBinding extends ViewDataBinding {
  /**
   * The binding writes nothing into this container; whatever it holds is placed there by other
   * code.
   */
  @NonNull
  public final androidx.fragment.app.FragmentContainerView programSelectionContainer;

  protected ProgramSelectionFragmentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.fragment.app.FragmentContainerView programSelectionContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.programSelectionContainer = programSelectionContainer;
  }

  /**
   * attachToRoot true adds the inflated container to root; false only uses root for layout params.
   */
  @NonNull
  public static ProgramSelectionFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramSelectionFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramSelectionFragmentLayoutBinding>inflateInternal(inflater, R.layout.program_selection_fragment_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ProgramSelectionFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramSelectionFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root has no layout params until it is added somewhere.
    return ViewDataBinding.<ProgramSelectionFragmentLayoutBinding>inflateInternal(inflater, R.layout.program_selection_fragment_layout, null, false, component);
  }

  /**
   * The view is expected to be the root of an inflated program_selection_fragment_layout.
   */
  public static ProgramSelectionFragmentLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramSelectionFragmentLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ProgramSelectionFragmentLayoutBinding)bind(component, view, R.layout.program_selection_fragment_layout);
  }
}
