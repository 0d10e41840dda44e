/*
 * Adds two String fields, PATH and ID, to BaseResponse.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class ImageBean extends BaseResponse{

    /**
     * PATH : /uploads/20180511/1526040261_lesspath05111231561411.jpg
     * ID : 696
     */

    public String PATH;
    public String ID;
}
