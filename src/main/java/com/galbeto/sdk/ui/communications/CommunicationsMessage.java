/*
 * Wraps a ChatMessage together with its kind, so chat-room messages and mails can share one list
 * and one adapter. obtainMailMessages wraps a list of mails as MAIL entries.
 */
package com.galbeto.sdk.ui.communications;

import com.galbeto.sdk.model.ChatMessage;
import com.galbeto.sdk.model.MailMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of an open conversation: a chat-room message (CHAT) or a private mail (MAIL).
 * Two wrappers are equal when they wrap equal messages.
 */
public class CommunicationsMessage {

    public enum MessageType {
        CHAT, MAIL
    }

    private final ChatMessage message;
    private final MessageType type;

    public CommunicationsMessage(ChatMessage message, MessageType type) {
        this.message = message;
        this.type = type;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public MessageType getType() {
        return type;
    }

    public static List<CommunicationsMessage> obtainMailMessages(List<MailMessage> mails) {
        // The result has the same size and order as the input; a null list throws on size().
        List<CommunicationsMessage> result = new ArrayList<CommunicationsMessage>(mails.size());
        for (MailMessage mail : mails) {
            result.add(new CommunicationsMessage(mail, MessageType.MAIL));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommunicationsMessage)) {
            return false;
        }
        CommunicationsMessage other = (CommunicationsMessage) o;
        // Both the kind and the wrapped message must match, so a MAIL and a CHAT wrapper around
        // equal messages are not equal.
        return type == other.type && (message == null ? other.message == null : message.equals(other.message));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal wrappers hash alike; unlike equals, it throws
        // if type is null.
        return (message == null ? 0 : message.hashCode()) * 31 + type.hashCode();
    }
}
