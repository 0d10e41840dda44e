/*
 * Response for a single circle, with the CircleList fields at top level minus path and wdcount.
 * Its members are typed as CircleListResponse's CircleMerber.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

public class CircleMsgResponse extends BaseResponse {

    public String id;
    public String cid;
    public String groupid;
    public String chat_name;
    public String chat_type;
    public String chat_status;
    public String summary;
    public String addtime;
    public String cynum;
    public List<CircleListResponse.CircleList.CircleMerber> CYLIST;
}
