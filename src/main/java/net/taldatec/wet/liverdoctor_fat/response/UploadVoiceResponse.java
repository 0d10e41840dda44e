/*
 * Adds one String, PATH, to BaseResponse.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class UploadVoiceResponse extends BaseResponse {


    /**
     * PATH : /uploads/20180102/1514876371sqablm.mp3
     */

    public String PATH;
}
