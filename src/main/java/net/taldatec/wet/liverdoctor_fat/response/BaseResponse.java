/*
 * Common base for the response beans: a result code, a description and a generic RESULTLIST
 * payload.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

public class BaseResponse<T> extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * Succeeds only when RESULTCODE equals the string "0"; a code such as "00" or " 0" counts as
     * failure.
     */
    public boolean isSuccess() {
        return !Utils.isEmpty(RESULTCODE) && RESULTCODE.equals("0");
    }

    public String DESCRIPTION;

    public String RESULTCODE;

    public T RESULTLIST;
}
