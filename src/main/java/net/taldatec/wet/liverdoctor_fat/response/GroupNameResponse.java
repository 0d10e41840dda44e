/*
 * Response whose RESULT is a single GroupName object, not a list, holding one name.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;

public class GroupNameResponse extends BaseResponse {

    public GroupName RESULT;

    public static class GroupName implements Serializable {
        public String name;
    }
}
