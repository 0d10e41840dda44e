/*
 * Adds ID, PATH and LESSPATH Strings to BaseResponse; in the sample PATH and LESSPATH are equal.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class UploadPicResponse extends BaseResponse {


    /**
     * ID : 1002516
     * PATH : /uploads/20180102/1514885336hsz69y.png
     * LESSPATH : /uploads/20180102/1514885336hsz69y.png
     */

    public String ID;
    public String PATH;
    public String LESSPATH;
}
