/*
 * Immutable value that pairs a library name with a version string, and is compared and hashed on
 * both fields.
 */
package library;

public final class LibraryVersion {

    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only version is null-checked here; equals and hashCode call methods on libraryName
        // directly.
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) obj;
            return this.libraryName.equals(other.libraryName) && this.version.equals(other.version);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // XORs and multiplies the two field hashes, so objects whose name and version are both
        // equal get equal hashes.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }
}
