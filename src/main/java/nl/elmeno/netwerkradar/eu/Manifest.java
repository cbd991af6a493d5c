package nl.elmeno.netwerkradar.eu;

public final class Manifest {

    /**
     * Permission name string. Code that checks it compares the exact text, so keep the spelling as
     * it stands.
     */
    public static final class permission {
        /**
         * Allow an application to receive Google Maps data from the servers.
         */
        public static final String MAPS_RECIEVE="nl.elmeno.netwerkradar.eu.permission.MAPS_RECIEVE";
    }
}
