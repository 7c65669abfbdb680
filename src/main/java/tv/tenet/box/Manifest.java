/*
 * Holds permission name strings; SENDCOMMAND guards the activity's command broadcasts.
 */
package tv.tenet.box;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="tv.tenet.box.permission.C2D_MESSAGE";
        public static final String SENDCOMMAND="tv.tenet.box.permission.SENDCOMMAND";
    }
}
