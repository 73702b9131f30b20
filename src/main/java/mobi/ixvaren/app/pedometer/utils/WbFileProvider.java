/*
 * Subclasses the support-library FileProvider with no changes, giving the app a provider class of
 * its own.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.support.v4.content.FileProvider;

public class WbFileProvider extends FileProvider {
}
