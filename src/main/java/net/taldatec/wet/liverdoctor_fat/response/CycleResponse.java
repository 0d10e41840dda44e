/*
 * Response pairing a cycle value, such as "30", with its text form in cycle_text.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class CycleResponse extends BaseResponse {
    /**
     * id : 2
     * cycle : 30
     * cycle_text : 一个月
     */

    public String id;
    public String cycle;
    public String cycle_text;
}
