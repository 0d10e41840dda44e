/*
 * Extends BaseBean with two parallel sets of latest, forced version and address Strings, one set
 * named with DOCTOR.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class UpdateResponse extends BaseBean {

    public String LAST_FORCE_DOCTOR_VERSION;

    public String LAST_DOCTOR_VERSION;
    public String URL_DOCTOR_ADDR;

    public String LAST_FORCE_VERSION;
    public String LAST_VERSION;

    public String URL_ADDR;

}
