package net.taldatec.wet.liverdoctor_fat.wheeltime;

/**
 * Spinner数据的适配器接口。
 * 如果您想提供自己的滚轮数据模型实现，你应该实现这个接口。
*/

public interface WheelAdapter {

    /**
     *获取旋转中项目数
     * @return Spinner数据模型中项目数。
    */
    int getItemsCount();

    /**
     * 获取指定索引的项目。
     * @param index 项目索引
     * @return 指定索引处的项目
    */
    String getItem(int index);

    /**
     * 获取项目的最大可能的长度。
     * @return 测量控件所需的长度。
    */
    int getMaximumLength();

}
