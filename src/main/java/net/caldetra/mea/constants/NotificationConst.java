/*
 * Declares two enum sets of notification constants: notification types and notification view
 * types.
 */
package net.caldetra.mea.constants;

public class NotificationConst {

    public enum eNotificationType{
        PUSH,
        SYSTEM,
        CHAT,
        BEACON,
        NEWS,
        SWITCH_CONVENTION,
        INFO,
        REMINDER
    }

    public enum NotificationViewType{
        Default,
        BigMode,
        Both,
        None,
        XOR

    }

}
