package best.phone.cleaner.boost.event;

import best.phone.cleaner.boost.junk.Placeholder;

/**
 * Posted by SetPasswordActivity once a new pattern is saved. It is a Placeholder, so
 * AppLockController's Placeholder subscriber receives it too (EventBus delivers to super types).
 */
public class SetPasswordSuccessfulEvent extends Placeholder {
}
