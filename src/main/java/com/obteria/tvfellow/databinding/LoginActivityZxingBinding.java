/*
 * Abstract binding for login_activity_zxing that exposes a DecoratedBarcodeView from the
 * journeyapps barcode scanner library. Static inflate and bind overloads resolve
 * R.layout.login_activity_zxing, using DataBindingUtil's default component when none is passed.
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
 * Base binding for login_activity_zxing: LoginActivity's QR scanner, no variables.
 */
public abstract class LoginActivityZxingBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor. It is the only view the binding exposes.
   */
  @NonNull
  public final com.journeyapps.barcodescanner.DecoratedBarcodeView barcodeScanner;

  protected LoginActivityZxingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.journeyapps.barcodescanner.DecoratedBarcodeView barcodeScanner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barcodeScanner = barcodeScanner;
  }

  @NonNull
  public static LoginActivityZxingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoginActivityZxingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is true the inflated root is added to parent; the binding for that root
    // is returned either way.
    return ViewDataBinding.<LoginActivityZxingBinding>inflateInternal(inflater, R.layout.login_activity_zxing, parent, attachToParent, component);
  }

  @NonNull
  public static LoginActivityZxingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoginActivityZxingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the view is returned unattached and its layout_ attributes
    // aren't resolved.
    return ViewDataBinding.<LoginActivityZxingBinding>inflateInternal(inflater, R.layout.login_activity_zxing, null, false, component);
  }

  public static LoginActivityZxingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoginActivityZxingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for views inflated from login_activity_zxing.
    return (LoginActivityZxingBinding)bind(component, view, R.layout.login_activity_zxing);
  }
}
