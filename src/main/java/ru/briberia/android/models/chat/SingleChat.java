/*
 * Response wrapper holding one chat under the chat key.
 */
package ru.briberia.android.models.chat;

public class SingleChat {
    public Chat chat;
}
