package observer;

/** A listener for updates. */
public interface UpdateListener {
}
