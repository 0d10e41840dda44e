/*
 * Carries a list of PeopleInfo entries in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class PeopleInfoResponse extends BaseResponse {

    public List<PeopleInfo> RESULT;

    /**
     * Keeps birthday and age as separate Strings; nothing here derives one from the other.
     */
    public static class PeopleInfo implements Serializable {
        public String addtime;
        public String birthday;
        public String realname;
        public String id;
        public String sex;
        public String path;
        public String age;
    }

}
