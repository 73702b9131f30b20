package mobi.ixvaren.app.pedometer.core;

import mobi.ixvaren.app.pedometer.core.extrema.ExtremaTracker;

/**
 * 步数算法接口
 * <p>
 * 定义步数算法的相关方法
 *
 */

public interface StepAlgorithm {
    /**
     * 监听步数信号
     *
     * @param listener 步数信号监听器
     */
    void setListener(StepListener listener);

    /**
     * 停止步数计算
     */
    void stop();

    /**
     * 应用极值算法
     *
     * @param algorithm 极值算法
     */
    void setAlgorithm(ExtremaTracker algorithm);

    /**
     * 提交计步数据
     *
     * @param value 加速度
     */
    void onSample(float value);

    /**
     * 设置截取频率
     *
     * @param rate 频率
     */
    void setStepRate(float rate);
}
