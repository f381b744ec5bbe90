package best.phone.cleaner.boost.junk;

/**
 * Has no members, so its instances carry no state.
 */
public class Placeholder {
}
