/*
 * Captures CalorieUploadResult as a concrete Gson type for parsing poll replies.
 */
package mobi.ixvaren.app.pedometer.ui.controllers;

import com.google.gson.reflect.TypeToken;

import mobi.ixvaren.app.pedometer.beans.CalorieUploadResult;

class RetryResultType extends TypeToken<CalorieUploadResult> {
}
