package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import icepick.Injector;

public class TodoDetailFragment$$Icepick<T extends TodoDetailFragment> extends Injector.Object<T> {
  private static final Injector.Helper BUNDLER = new Injector.Helper("com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null state means nothing was saved, so the three fields keep their current values.
    if (state == null) {
      return;
    }
    target.mTodoId = BUNDLER.d(state, "mTodoId");
    target.mTodoObjectId = BUNDLER.d(state, "mTodoObjectId");
    target.mBinderId = BUNDLER.d(state, "mBinderId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    BUNDLER.a(state, "mTodoId", target.mTodoId);
    BUNDLER.a(state, "mTodoObjectId", target.mTodoObjectId);
    BUNDLER.a(state, "mBinderId", target.mBinderId);
  }
}
