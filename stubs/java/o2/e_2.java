/* Stand-in for the ad SDK's renamed Kotlin default-constructor marker: an empty marker class. */
package o2;

public final class e_2 {

    private e_2() {
    }
}
