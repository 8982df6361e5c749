/*
 * Plain data holder pairing a user with a token string.
 */
package ru.briberia.android.models.auth;

import ru.briberia.android.models.profile.User;

public class SignResponseModel {
  public User user;
  public String token;
}
