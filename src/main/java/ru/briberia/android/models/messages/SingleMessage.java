/*
 * Wraps exactly one Message under a field named message.
 */
package ru.briberia.android.models.messages;

public class SingleMessage {
    public Message message;
}
