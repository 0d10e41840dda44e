/*
 * Holds the app's custom permission names as string constants, each prefixed with the package
 * name, so code can refer to them by field.
 */
package net.taldatec.wet.liverdoctor_fat;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "net.taldatec.wet.liverdoctor_fat.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "net.taldatec.wet.liverdoctor_fat.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "net.taldatec.wet.liverdoctor_fat.permission.MIPUSH_RECEIVE";
  }
}
