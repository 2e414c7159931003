package ui;

/** A widget that a WrappedTarget can wrap. */
public interface WrappedWidget {
}
