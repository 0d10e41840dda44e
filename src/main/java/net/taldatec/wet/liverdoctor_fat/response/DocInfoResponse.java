/*
 * Response carrying a profile as top-level fields rather than inside RESULT. Every field is a
 * String, including numeric-looking ones such as height, bmi, dzcount and servicecount.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class DocInfoResponse extends BaseResponse {

    /**
     * id, uid and qid are distinct String identifiers.
     */
    public String id;
    public String rcode;
    public String qid;
    public String realname;
    public String username;
    public String idcard;
    public String sex;
    public String org;
    public String department;
    public String img;
    public String idnumber;
    public String status;
    public String create_time;
    public String sponsor;
    public String education;
    public String professional;
    public String equipment;
    /**
     * Several coded fields come with a _name partner: motion, occupation, rest and shape.
     */
    public String motion;
    public String motion_name;
    public String region;
    public String role;
    public String type;
    public String threeid;
    public String threetype;
    public String uid;
    public String dzcount;
    public String servicecount;
    public String hospital;
    public String occupation;
    public String occupation_name;
    public String rest;
    public String rest_name;
    public String shape;
    public String shape_name;
    public String birthday;
    public String height;
    public String summary;
    public String bee;
    public String bmi;
    public String isdz;
    public String headimg;
    /**
     * shareurl and rqcodeshareurl are two separate link fields.
     */
    public String shareurl;
    public String rqcodeshareurl;

}
