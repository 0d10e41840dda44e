package net.taldatec.wet.liverdoctor_fat.net.exception;

/**
 * Thrown when an http request fails.
 */
public class HttpException extends AfinalException {

    /**
     * Fixed at 1 so serialized instances keep a stable class version across builds.
     */
    private static final long serialVersionUID = 1L;

}
