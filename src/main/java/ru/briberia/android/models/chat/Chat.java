/*
 * Gson-mapped chat entry with its name, image, unread count, timestamps kept as raw strings and
 * last message; it can also be built directly through the constructor.
 */
package ru.briberia.android.models.chat;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.models.messages.Message;

public class Chat {
    /**
     * Идентификатор
     */
    public Integer id;

    /**
     * Название
     */
    public String name;

    /**
     * Аватар
     */
    public String image;

    /**
     * Количество непрочитанных уведомлений
     */
    @SerializedName("unread_count")
    public int unreadCount;

    /**
     * Дата создания
     */
    @SerializedName("created_at")
    public String createdAt;

    /**
     * Дата последнего обновления
     */
    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * Последнее сообщение
     */
    @SerializedName("last_message")
    public Message lastMessage;

    /**
     * Mapped by its own field name; the constructor leaves it false.
     */
    public boolean notify;

    /**
     * Boxes the int id into the nullable Integer field, so chats built here always have an id.
     */
    public Chat(int id, String name, String image, int unreadCount, String createdAt, String updatedAt, Message lastMessage) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.unreadCount = unreadCount;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.lastMessage = lastMessage;
    }
}
