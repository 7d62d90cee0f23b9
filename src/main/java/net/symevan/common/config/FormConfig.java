package net.symevan.common.config;

import java.io.IOException;

import net.symevan.common.property.Properties;
import net.symevan.common.property.XMLProperties;
import net.symevan.common.util.ClassUtility;

public class FormConfig {

    /** Default bpm init file name . */
    public static final String INIT_FILENAME = "bpm_init.properties";
    /** Form Home . */
    private static String formHome;
    private static XMLProperties properties;

    /**
     * Reads formHome from the init file on first use and caches it.
     * 
     * @return the configured form home, or null if it could not be loaded
     */
    public static String getServerHome() {
        // A missing key leaves formHome null, so a later call reads the init file again. Only a
        // non-null value is cached.
        if (formHome == null) {
            try {
                Properties props = new Properties();
                props.load(ClassUtility.loadResource(INIT_FILENAME));
                formHome = props.getProperty("formHome");
            } catch (IOException ioe) {
            	// The error is printed and swallowed, so callers see it only as a null return.
            	System.out.println("Fail to load bpm initial file " + INIT_FILENAME);
            	ioe.printStackTrace();
            }
        }
        return formHome;
    }
}
