/*
 * Response with an id, a zhidao text and a medlist of Guide entries. Its String fields are
 * initialised to empty strings, while medlist starts null.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class GuideResponse extends BaseResponse {

    public String id = "";
    public String zhidao = "";
    public List<Guide> medlist;

    public static class Guide implements Serializable {
        public String id = "";
        public String cfid = "";
        public String med_yijian = "";
        public String med_name = "";
    }
}
