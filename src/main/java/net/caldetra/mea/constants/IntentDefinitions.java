package net.caldetra.mea.constants;

/**
 * Broadcast actions inside the app. Push and chat actions tell open screens about new data; the
 * clean-up actions are sent when the user dismisses a system notification.
 */
public final class IntentDefinitions {

    private static final String PREFIX = "net.caldetra.mea.intent.";

    private IntentDefinitions() {
    }

    public static final class Push {
        public static final String ACTION = PREFIX + "PUSH";

        private Push() {
        }
    }

    public static final class Chat {
        public static final String ACTION = PREFIX + "CHAT";

        private Chat() {
        }
    }

    public static final class CleanUp {
        public static final String NEWS_NOTIFICATION_ACTION = PREFIX + "CLEANUP_NEWS_NOTIFICATION";
        public static final String CHAT_NOTIFICATION_ACTION = PREFIX + "CLEANUP_CHAT_NOTIFICATION";
        public static final String REMINDER_NOTIFICATION_ACTiON = PREFIX + "CLEANUP_REMINDER_NOTIFICATION";

        private CleanUp() {
        }
    }
}
