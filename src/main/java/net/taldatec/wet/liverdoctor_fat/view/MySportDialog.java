/*
 * Sport variant of MyListDialog. It gives the shared dialog the sport list and the count and
 * total-energy views of SportListAc, and maps each item to a name, a duration in minutes and an
 * energy string.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.manage.SportListAc;
import net.taldatec.wet.liverdoctor_fat.response.SportResponse;

/**
 * 已添加的运动，可删除，删除后更新页面上的数量和总热量
 */
public class MySportDialog extends MyListDialog<SportResponse.SportList> {

    public MySportDialog(SportListAc context, List<SportResponse.SportList> list) {
        super(context, "已添加运动", list, context.tv_num, context.tv_kll);
    }

    @Override
    String name(SportResponse.SportList data) {
        return data.name;
    }

    @Override
    String amount(SportResponse.SportList data) {
        // A whenlong of 30 shows as 30分钟.
        return data.whenlong + "分钟";
    }

    @Override
    String energy(SportResponse.SportList data) {
        // Must parse as a number, because Double.parseDouble runs on it for each row and for the
        // total.
        return data.energy;
    }
}
