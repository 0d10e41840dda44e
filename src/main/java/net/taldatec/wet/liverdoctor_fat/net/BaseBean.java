/*
 * Serializable base whose TIMESTAMP is set when each instance is built, in Unix seconds.
 */
package net.taldatec.wet.liverdoctor_fat.net;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String TIMESTAMP = String.valueOf(System.currentTimeMillis() / 1000);

}
