/*
 * Response wrapper holding the list of chats under the chats key.
 */
package ru.briberia.android.models.chat;

import java.util.ArrayList;

public class Chats {
    public ArrayList<Chat> chats;
}
