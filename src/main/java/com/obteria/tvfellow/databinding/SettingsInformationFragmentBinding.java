/*
 * Exposes every view of settings_information_fragment as a final field. The views are six label
 * and value TextView pairs, for build date, contract id, device name, domain, username and player
 * version, plus the coordinator root and the toolbar. Static inflate and bind overloads either add
 * the default component from DataBindingUtil or take one explicitly. They then pass
 * R.layout.settings_information_fragment to the library, which builds the concrete binding and
 * supplies all fourteen views through the constructor.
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
 * Base binding for settings_information_fragment: label and value of device name, device id,
 * contract id, domain, version/build date and player version, the toolbar and the root layout.
 */
public abstract class SettingsInformationFragmentBinding extends ViewDataBinding {
  /**
   * Paired with buildDateText: this field holds the label TextView, and buildDateText holds the
   * value next to it.
   */
  @NonNull
  public final android.widget.TextView buildDateLabel;

  @NonNull
  public final android.widget.TextView buildDateText;

  /**
   * The layout's root view, filled from mapped slot 0 by the subclass.
   */
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  /**
   * The label for the contract id. Its value view is textViewContractId.
   */
  @NonNull
  public final android.widget.TextView labelContractId;

  @NonNull
  public final android.widget.TextView labelDeviceName;

  @NonNull
  public final android.widget.TextView labelDomain;

  /**
   * The label for the username. Its value view is textViewUsername.
   */
  @NonNull
  public final android.widget.TextView labelUsername;

  @NonNull
  public final android.widget.TextView playerVersionLabel;

  /**
   * The value paired with playerVersionLabel.
   */
  @NonNull
  public final android.widget.TextView playerVersionValue;

  @NonNull
  public final android.widget.TextView textViewContractId;

  @NonNull
  public final android.widget.TextView textViewDeviceName;

  @NonNull
  public final android.widget.TextView textViewUsername;

  /**
   * The value paired with labelDomain. The name keeps a lower-case v, unlike the other textView
   * fields, so code that refers to it must match that spelling exactly.
   */
  @NonNull
  public final android.widget.TextView textviewDomain;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * The parameters run in the same order as the fields. Because twelve of them share the TextView
   * type, passing two views in swapped positions still compiles but puts each text in the wrong
   * place.
   */
  protected SettingsInformationFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView buildDateLabel,
      android.widget.TextView buildDateText,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      android.widget.TextView labelContractId,
      android.widget.TextView labelDeviceName,
      android.widget.TextView labelDomain,
      android.widget.TextView labelUsername,
      android.widget.TextView playerVersionLabel,
      android.widget.TextView playerVersionValue,
      android.widget.TextView textViewContractId,
      android.widget.TextView textViewDeviceName,
      android.widget.TextView textViewUsername,
      android.widget.TextView textviewDomain,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buildDateLabel = buildDateLabel;
    this.buildDateText = buildDateText;
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.labelContractId = labelContractId;
    this.labelDeviceName = labelDeviceName;
    this.labelDomain = labelDomain;
    this.labelUsername = labelUsername;
    this.playerVersionLabel = playerVersionLabel;
    this.playerVersionValue = playerVersionValue;
    this.textViewContractId = textViewContractId;
    this.textViewDeviceName = textViewDeviceName;
    this.textViewUsername = textViewUsername;
    this.textviewDomain = textviewDomain;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SettingsInformationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with the default component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsInformationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Inflates settings_information_fragment under parent. When attachToParent is true, the view
    // is also attached to parent.
    return ViewDataBinding.<SettingsInformationFragmentBinding>inflateInternal(inflater, R.layout.settings_information_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static SettingsInformationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsInformationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with a null parent and not attached.
    return ViewDataBinding.<SettingsInformationFragmentBinding>inflateInternal(inflater, R.layout.settings_information_fragment, null, false, component);
  }

  public static SettingsInformationFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsInformationFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from settings_information_fragment, because the library
    // resolves the binding by that layout id.
    return (SettingsInformationFragmentBinding)bind(component, view, R.layout.settings_information_fragment);
  }
}
