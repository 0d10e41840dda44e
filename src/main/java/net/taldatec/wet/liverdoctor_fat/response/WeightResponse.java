/*
 * Adds one String, bzweight, holding a decimal such as 45.00.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class WeightResponse extends BaseResponse {



    /**
     * bzweight : 45.00
     */

    public String bzweight;
}
