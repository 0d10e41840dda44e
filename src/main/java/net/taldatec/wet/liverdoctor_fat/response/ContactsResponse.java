/*
 * Adds no fields; only the base status, description and RESULTLIST apply.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class ContactsResponse extends BaseResponse {

}
