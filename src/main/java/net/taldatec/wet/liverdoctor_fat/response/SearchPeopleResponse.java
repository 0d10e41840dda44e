/*
 * Carries a list of SearchPeople entries in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class SearchPeopleResponse extends BaseResponse {


    /**
     * img : /uploads/20180503/1525319257kxjoxf.jpg
     * path : /uploads/20180503/1525319257kxjoxf.jpg
     * realname : DOCTOR
     * id : 29
     * role : 0
     */

    public List<SearchPeople> RESULT;

    /**
     * Declared without static, so a SearchPeople needs an enclosing SearchPeopleResponse instance
     * to be created with new; role and status are Strings.
     */
    public class SearchPeople implements Serializable {

        public String status;
        public String img;
        public String path;
        public String realname;
        public String id;
        public String role;


    }
}
