/*
 * Carries only a list of sj and value String pairs in RESULT, the same pair shape JianbaoBean uses
 * for its RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class JianbaoOtherBean extends BaseBean {

    public List<JianbaoOther> RESULT;

    public static class JianbaoOther extends BaseBean {
        public String sj;
        public String value;

    }
}
