/*
 * Response adding id and createorid, both Strings though the sample shows numbers.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class CreateRecipeResponse extends BaseResponse {
    /**
     * id : 2
     * createorid : 1
     */

    public String id;
    public String createorid;
}
