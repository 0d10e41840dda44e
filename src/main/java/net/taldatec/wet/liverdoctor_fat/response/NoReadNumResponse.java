/*
 * Wraps one int counter, msg_total, in the TONGJI object; TONGJI stays null unless assigned, and
 * msg_total is 0 when unset.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;

public class NoReadNumResponse extends BaseResponse {

    public NoReadNum TONGJI;

    public static class NoReadNum implements Serializable {

        public int msg_total;

    }
}
