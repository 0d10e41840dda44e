/*
 * Response whose RESULT reuses the circle member type from CircleListResponse.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

public class AllMemberResponse extends BaseResponse {

    public List<CircleListResponse.CircleList.CircleMerber> RESULT;

}
