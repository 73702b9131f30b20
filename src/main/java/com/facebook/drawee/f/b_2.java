/*
 * Thread-safe interface whose single method, d, returns a Drawable.
 */
package com.facebook.drawee.f;

import android.graphics.drawable.Drawable;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public interface b_2 {

  Drawable d();
}
