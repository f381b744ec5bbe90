/*
 * Event with no fields or methods, so its type alone carries the message.
 */
package best.phone.cleaner.boost.event;

public class SetPasswordSuccessfulEvent {
}
