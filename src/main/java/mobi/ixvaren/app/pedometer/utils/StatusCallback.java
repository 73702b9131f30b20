package mobi.ixvaren.app.pedometer.utils;

/**
 * 包含状态和响应的简单回调
 * 
 */
public interface StatusCallback {

    /**
     * 处理回调
     * 
     * @param _status 状态
     * @param _message 错误信息
     */
    public void onStatus(int _status, String _message);
}
