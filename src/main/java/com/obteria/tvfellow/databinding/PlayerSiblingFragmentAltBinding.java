/*
 * Holds the three views of the tab screen and the inflate and bind entry points for
 * R.layout.player_sibling_fragment_alt. The three views are the coordinator root, the tab strip
 * and the pager. The class declares no bindable variables, so callers set these views up directly.
 * Every inflate overload ends in inflateInternal with that layout id. Both bind overloads cast the
 * base class result to this type.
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
 * Binding for player_sibling_fragment_alt: the player's tabs (channels, programmes, recordings)
 * over their pager.
 */
public abstract class PlayerSiblingFragmentAltBinding extends ViewDataBinding {
  /**
   * Filled once from the mapped layout and final afterwards, so a caller can hold the binding and
   * reach this view without a lookup.
   */
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final com.google.android.material.tabs.TabLayout tabLayout;

  /**
   * A ViewPager from androidx.viewpager, not ViewPager2, so any adapter set on it must be a
   * PagerAdapter.
   */
  @NonNull
  public final androidx.viewpager.widget.ViewPager viewpager;

  /**
   * Stores the views a subclass hands in; _localFieldCount is the number of observable fields that
   * subclass watches.
   */
  protected PlayerSiblingFragmentAltBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      com.google.android.material.tabs.TabLayout tabLayout,
      androidx.viewpager.widget.ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.tabLayout = tabLayout;
    this.viewpager = viewpager;
  }

  @NonNull
  public static PlayerSiblingFragmentAltBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The overloads without a component all pass DataBindingUtil.getDefaultComponent() on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerSiblingFragmentAltBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerSiblingFragmentAltBinding>inflateInternal(inflater, R.layout.player_sibling_fragment_alt, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerSiblingFragmentAltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerSiblingFragmentAltBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // There is no parent and nothing is attached, so the returned root must be added to a view by
    // the caller.
    return ViewDataBinding.<PlayerSiblingFragmentAltBinding>inflateInternal(inflater, R.layout.player_sibling_fragment_alt, null, false, component);
  }

  public static PlayerSiblingFragmentAltBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerSiblingFragmentAltBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the view is bound against R.layout.player_sibling_fragment_alt.
    return (PlayerSiblingFragmentAltBinding)bind(component, view, R.layout.player_sibling_fragment_alt);
  }
}
