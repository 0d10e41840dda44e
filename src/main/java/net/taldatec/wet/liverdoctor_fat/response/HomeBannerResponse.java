/*
 * Carries a list of HomeBanner entries in RESULT, each a pair of path and url Strings.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeBannerResponse extends BaseResponse {

    public ArrayList<HomeBanner> RESULT;

    /**
     * Static and Serializable with only String fields, so a banner can be serialized on its own.
     */
    public static class HomeBanner implements Serializable {
        public String path;
        public String url;
    }

}
