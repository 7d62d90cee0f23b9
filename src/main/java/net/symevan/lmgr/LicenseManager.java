package net.symevan.lmgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import net.symevan.j2ee.util.ConfigurationUtil;
import net.symevan.j2ee.util.StringUtil;

import org.jdom.JDOMException;

/**
 *
 * A simple service for determining if the current installation is
 * properly licensed.
 */
public final class LicenseManager {
    /** Internal instance of a license file. */
    private static License license = null;

    /**
     * error and errorMsg describe the last load attempt; validateLicense throws errorMsg whenever
     * error is true.
     */
    private static boolean error = false;

    private static String errorMsg;

    /**
     * Utility class for license manager.
     */
    private LicenseManager() {
        // Do nothing.
    }

    /**
     * Checks the license against the product's minimum version. An
     * exception is thrown if the license is not valid.
     *
     * @param product the product to check
     * @throws LicenseException
     *             if there is some sort of licensing problem.
     */
    public static void validateLicense(String product, String version)
            throws LicenseException {

        // Loads only once; later calls reuse the cached license and error state.
        loadLicense();

        if (error) {
            throw new LicenseException(errorMsg);
        } else {
            // Unknown product names score 0. For example, PROFESSIONAL_SCORE (2) against a
            // required ENTERPRISE_SCORE (3) throws, while an unknown required product never throws
            // here.
            int licenseProductScore = getProductScore(license.getProduct());
            int requiredProductScore = getProductScore(product);
            if (licenseProductScore < requiredProductScore) {
                throw new LicenseException("You are not licensed to use this "
                        + " product. Your product: " + license.getProduct()
                        + "; required version: " + product + ".");
            }

            // Now, make sure that the license version is >= to the version
            // passed in. That is, a version 1.4 install can run with a 1.5
            // license, but a version 1.5 install not with a 1.4 license.
            int compare = license.getVersion().compareTo(version);
            // This is a string comparison: a "1.5" license against a required "1.4" gives a
            // positive result and passes.
            if (compare < 0) {
                throw new LicenseException("Your are not licensed to use "
                        + "this version of the software. Your license version: "
                        + license.getVersion() + "; required license version: "
                        + version + ".");
            }
        }
    }

    /**
     * Reloads the system's current license.
     */
    public static void reloadLicense() {
        // Reset license to null to force a reload
        license = null;
        loadLicense();
    }

    /**
     * The id of the license.
     */
    public static long getLicenseID() {
        // All getters assume a license has been loaded; before loadLicense sets it, or when the
        // file was missing, license is null.
        return license.getLicenseID();
    }

    /**
     * The product this license is for.
     */
    public static String getProduct() {
        return license.getProduct();
    }

    /**
     * The version this license is for.
     */
    public static String getVersion() {
        return license.getVersion();
    }

    /**
     * The type of license.
     */
    public static License.LicenseType getLicenseType() {
        return license.getLicenseType();
    }

    /**
     * The name of the person or entity associated with this license.
     */
    public static String getName() {
        return license.getName();
    }

    /**
     * The company associated with this license. Null is allowed.
     */
    public static String getCompany() {
        return license.getCompany();
    }

    /**
     * Returns the number of copies allowed by this license.
     */
    public static int getNumCopies() {
        return license.getNumCopies();
    }

    /**
     * Returns the number of cluster members allowed per deployment. The default
     * value is 1.
     */
    public static int getNumClusterMembers() {
        return license.getNumClusterMembers();
    }

    /**
     * The string representing the URL for the license.
     */
    public static String getURL() {
        return license.getURL();
    }

    /**
     * The date the license expires. Null means the license never expires.
     */
    public static Date getExpiresDate() {
        if (license.getExpiresDate() == null) {
            return null;
        } else {
            return new Date(license.getExpiresDate().getTime());
        }
    }

    /**
     * The date this license was created.
     */
    public static Date getCreationDate() {
        return license.getCreationDate();
    }

    /**
     * Returns if a particular license is valid by verifying its DSA digital
     * signature.
     */
    public static boolean validate(License license) throws Exception {
        // Hex of an X.509-encoded DSA public key; only a signature made with the matching private
        // key verifies.
        String keyStr = "308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df"
                + "4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5b"
                + "a30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7"
                + "c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff"
                + "22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7"
                + "e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4"
                + "594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae"
                + "1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06"
                + "928b665e807b552564014c3bfecf492a03818500028181"
                + "00cca88c30d4989f1deae50b5f54f06b2573611f8efb49d754d55dd808bbf8cef1e5e7fc28"
                + "1762f16f92dad7f567c66a2b720c5d2d9c61e51bb320011dc48ac4a3c1a5a41e473c681ffe"
                + "68bb96175dc26c80fc59a51150eaf3eb2bb20282244974c9faa9e5cfeac3e40985a569dee0"
                + "33603a8339f6706d01f4249d9ad318e00f94";
        // Translate string key to bytes.
        byte[] keyBytes = StringUtil.decodeHex(keyStr);
        // Get DSA public key
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        // Get Signature object ready to verify.
        Signature signature = Signature.getInstance("DSA");
        // The standard name DSA means SHA1withDSA, so the signer must hash the same fingerprint
        // bytes with SHA-1.
        signature.initVerify(publicKey);
        // Add license fingerprint to signature object.
        signature.update(license.getFingerprint());
        // Verify the signature. Note, the signature value is the hex signature.
        return signature.verify(StringUtil.decodeHex(license.getSignature()));
    }

    /**
     * Validates and loads the system license.
     */
    private static synchronized void loadLicense() {
        // Return directly if license is not null.
        if (license != null)
            return;

        // Locate the license file
        File licenseFile = new File(ConfigurationUtil.getInstance().getLicensePath());

        // license stays null here, so every later call tries the file again.
        if (!licenseFile.exists()) {
            error = true;
            errorMsg = "The license file could not be found.";
            return;
        }

        try {
            // Read in the license file into a StringBuffer, keeping only Base64 characters.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(licenseFile)));
            StringBuffer buf = new StringBuffer();
            char[] chars = new char[1024];
            int ch;
            // Keeps only Base64 characters, so line breaks and surrounding whitespace in the file
            // are ignored.
            while ((ch = in.read(chars)) >= 0) {
                for (int i = 0; i < ch; i++) {
                    char c = chars[i];
                    if (Character.isLetterOrDigit(c) || c == '+' || c == '/'
                            || c == '=') {
                        buf.append(c);
                    }
                }
            }
            in.close();

            String data = StringUtil.decodeBase64(buf.toString());

            // Assigned before the checks below. A license that fails them stays cached with error
            // set and is not read again until reloadLicense.
            license = License.fromXML(data);

            // Licenses with ID 1 are out of date and no longer accepted.
            if (license.getLicenseID() == 1) {
                error = true;
                errorMsg = "Your license file is out of date and is no longer "
                        + "valid. Please use a new license file";
                return;
            }

            // Make sure that the license is not expired.
            if (license.getExpiresDate() != null) {
                // expiresDate is midnight at the start of its day, so a license dated 2030/01/31
                // stops working when that day begins.
                long now = System.currentTimeMillis();
                if (license.getExpiresDate().getTime() < now) {
                    error = true;
                    errorMsg = "Your license expired).";
                    return;
                }
            }


            // The signature is checked last, after the ID and expiry checks.
            if (!validate(license)) {
                error = true;
                errorMsg = "Your license file does not appear to be valid).";
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
            // A JDOMException means the decoded text is not well-formed XML; other failures keep
            // their own message.
            if (e instanceof JDOMException) {
                errorMsg = "Your license file is corrupt.";
            } else {
                errorMsg = "There was an error reading the license file: "
                        + e.getMessage();
            }
            return;
        }

        // Reached only when every check passed; this clears an error left by an earlier attempt.
        error = false;
    }
    
    /**
     * Ranks product names 1 to 3; anything else, including null, scores 0.
     */
    private static int getProductScore(String s) {
        if (License.LicenseType.BASIC_SCORE.equals(s)) {
            return 1;
        }
        else if (License.LicenseType.PROFESSIONAL_SCORE.equals(s)) {
            return 2;
        }
        else if (License.LicenseType.ENTERPRISE_SCORE.equals(s)) {
            return 3;
        }
        return 0;
    }

}
