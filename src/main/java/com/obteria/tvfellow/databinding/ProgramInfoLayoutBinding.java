/*
 * Abstract binding for the program info layout, a single FragmentContainerView exposed as
 * programInfoContainer. Every static inflate and bind method resolves to
 * R.layout.program_info_layout. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads that take one.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.obteria.tvfellow.R;

public abstract class ProgramInfoLayoutBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView programInfoContainer;

  protected ProgramInfoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView programInfoContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.programInfoContainer = programInfoContainer;
  }

  @NonNull
  public static ProgramInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null; attachToParent decides whether the inflated view is added to it.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ProgramInfoLayoutBinding>inflateInternal(inflater, R.layout.program_info_layout, parent, attachToParent, component);
  }

  @NonNull
  public static ProgramInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, through the component overload below, which passes null and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ProgramInfoLayoutBinding>inflateInternal(inflater, R.layout.program_info_layout, null, false, component);
  }

  public static ProgramInfoLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramInfoLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the result returned for this layout resource to this binding type.
    return (ProgramInfoLayoutBinding)bind(component, view, R.layout.program_info_layout);
  }
}
