package net.taldatec.wet.liverdoctor_fat.wheeltime;

/**
 * 滚轮滚动的监听，在滚动开始和结束时通知。
*/
public interface OnWheelScrollListener {

    /**
     * 当滚轮开始滚动时调用。
     * @param wheel 发生变化的滚轮。
    */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当滚轮滚动结束、静止时调用。
     * @param wheel 发生变化的滚轮。
    */
    void onScrollingFinished(WheelView wheel);
}
