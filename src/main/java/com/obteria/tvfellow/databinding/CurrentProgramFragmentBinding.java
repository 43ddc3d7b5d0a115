/*
 * Offers typed fields for the program list, its swipe-to-refresh container and the status overlay
 * of current_program_fragment, plus factories that create the binding. Each inflate overload
 * inflates R.layout.current_program_fragment through ViewDataBinding, and each bind overload
 * attaches to a tree already inflated from it. The versions taking a component are deprecated; the
 * others use DataBindingUtil's default.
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
 * Binding for current_program_fragment: the list of what runs now, with pull to refresh and
 * its status overlay.
 */
public abstract class CurrentProgramFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView programListRecyclerView;

  /**
   * A Compose host placed within the view layout; it shows nothing until content is set.
   */
  @NonNull
  public final androidx.compose.ui.platform.ComposeView statusOverlay;

  /**
   * The refresh container around the list; the root itself is a FrameLayout held only by the
   * subclass.
   */
  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  /**
   * The views come in name order, and the subclass maps each slot to the right parameter.
   */
  protected CurrentProgramFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView programListRecyclerView,
      androidx.compose.ui.platform.ComposeView statusOverlay,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.programListRecyclerView = programListRecyclerView;
    this.statusOverlay = statusOverlay;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static CurrentProgramFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CurrentProgramFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot adds the new tree to root only when root is non-null.
    return ViewDataBinding.<CurrentProgramFragmentBinding>inflateInternal(inflater, R.layout.current_program_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static CurrentProgramFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CurrentProgramFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CurrentProgramFragmentBinding>inflateInternal(inflater, R.layout.current_program_fragment, null, false, component);
  }

  public static CurrentProgramFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CurrentProgramFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding ViewDataBinding makes for this layout, cast to the base type.
    return (CurrentProgramFragmentBinding)bind(component, view, R.layout.current_program_fragment);
  }
}
