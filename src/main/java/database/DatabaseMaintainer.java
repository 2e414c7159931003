package database;

/** Looks after the stored downloads of a download database. */
public interface DatabaseMaintainer {
}
