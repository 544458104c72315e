package stubserver;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): a refused call. The server
 * answers it with HTTP 200 and {"success":false,"errorCode":code,"failDesc":desc}.
 */
final class ApiError extends Exception {

    private static final long serialVersionUID = 1L;

    final int code;

    ApiError(int code, String desc) {
        super(desc);
        this.code = code;
    }
}
