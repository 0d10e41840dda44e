/*
 * Adds one double, account, to BaseResponse, which is 0.0 when unset.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class WalletResponse extends BaseResponse {


    /**
     * account : 20
     */

    public double account;
}
