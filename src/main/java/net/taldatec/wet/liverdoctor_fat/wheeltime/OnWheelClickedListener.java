package net.taldatec.wet.liverdoctor_fat.wheeltime;

/**
 * 以便通知点击的滚轮项。
*/
public interface OnWheelClickedListener {

    /**
     * 项目已被单击。
     * @param wheel 被单击的WheelView。
     * @param itemIndex 刚刚被单击的项目的索引。
    */
    void onItemClicked(WheelView wheel,int itemIndex);
}
