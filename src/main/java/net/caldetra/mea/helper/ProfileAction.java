package net.caldetra.mea.helper;

/**
 * What a profile field view does around a change of its value: before the change, after it, and
 * when the entered value is not allowed. Each action may be null.
 */
public class ProfileAction {

    private final Runnable mPreAction;
    private final Runnable mPostAction;
    private final Runnable mIllegalValueAction;

    public ProfileAction(Runnable preAction, Runnable postAction, Runnable illegalValueAction) {
        mPreAction = preAction;
        mPostAction = postAction;
        mIllegalValueAction = illegalValueAction;
    }

    public void notifyPreActions() {
        if (mPreAction != null) {
            mPreAction.run();
        }
    }

    public void notifyPostActions() {
        if (mPostAction != null) {
            mPostAction.run();
        }
    }

    public void notifyIllegalValueAction() {
        if (mIllegalValueAction != null) {
            mIllegalValueAction.run();
        }
    }
}
