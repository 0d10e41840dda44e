/*
 * Extends BaseBean and carries a list of SysMsg entries in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class SysMsgBean extends BaseBean {

    public List<SysMsg> RESULT;

    /**
     * Nine String fields; path, url and shareurl are kept as three separate values.
     */
    public static class SysMsg extends BaseBean {

        public String id;
        public String title;
        public String subject;
        public String content;
        public String path;
        public String fdate;
        public String shareurl;
        public String create_time;
        public String url;

    }

}
