/*
 * Response with two lists: RESULT of GroupManager entries and GROUP of AllManager entries.
 * AllManager has the same id, name, count, remark and create_time Strings.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupManagerResponse extends BaseResponse {

    public ArrayList<GroupManager> RESULT;
    public ArrayList<AllManager> GROUP;

    public static class GroupManager implements Serializable {
        public String id;
        public String name;//	string	组名称
        public String count;//	string	成员数量
        public String remark;//	string	备注
        public String create_time;
    }

    public static class AllManager implements Serializable {
        public String id;
        public String name;//	string	组名称
        public String count;//	string	成员数量
        public String remark;//	string	备注
        public String create_time;
        /**
         * uid is the only field AllManager adds over GroupManager.
         */
        public String uid;
    }
}
