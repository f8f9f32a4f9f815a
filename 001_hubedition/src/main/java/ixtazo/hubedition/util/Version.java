/*
 * Holds a version of two to four dot-separated integers and orders versions field by field: major,
 * then minor, build and revision. A Version is built from parts or parsed from a string such as
 * "1.2.3". Fields left out stay 0, except in the no-argument constructor, which sets all four to
 * -1.
 */
package ixtazo.hubedition.util;

public final class Version implements Comparable, Cloneable {

    private int major;
    private int minor;
    private int build;
    private int revision;

    public Version(){
        // Setting every field to -1 makes this version sort below any version built from
        // non-negative parts, and it is not equal to Version(0, 0).
        this.build = -1;
        this.major = -1;
        this.minor = -1;
        this.revision = -1;
    }

    public Version(int major, int minor){
        this.major = major;
        this.minor = minor;
    }

    public Version(int major, int minor, int build) {
        this(major, minor);
        this.build = build;
    }

    public Version(int major, int minor, int build, int revision) {
        this(major, minor, build);
        this.revision = revision;
    }

    public Version(String version) {
        if (version == null) 
            throw new IllegalArgumentException("Version cannot be null");

        // Splits on literal dots and rejects fewer than two or more than four parts; a non-numeric
        // part throws NumberFormatException from parseInt.
        String[] toks = version.split("\\.");
        if (toks.length > 4 || toks.length < 2) 
            throw new IllegalArgumentException(version + " is not a valid version");

        major = Integer.parseInt(toks[0]);
        minor = Integer.parseInt(toks[1]);
        if (toks.length > 2)
            build = Integer.parseInt(toks[2]);

        if (toks.length > 3)
            revision = Integer.parseInt(toks[3]);
    }

    public int compareTo(Object o) {
        if (o instanceof Version) {
            Version ver = (Version) o;

            // The first field that differs decides the order; later fields are consulted only on
            // ties.
            if (major != ver.major) {
                return (major > ver.major) ? 1 : -1;
            }
            if (minor != ver.minor) {
                return (minor > ver.minor) ? 1 : -1;
            }
            if (build != ver.build) {
                return (build > ver.build) ? 1 : -1;
            }
            if (revision != ver.revision) {
                return (revision > ver.revision) ? 1 : -1;
            }

            return 0;
        }

        // Any argument that is not a Version, including null, sorts as smaller than this one.
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Version) {
            Version ver = (Version) o;
            return (build == ver.getBuild()) && (major == ver.getMajor()) && (minor == ver.getMinor()) && (revision == ver.getRevision());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal versions hash alike.
        return ((major * 31 + minor) * 31 + build) * 31 + revision;
    }

    public String ToString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(String.valueOf(major));
        sb.append('.');
        sb.append(String.valueOf(minor));
        
        // Build is printed only when it is above 0, and revision only when build was printed and
        // revision is above 0, so Version(1, 2, 0, 5) prints as "1.2".
        if (build > 0) {
            sb.append('.');
            sb.append(String.valueOf(build));

            if (revision > 0) {
                sb.append('.');
                sb.append(String.valueOf(revision));
            }
        }
        
        return sb.toString();
    }

    /**
     * @return Returns the build.
     */
    public int getBuild() {
        return build;
    }
    /**
     * @return Returns the major.
     */
    public int getMajor() {
        return major;
    }
    /**
     * @return Returns the minor.
     */
    public int getMinor() {
        return minor;
    }
    /**
     * @return Returns the revision.
     */
    public int getRevision() {
        return revision;
    }
}
