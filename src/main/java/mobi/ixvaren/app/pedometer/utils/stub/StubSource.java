/*
 * Declares a level setter, an availability check and an address match; each method body throws
 * instead of returning a value.
 */
package mobi.ixvaren.app.pedometer.utils.stub;

public class StubSource {
    public void setLevel(int level) {
        throw null;
    }

    public boolean isAvailable() {
        throw null;
    }

    public boolean matches(String ip) {
        throw null;
    }
}
