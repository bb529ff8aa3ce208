/* Stand-in for the nend ad SDK's VAST error codes: none, and the VAST standard's general codes. */
package net.nend.android.vast;

public enum VastErrorCode {
    NONE(0),
    XML_PARSING_ERROR(100),
    TRAFFICKING_ERROR(200),
    WRAPPER_ERROR(300),
    LINEAR_ERROR(400),
    NON_LINEAR_ERROR(500),
    COMPANION_ERROR(600),
    UNDEFINED_ERROR(900);

    private final int code;

    VastErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
