package healthapp.shunkangtiyu.com.healthy.custom;

/**
 * A failed request: a network fault with its message, or an error reply with the server's code.
 */
public class JyException extends Exception {
    private int error_code;
    private String apiError;

    public JyException() {
    }

    public JyException(String message) {
        super(message);
    }

    public JyException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setApiError(String apiError) {
        this.apiError = apiError;
    }

    @Override
    public String getMessage() {
        return apiError != null ? apiError : super.getMessage();
    }
}
