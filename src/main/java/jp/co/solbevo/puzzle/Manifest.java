package jp.co.solbevo.puzzle;

public final class Manifest {
    /**
     * Permission names here are prefixed with the application package name.
     */
    public static final class permission {
        /**
         * The permission name for receiving GCM messages.
         */
        public static final String C2D_MESSAGE = "jp.co.solbevo.puzzle.permission.C2D_MESSAGE";
    }
}
