package net.taldatec.wet.liverdoctor_fat.response;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

/**
 * Status, prompt text and note, all as strings.
 */
public class RecipeStatusBean extends BaseBean{


    /**
     * status : 0
     * count_text : count_text
     * mark : mark
     */

    public String status;//状态
    public String count_text;//提示内容
    public String mark;//状态说明
}
