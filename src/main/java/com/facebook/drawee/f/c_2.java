/*
 * Thread-safe extension of b_2 whose methods take a Drawable, a float progress with an immediate
 * flag, a Throwable, or nothing.
 */
package com.facebook.drawee.f;

import android.graphics.drawable.Drawable;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public interface c_2 extends b_2 {

  void e(Drawable drawable, float progress, boolean immediate);

  void b(float progress, boolean immediate);

  void f(Throwable throwable);

  void g(Throwable throwable);

  void c(Drawable drawable);

  void a();
}
