/*
 * Adds id and target Strings; target holds text with a unit, as in 55kg.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class TargetResponse extends BaseResponse {


    /**
     * id : 5
     * target : 55kg
     */

    public String id;
    public String target;
}
