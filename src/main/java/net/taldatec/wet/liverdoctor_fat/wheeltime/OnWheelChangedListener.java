package net.taldatec.wet.liverdoctor_fat.wheeltime;

/**
 * 滚轮值改变的监听。
*/
public interface OnWheelChangedListener {

    /**
     * 滚轮值发生变化时调用。
     * @param wheel 值发生改变的滚轮。
     * @param oldValue 滚轮的旧值。
     * @param newValue 滚轮的新值。
    */

    void onChanged(WheelView wheel, int oldValue, int newValue);

}
