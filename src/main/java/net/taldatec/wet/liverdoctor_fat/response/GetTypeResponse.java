/*
 * Response whose RESULT is a list of Data entries, each a name String and a value String.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

//获取类型

public class GetTypeResponse extends BaseResponse {

    public ArrayList<Data> RESULT;

    public static class Data implements Serializable {
        public String name;
        public String value;

    }
}
