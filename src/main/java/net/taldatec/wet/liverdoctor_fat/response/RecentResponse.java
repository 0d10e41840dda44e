/*
 * Declares no fields of its own, so it carries only what BaseResponse defines.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class RecentResponse extends BaseResponse {
}
