/*
 * Binds the login screen's mobile-number field and login button onto a LoginActivity by resource
 * id, using required lookups so a missing view fails at bind time instead of leaving a null field.
 */
package com.jaldanex.findwag;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends com.jaldanex.findwag.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_mobileid, "field '_mobileText'");
    target._mobileText = finder.castView(view, R.id.input_mobileid, "field '_mobileText'");
    view = finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
    target._loginButton = finder.castView(view, R.id.btn_login, "field '_loginButton'");
  }

  /**
   * Clearing both fields drops the activity's references to its views, so nothing may touch them
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target._mobileText = null;
    target._loginButton = null;
  }
}
