/*
 * Response adding three String fields, ID, GROUP_ID and TYPE, to the base.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class CreateCircleResponse extends BaseResponse {

    public String ID;

    public String GROUP_ID;

    public String TYPE;
}
