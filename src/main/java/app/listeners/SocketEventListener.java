/*
 * Each event is a separate default method, so an implementation overrides only the events it
 * handles and gets nothing for the rest. The varargs events pass their arguments as untyped
 * Objects, which the listener must cast itself.
 */
package app.listeners;

/**
 * Chat socket events as the chat repository reports them to the chat view models. Every method
 * has an empty default, so a listener overrides only the events it reacts to.
 */
public interface SocketEventListener {

    /**
     * A call with no arguments binds to this overload, not to onConnect(Object...). Overriding
     * only one of the pair misses calls made to the other, and the same holds for onDisconnect and
     * onPing.
     */
    default void onConnect() {
    }

    default void onConnect(Object... args) {
    }

    default void onReconnect(Object... args) {
    }

    default void onReconnectAttempt(Object... args) {
    }

    default void onDisconnect() {
    }

    default void onDisconnect(Object... args) {
    }

    default void onClose() {
    }

    default void onPing() {
    }

    default void onPing(Object... args) {
    }

    /**
     * onErrorMessage is a separate event that also carries a message string, and neither default
     * forwards to the other.
     */
    default void onError(Throwable throwable) {
    }

    default void onErrorMessage(Throwable throwable, String errorMessage) {
    }

    default void onRequestFailed() {
    }

    default void onNotAuthorized() {
    }

    default void onSendFailed(Throwable throwable, String localMessageId) {
    }

    default void onEditFailed() {
    }

    default void onHistoryComplete() {
    }

    default void onNewMessage(Object... args) {
    }

    default void onTypingStart(Object... args) {
    }

    default void onTypingEnd(Object... args) {
    }

    default void onRefreshChatList(Object... args) {
    }

    default void onMessageDelivered(Object... args) {
    }

    default void onMessageRead(Object... args) {
    }

    default void onMessageEdited(Object... args) {
    }

    default void onMessageDeleted(Object... args) {
    }

    default void onUserOnline(Object... args) {
    }

    default void onUserOffline(Object... args) {
    }

    default void onStatus(Object... args) {
    }

    default void onSeen(Object... args) {
    }

    default void onUpdate(Object... args) {
    }

    default void onDeleted(Object... args) {
    }

    default void onSocketRefresh() {
    }

    default void onSocketMessage(Object... args) {
    }
}
