/*
 * Sign-out result with a boxed success flag, so it can be null as well as true or false.
 */
package ru.briberia.android.models.auth;

public class SignOutModel {
    public Boolean success;
}
