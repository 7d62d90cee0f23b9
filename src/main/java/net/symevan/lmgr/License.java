package net.symevan.lmgr;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>
 * Utility class that encapsulates the license information. Each license is
 * digitally signed, so a change of a field in the License invalidates the
 * signature.
 * 
 */
public final class License {
    /**
     * Inner utility class representing the various types of licenses.
     */
    public static final class LicenseType {
        private final String name;

        private LicenseType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        public static LicenseType fromString(String s) {
            if (NON_COMMERCIAL.toString().equals(s))
                return NON_COMMERCIAL;
            if (COMMERCIAL.toString().equals(s))
                return COMMERCIAL;
            if (EVALUATION.toString().equals(s))
                return EVALUATION;
            // Any unrecognised or null name falls back to EVALUATION, so a misspelt type gives an
            // evaluation license.
            return EVALUATION;
        }


        /** Constant for type NON-COMMERCIAL */
        public static final LicenseType NON_COMMERCIAL = new LicenseType(
                "Non-Commercial");
        /** Constant for type COMMERCIAL */
        public static final LicenseType COMMERCIAL = new LicenseType("Commercial");
        /** Constant for type EVALUATION */
        public static final LicenseType EVALUATION = new LicenseType("Evaluation");

        /**
         * These product names are matched by LicenseManager.getProductScore, which ranks them 1, 2
         * and 3.
         */
        public static final String BASIC_SCORE = "PMis Basic";
        public static final String PROFESSIONAL_SCORE = "PMis Professional";
        public static final String ENTERPRISE_SCORE = "PMis Enterprise";
    }

    private long licenseID;
    private String product;
    private String version;
    private LicenseType licenseType;
    private String name;
    private String company;
    private int numCopies;
    private int numClusterMembers;
    private String url;
    private Date expiresDate;
    private Date creationDate;
    private String signature;

    /**
     * Constructor. A number of properties are required, while other optional
     * properties are set to <tt>null</tt> or default values.
     * 
     * @param licenseID
     * @param product
     * @param version
     * @param licenseType
     */
    public License(long licenseID, String product, String version,
            LicenseType licenseType) {
        this.licenseID = licenseID;
        this.product = product;
        this.version = version;
        this.licenseType = licenseType;
        name = null;
        company = null;
        product = null;
        numCopies = 1;
        numClusterMembers = 1;
        url = null;
        expiresDate = null;
        // Defaults to now, but fromXML always overwrites it, using a fixed fallback instant when
        // the XML has no creationDate.
        creationDate = new Date();
        signature = null;
    }

    /**
     * A unique identifier for this license.
     */
    public long getLicenseID() {
        return licenseID;
    }

    public void setLicenseID(long nVal) {
        this.licenseID = nVal;
    }

    /**
     * Returns the product of the license.
     */
    public String getProduct() {
        return product;
    }

    public void setProduct(String nVal) {
        this.product = nVal;
    }

    /**
     * Returns the version for the license. Licenses are backward compatible,
     * so a license for v1.5 can run v1.4, but not v2.0.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String nVal) {
        this.version = nVal;
    }

    /**
     * The type of license.
     */
    public LicenseType getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(LicenseType nVal) {
        this.licenseType = nVal;
    }

    /**
     * The name of the person or entity associated with this license.
     */
    public String getName() {
        return name;
    }

    public void setName(String nVal) {
        this.name = nVal;
    }

    /**
     * The company associated with this license. Null is allowed.
     */
    public String getCompany() {
        return company;
    }

    public void setCompany(String nVal) {
        this.company = nVal;
    }

    /**
     * Returns the number of copies allowed by this license.
     */
    public int getNumCopies() {
        return numCopies;
    }

    public void setNumCopies(int nVal) {
        this.numCopies = nVal;
    }

    /**
     * Returns the number of cluster members allowed per deployment. The default
     * value is 1.
     */
    public int getNumClusterMembers() {
        return numClusterMembers;
    }

    public void setNumClusterMembers(int nVal) {
        this.numClusterMembers = nVal;
    }

    /**
     * Returns the URL that the installation will run at.
     */
    public String getURL() {
        return url;
    }

    public void setURL(String nVal) {
        this.url = nVal;
    }

    /**
     * The date this license expires. A <tt>null</tt> expires date means that
     * the license never expires.
     */
    public Date getExpiresDate() {
        if (expiresDate == null) {
            return null;
        } else {
            // Returns a copy so callers cannot change the stored expiry; setExpiresDate keeps the
            // caller's object as is.
            return new Date(expiresDate.getTime());
        }
    }

    public void setExpiresDate(Date nVal) {
        this.expiresDate = nVal;
    }

    /**
     * The date this license was created.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date nVal) {
        this.creationDate = nVal;
    }

    /**
     * Returns the digital signature value of the License. The signature is a
     * DSA signature of the value returned by {@link #getFingerprint()}.
     * 
     * @return a DSA signature value for this license
     */
    public String getSignature() {
        return signature;
    }

    public void setSignature(String nVal) {
        this.signature = nVal;
    }

    /**
     * Returns an unique fingerprint of the License. The fingerprint is obtained
     * by concatenating all licensed parameters into a unique string.
     * 
     * @return the unique fingerprint of the License according to all the other
     *             parameters.
     */
    public byte[] getFingerprint() {
        // Field order and formatting here must match what was signed. Reordering, adding a field
        // or changing the date format invalidates every issued signature. A null product or
        // license type appends the text "null".
        StringBuffer buf = new StringBuffer(100);
        buf.append(licenseID);
        buf.append(product);
        buf.append(version);
        buf.append(licenseType);
        buf.append(numCopies);
        if (expiresDate != null) {
            // Only the day is signed, e.g. 2030/01/31, so the time of day in expiresDate has no
            // effect.
            buf.append(formatter.format(expiresDate));
        }
        if (name != null) {
            buf.append(name);
        }
        if (company != null) {
            buf.append(company);
        }
        // This compares strings character by character: versions "3.0" and "2.5" include cluster
        // members and URL, "2.4" does not, so older licenses keep their signatures. A null version
        // throws here.
        if (version.compareTo("2.5") >= 0) {
            buf.append(numClusterMembers);
            if (this.url != null)
                buf.append(this.url);

        }
        // Uses the platform default charset, so non-ASCII names must encode the same way as where
        // the license was signed.
        return buf.toString().getBytes();
    }

    /**
     * Equality is by licenseID alone; other fields and the signature are ignored.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof License))
            return false;
        else if (this == obj) {
            return true;
        } else if (licenseID != ((License) obj).getLicenseID()) {
            return false;
        } else {
            return true;
        }
    }

    // Static methods

    /**
     * Returns a License object given its XML representation.
     * 
     * @param s
     *            XML representation of the license file.
     * @return License the new license if the XML representation is valid.
     * @throws IOException
     *             If an error occurs reading the document.
     * @throws JDOMException
     *             If an XML parsing error occurs.
     */
    public static License fromXML(String s) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        StringReader reader = new StringReader(s);
        Document doc = builder.build(reader);
        // Close the reader.
        reader.close();
        Element rootElement = doc.getRootElement();

        // Parsed as an int, so the ID must fit in int range even though the field is long.
        long ii = Integer.parseInt(rootElement.getChild("licenseID").getText());

        // Required elements are licenseID, product, version, licenseType, name, company,
        // numCopies, expiresDate and signature. getChild returns null for a missing one and the
        // getText call then throws.
        String product = rootElement.getChild("product").getText();
        String version = rootElement.getChild("version").getText();
        LicenseType licenseType = LicenseType.fromString(rootElement.getChild(
                "licenseType").getText());

        License license = new License(ii, product, version, licenseType);

        // An empty element gives an empty string, which leaves name null and therefore out of the
        // fingerprint.
        String name = rootElement.getChild("name").getText();
        if (name != null && !name.equals("")) {
            license.setName(name);
        }
        String company = rootElement.getChild("company").getText();
        if (company != null && !company.equals("")) {
            license.setCompany(company);
        }

        license.setNumCopies(Integer.parseInt(rootElement.getChild("numCopies")
                .getText()));

        // Optional; when absent, the constructor default of 1 remains.
        if (rootElement.getChild("numClusterMembers") != null) {
            String clusterMembers = rootElement.getChild("numClusterMembers")
                    .getText();
            license.setNumClusterMembers(Integer.parseInt(clusterMembers));
        }
        // Set the server URL
        if (rootElement.getChild("url") != null) {
            String serverUrl = rootElement.getChild("url").getText();
            license.setURL(serverUrl);
        }

        String expiresDate = rootElement.getChild("expiresDate").getText();
        if (expiresDate != null && !expiresDate.equals("")) {
            // Parsed with the same yyyy/MM/dd pattern the fingerprint uses, giving midnight of
            // that day.
            Date expires = formatter.parse(expiresDate);
            license.setExpiresDate(expires);
        }
        if (rootElement.getChild("creationDate") != null) {
            String createdDate = rootElement.getChild("creationDate").getText();
            Date createdDateVal = formatter.parse(createdDate);
            license.setCreationDate(createdDateVal);
        } else {
            // Fallback creation date for licenses without a creationDate field
            license.setCreationDate(new Date(1001955600523L));
        }
        String signature = rootElement.getChild("signature").getText();
        license.setSignature(signature);
        return license;
    }

    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Serializing a license to XML is not supported.
     * 
     * @param license
     *            the license to serialize as an XML string.
     * @return always <tt>null</tt>
     */
    public static String toXML(License license) {
        String serialNumber = null;
        return serialNumber;
    }
}
