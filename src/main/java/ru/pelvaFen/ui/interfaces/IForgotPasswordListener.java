package ru.pelvaFen.ui.interfaces;

/**
 * Host of ForgotPasswordFragment: told when the server has sent a new password.
 */
public interface IForgotPasswordListener {
    /**
     * Takes no arguments; the host learns only that it succeeded.
     */
    void onForgotPasswordSuccess();
}
