/*
 * Thread-safe interface that pairs an optional b_2 getter and setter with a touch-event hook and
 * two no-argument calls.
 */
package com.facebook.drawee.f;

import android.view.MotionEvent;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public interface a_2 {

  @Nullable
  b_2 b();

  void e(@Nullable b_2 draweeHierarchy);

  void a();

  void c();
  
  boolean onTouchEvent(MotionEvent event);
}
