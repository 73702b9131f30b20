package com.tencent.connect.share;

/**
 * Stand-in for the Tencent QQ SDK's QQShare (the SDK is not served here): the keys and values of
 * the share request Bundle that {@code Tencent.shareToQQ} takes.
 */
public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    /** Extra flags; {@link #SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN} sends the share to QZone. */
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
}
