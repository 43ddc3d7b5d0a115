/*
 * Gives setting_entry_item a typed binding with no view fields and no observable fields. Each
 * inflate or bind overload either supplies the default component from DataBindingUtil or takes one
 * explicitly. In every case the layout id is passed to the library, which creates the concrete
 * binding.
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
 * Base binding for setting_entry_item. SettingEntryView's holders look its views up by id
 * (settingEntryRoot, settingEntryName, badge, textValue); no code reads them through the binding.
 */
public abstract class SettingEntryItemBinding extends ViewDataBinding {
  /**
   * Exposes no views, so subclasses pass only the component, the root and the observable-field
   * count.
   */
  protected SettingEntryItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static SettingEntryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Fills in the default component and delegates to the four-argument form.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingEntryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Inflates setting_entry_item under parent. When attachToParent is true, the view is also
    // added to parent.
    return ViewDataBinding.<SettingEntryItemBinding>inflateInternal(inflater, R.layout.setting_entry_item, parent, attachToParent, component);
  }

  @NonNull
  public static SettingEntryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingEntryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached, so the root gets no layout params from a
    // container.
    return ViewDataBinding.<SettingEntryItemBinding>inflateInternal(inflater, R.layout.setting_entry_item, null, false, component);
  }

  public static SettingEntryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingEntryItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for views inflated from setting_entry_item, because the library resolves
    // the binding by that layout id.
    return (SettingEntryItemBinding)bind(component, view, R.layout.setting_entry_item);
  }
}
