package ru.pelvaFen.net.responses;

/**
 * The answer to an account call: whether it succeeded, else the server's message.
 */
public class LoginRes {
    /**
     * This is false when the server omits it; mass explains the failure.
     */
    private boolean success;
    private String mass;

    public boolean isSuccess() {
        return success;
    }

    public String getMass() {
        return mass;
    }
}
